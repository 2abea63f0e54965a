/*
 * Shows a username and password login screen and hands the entered credentials to a
 * ClientViewDomain, which reports back through validationWillStart and validationFinished.
 * onCreate builds the domain, and each lifecycle callback after that is forwarded to it. When the
 * arguments carry a matched client, the username field is locked to that client's email. In that
 * mode the credentials manager is pointed at the selected studio while the fragment is resumed and
 * switched back to the current studio on pause. On success the host activity finishes with
 * RESULT_OK or moves on to account creation; on failure an error dialog is shown, which may offer
 * account creation.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.fragments.CreateAccountFragment;
import com.weldaza.fma.views.fragments.FMAFragment;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class LoginFragment extends FMAFragment implements
        ClientViewDomain.ClientViewDomainListener {

    /**
     * Keys for the arguments read in onCreateView; the presence of ARG_CLIENT switches the screen
     * into matched-client mode.
     */
    public static final String ARG_CLIENT = "LoginFragment.ARG_CLIENT";
    public static final String ARG_STUDIO_SELECTED = "LoginFragment.ARG_STUDIO_SELECTED";
    protected static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it must exist before onResume, onPause and onSaveInstanceState
     * forward to it.
     */
    private ClientViewDomain mValidateDomain;
    private Button buttonLogin;
    private Button forgotPassword;
    private EditText passwordText;
    private EditText usernameText;
    private IconButton facebookLogin;
    private DialogHelper dialogHelper;
    /**
     * selectedStudio comes from the arguments and is applied to the credentials manager in
     * onResume. currentStudio is the configuration found at view creation and is restored in
     * onPause and after a successful matched login. Both stay null unless ARG_CLIENT was supplied.
     */
    private GymInfo selectedStudio;
    private GymInfo currentStudio;
    /**
     * Set only in matched-client mode; then its email, not the text of the disabled field, is
     * submitted as the username.
     */
    private Client matchedClient;

    /**
     * Both values go into the Bundle as Serializable, so Client and GymInfo must be serializable
     * for the fragment to be created this way.
     */
    public static Fragment newInstance(Client pClient, GymInfo pStudioSelected) {
        Fragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLIENT, pClient);
        args.putSerializable(ARG_STUDIO_SELECTED, pStudioSelected);
        loginFragment.setArguments(args);

        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        // This fragment implements ClientViewDomainListener, and the validation callbacks handled
        // at the end of the class are how the domain reports back.
        mValidateDomain = new ClientViewDomain(credentialsManager, this, this);
        mValidateDomain.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        buttonLogin = (Button) v.findViewById(R.id.login);
        forgotPassword = (Button) v.findViewById(R.id.forgot_password);
        usernameText = (EditText) v.findViewById(R.id.username);
        passwordText = (EditText) v.findViewById(R.id.password);
        facebookLogin = (IconButton) v.findViewById(R.id.fb_login);

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // Gym settings are optional. With no gym info or no settings, both toggles fall back to
        // false, so the forgot-password and facebookLogin buttons stay visible.
        GymSettings settings = (credentialsManager.getGymInfo() != null) ? credentialsManager
                .getGymInfo().getSettings() : null;

        final boolean hideFacebookLogin = (settings != null) ? settings.getHideFacebookLogin() : false;
        final boolean disableForgotPassword = (settings != null) ? settings.getDisableForgotPassword() : false;

        FMAButtonHelper.setButtonBackgroundColor(buttonLogin, getResources().getColor(R.color.successAction));
        FMAButtonHelper.setButtonBackgroundColor(facebookLogin, getResources().getColor(R.color.facebook));
        FMAButtonHelper.setButtonBackgroundColor(forgotPassword, getResources().getColor(R.color.neutralAction));

        forgotPassword.setVisibility(disableForgotPassword ? View.GONE : View.VISIBLE);

        // Prepends the icon's formatted name and two spaces to the label the button already has
        // from the layout.
        facebookLogin.setText(String.format("%s  %s", Iconify.IconValue.fa_facebook.formattedName(),
                facebookLogin.getText()));
        facebookLogin.setVisibility(hideFacebookLogin ? View.GONE : View.VISIBLE);

        // Must run after all three buttons are found, because the shared listener identifies the
        // clicked button by comparing it with these fields.
        createButtonsListener();

        // dialogHelper is created here, so onPause and both validation callbacks rely on
        // onCreateView having run first.
        dialogHelper = new DialogHelper(getActivity());

        // hint colors derived from the text colors
        usernameText.setHintTextColor(ColorHelper.adjustAlpha(usernameText
                .getTextColors().getDefaultColor(), 0.7f));
        passwordText.setHintTextColor(ColorHelper.adjustAlpha(passwordText
                .getTextColors().getDefaultColor(), 0.7f));

        // leading icons for the input fields
        Drawable icon = new IconDrawable(getActivity(), Iconify.IconValue.fa_envelope_o)
                .colorRes(R.color.menuPrimaryText).sizeDp(18);
        // Only the left drawable is given; passing null for the other three positions clears any
        // drawables set there.
        usernameText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        icon = new IconDrawable(getActivity(), Iconify.IconValue.fa_lock)
                .colorRes(R.color.menuPrimaryText).sizeDp(18);
        passwordText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);


        // Gives the forgot-password button a text color that dims while pressed.
        setLinksColors(getResources().getColor(R.color.menuPrimaryText));

        // for keyboard interaction
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password keyboard submits the form like the login button. Returning
                // false still lets the system apply its default handling of the action, such as
                // closing the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginButtonClick();
                }
                return false;
            }
        });

        // Re-enabled on every view creation; matched-client mode below disables it again.
        usernameText.setEnabled(true);

        Bundle args = getArguments();
        // Matched-client mode shows the email shortened by ellipseWithSplit around the @. The
        // visible text is therefore not what gets submitted, and onLoginButtonClick uses the full
        // email from matchedClient instead.
        if (args != null && args.containsKey(ARG_CLIENT)) {
            selectedStudio = (GymInfo) args.getSerializable(ARG_STUDIO_SELECTED);
            // Remembers the studio that was configured before this screen, so onPause and
            // validationFinished can restore it.
            currentStudio = credentialsManager.getGymInfo();

            matchedClient = (Client) args.getSerializable(ARG_CLIENT);
            usernameText.setText((StringUtil.ellipseWithSplit(matchedClient.getEmail(), "@")));
            usernameText.setEnabled(false);
            // Relabels the forgot-password button as an email-my-password action; clicking it
            // still opens the forgot-password fragment.
            forgotPassword.setText(R.string.email_my_password);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mValidateDomain.onResume();

        // Points the credentials manager at the studio chosen for this login while the screen is
        // showing; onPause reverses this.
        if (selectedStudio != null) {
            CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
            credentialsManager.configure(selectedStudio);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mValidateDomain.onPause();

        // Hides any progress dialog left by validationWillStart, so it does not outlive the
        // screen.
        dialogHelper.hideModalProgressDialog();

        // Restores the studio captured in onCreateView. Paired with onResume, this means the
        // selected studio is applied only while the fragment is resumed.
        if (currentStudio != null) {
            CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
            credentialsManager.configure(currentStudio);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mValidateDomain.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mValidateDomain.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are not handled here; they are passed straight to the domain.
        mValidateDomain.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a two-state color list: pressed uses the color with alpha adjusted by 0.7, and any
     * other enabled state uses the full color. ColorStateList picks the first state set that
     * matches. Pressed must therefore come first, since a pressed button is also enabled.
     */
    private void setLinksColors(int textColor) {

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        int[] colors = new int[]{
                ColorHelper.adjustAlpha(textColor, 0.7f),
                textColor,
        };

        ColorStateList textColors = new ColorStateList(states, colors);
        forgotPassword.setTextColor(textColors);
    }

    /**
     * One listener serves all three buttons and dispatches by comparing the clicked view with the
     * stored button fields.
     */
    private void createButtonsListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the forgot-password screen requires the host activity to be an
                // FMAActivity.
                if (v == forgotPassword) {
                    ((FMAActivity) getActivity()).addFragmentToStack(NavigationActivityHelper
                            .getForgotPasswordFragment());
                } else if (v == buttonLogin) {
                    onLoginButtonClick();
                } else
                    if (v == facebookLogin) {
                        onFacebookButtonClick();
                    }
            }

        };

        facebookLogin.setOnClickListener(listener);
        forgotPassword.setOnClickListener(listener);
        buttonLogin.setOnClickListener(listener);

    }

    protected void onFacebookButtonClick() {
        mValidateDomain.loginWithFacebook();

    }

    /**
     * Login entry point for both the button and the keyboard Done action. A failed check throws
     * ApplicationException and is shown as a validation dialog; the domain is called only when
     * both checks pass.
     */
    protected void onLoginButtonClick() {
        String username;
        // In matched-client mode the field holds a shortened email, so the full one from the
        // client is used instead.
        if (matchedClient != null) {
            username = matchedClient.getEmail();
        } else {
            username = usernameText.getText().toString();
        }
        String password = passwordText.getText().toString();

        try {
            // Username is checked first, so when both inputs are invalid only the username message
            // appears.
            validateUsername(username);
            validatePassword(password);
            mValidateDomain.ValidateLogin(username, password);
        } catch (ApplicationException e) {
            dialogHelper.showErrorDialog(getString(R.string.dialog_validation_error_title), e);
        }

    }

    /**
     * True for null, empty or whitespace-only text; for example "   " trims to "" and counts as
     * empty.
     */
    private static boolean isEmpty(String string) {
        return ((string == null) || "".equals(string.trim()));
    }

    private void validateUsername(String username) throws ApplicationException {
        if (isEmpty(username)) {
            throw new ApplicationException(
                    getString(R.string.dialog_invalid_username_message));
        }

    }

    /**
     * Length is measured on the untrimmed text, so leading or trailing spaces count toward
     * MIN_LOGIN_PASSWORD_LENGTH. If the minimum were 6, " abcde" would pass. The minimum is also
     * formatted into the error message.
     */
    private void validatePassword(String password) throws ApplicationException {
        // Whitespace-only passwords are already rejected by isEmpty.
        if (isEmpty(password) || password.length() < ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH) {
            throw new ApplicationException(
                    getString(R.string.dialog_invalid_password_message,
                            ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH));
        }

    }

    /**
     * Called by the domain when validation ends; a null error means success. Settings are read at
     * this moment, so they reflect whichever studio is configured now. The create-account prompt
     * needs the customization flag, the gym's enableCreateAccount setting and multiple studio IDs
     * all at once; a null setting counts as false.
     */
    @Override
    public void validationFinished(Client mboClient, Exception error) {
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        GymSettings settings = (credentialsManager.getGymInfo() != null) ? credentialsManager
                .getGymInfo().getSettings() : null;
        final boolean isCreateAccountEnabled = (settings != null && settings.getEnableCreateAccount() != null) ? settings
                .getEnableCreateAccount() : false;
        final boolean hasManyStudioIDs = getFMAApplication().hasManyStudiosWithDifferentStudioID();

        // Closes the progress dialog from validationWillStart before any outcome is shown.
        dialogHelper.hideModalProgressDialog();
        if (error == null) {

            // Matched-client success: restore the original studio, then finish only if its site ID
            // equals the selected studio's. Otherwise clear the client and replace this fragment
            // with account creation for mboClient.
            if (matchedClient != null) {
                if (currentStudio != null) {
                    credentialsManager.configure(currentStudio);
                }

                if (currentStudio.getContact().getSiteid().equals(selectedStudio.getContact().getSiteid())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    credentialsManager.setClient(null);
                    ((AuthenticationActivity) getActivity()).popFragmentAndToStack(CreateAccountFragment
                            .newInstance(mboClient));
                }
            } else {
                // Ordinary login: report success to the caller and close.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

        } else if (ApplicationConstants.CUSTOMIZATIONS_SHOW_CREATE_ACCOUNT_ON_LOGIN_ERROR
                && isCreateAccountEnabled && hasManyStudioIDs) {

            // Error dialog offering account creation. Retry has no listener, so nothing beyond the
            // dialog's own handling runs and the form keeps what was entered.
            DialogHelper.getDialogBuilder(getActivity())
                    .setTitle(R.string.dialog_invalid_login_title)
                    .setType(EngageDialog.EngageDialogType.ERROR_DIALOG)
                    .setMessage(R.string.dialog_invalid_login_message_with_prompt)
                    .setPositiveButton(R.string.create_account, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // A matched client gets a blank account-creation form after the stored
                            // client is cleared; any other user goes to the activity's
                            // create-account verification.
                            if (matchedClient != null) {
                                credentialsManager.setClient(null);
                                ((AuthenticationActivity) getActivity())
                                        .popFragmentAndToStack(CreateAccountFragment.newInstance(null));
                            } else {
                                ((AuthenticationActivity) getActivity())
                                        .switchToCreateAccountVerification(true);
                            }
                        }
                    }).setNeutralButton(R.string.retry, null).show();

        } else {
            // Any other failure shows a plain error dialog built from the domain's error.
            dialogHelper.showErrorDialog(getString(R.string.dialog_invalid_login_title), error);
        }
    }

    @Override
    public void validationWillStart() {
        // Shows a modal progress dialog until validationFinished or onPause hides it.
        dialogHelper.showModalProgressDialog();

    }

}
