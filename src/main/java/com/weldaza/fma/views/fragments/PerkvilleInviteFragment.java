/*
 * Lets a signed-in client send a refer-a-friend invitation by email through the Perkville invite
 * request. onCreate copies the gym's Perkville business ID and login from the credentials
 * manager's gym settings, and picks a refer-a-friend perk from the perk list in the arguments.
 * onCreateView uses that perk's points in the header text and keeps the send button disabled until
 * the email field has text. Pressing send builds the request from the client's email, the typed
 * address and a location ID, then reports the outcome in a dialog; on success, dismissing it pops
 * the fragment stack. onDestroy cancels the request held in the field.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleInviteRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;

public class PerkvilleInviteFragment extends FMAFragment {
    private static final String TAG = PerkvilleInviteFragment.class.getSimpleName();
    /**
     * Bundle key under which callers put a serializable ArrayList of Perk; only the first perk
     * passing the refer-a-friend title filter is kept.
     */
    public static final String ARGS_PERKS = "PerkvilleInviteFragment.ARGS_PERKS";

    private DialogHelper dialogHelper;

    /**
     * Copied once in onCreate; with no gym info or settings the business ID becomes an empty
     * string while username and password stay null.
     */
    private String perkvilleBusinessID;
    private String perkvilleUsername;
    private String perkvillePassword;

    private AsyncPerkvilleInviteRequest asyncPerkvilleInviteRequest;
    private Perk referFriendPerk;

    private EditText email;
    private Button buttonSendEmail;
    private TextView pointsToEarn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the dialog helper
        dialogHelper = new DialogHelper(getActivity());

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        // The string concatenation turns the business ID into a String whatever type the settings
        // return.
        perkvilleBusinessID = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        perkvilleUsername = settings != null ? settings.getPerkvilleUsername() : null;
        perkvillePassword = settings != null ? settings.getPerkvillePassword() : null;

        Bundle args = getArguments();
        // referFriendPerk stays null when no refer-a-friend perk is passed in
        referFriendPerk = null;
        if (args != null && args.containsKey(ARGS_PERKS)) {
            // The value must be an ArrayList of Perk; the loop breaks at the first match, so any
            // later refer-a-friend perks are ignored.
            ArrayList<Perk> perks = (ArrayList<Perk>) args.getSerializable(ARGS_PERKS);
            for (Perk perk : perks) {
                if (PerkFilters.filterByTitleReferAFriend(perk)) {
                    referFriendPerk = perk;
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (asyncPerkvilleInviteRequest != null) {
            asyncPerkvilleInviteRequest.cancel();
            asyncPerkvilleInviteRequest = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_perkville_invite, container, false);
        email = (EditText) v.findViewById(R.id.invite_email);

        pointsToEarn = (TextView) v.findViewById(R.id.pkv_points_to_earn);

        // Get the colors
        int successColor = getResources().getColor(R.color.successAction);

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButton((Button)v);
            }
        };

        buttonSendEmail = (Button)v.findViewById(R.id.send_email);
        FMAButtonHelper.setButtonBackgroundColor(buttonSendEmail, successColor);
        buttonSendEmail.setOnClickListener(buttonClickListener);
        // Starts disabled; the text watcher below enables it once the field has any text.
        buttonSendEmail.setEnabled(false);

        // The envelope icon takes the field's default text color at 16dp and sits at the start of
        // the field.
        IconDrawable awesomeIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_envelope_o)
                .color(email.getTextColors().getDefaultColor())
                .sizeDp(16);
        email.setCompoundDrawablesWithIntrinsicBounds(awesomeIcon, null, null, null);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, so any non-empty text enables sending and clearing
                // the field disables it again.
                buttonSendEmail.setEnabled(s.length() > 0 ? true : false);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // getSelectedGym must return a gym here, as its name is read without a null check.
        Gym selectedGym = this.getFMAApplication().getSelectedGym();
        String locationName = selectedGym.getName();

        // Show the points earned by referring a friend, if known
        if (referFriendPerk != null) {
            // The perk's point count and the location name fill the format string, e.g. 50 points
            // and the gym name; without a perk the default text takes only the name.
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn, referFriendPerk.getPoints(), locationName));
        } else {
            pointsToEarn.setText(getString(R.string.pkv_invite_you_earn_default, locationName));
        }

        return v;
    }

    /**
     * Hides the keyboard, builds the invite from the client's email, the typed friend address, the
     * location ID and the stored Perkville settings, then runs it and shows a dialog for each
     * outcome.
     */
    private void sendInvite() {
        // Close the software keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(email.getWindowToken(), 0);
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        String clientEmail = credentialsManager.getClient().getEmail();

        String friendEmail = email.getText().toString();

        // Site ID and location ID are joined with no separator, so site 12 and location 3 give
        // "123".
        String locationID = String.format("%1$s%2$s",
                credentialsManager.getGymCredentials().getSiteid(),
                credentialsManager.getGymCredentials().getLocationid());

        // The request is kept in a field so that onDestroy can cancel it.
        asyncPerkvilleInviteRequest = new AsyncPerkvilleInviteRequest(TAG,
                clientEmail, friendEmail, locationID,
                perkvilleBusinessID,
                perkvilleUsername,
                perkvillePassword);

        // A completed response is checked in order: success, then a failure carrying at least one
        // error, then anything else.
        asyncPerkvilleInviteRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVGenericResponse>() {
            @Override
            public void onServerRequestTaskComplete(PKVGenericResponse serverResponse, String taskTag) {

                if (serverResponse.isSuccess()) {
                    dialogHelper.showSuccessDialog(getString(R.string.pkv_invite_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
                            // Returns to the screen that pushed this fragment; the cast requires
                            // the host activity to be a MainNavigationActivity.
                            activity.popFragmentStack();//go back to the page we entered previously
                        }
                    });
                }

                else if (serverResponse.isFailure() && serverResponse.getErrors()!=null && serverResponse.getErrors().size()>0) {
                    //just display the error message we received from the server
                    PKVErrorCode error = serverResponse.getErrors().get(0);
                    // Only the first server error's message is shown, wrapped in a Throwable for
                    // the dialog helper.
                    dialogHelper.showErrorDialog(getString(R.string.dialog_error_title), new Throwable(error.getMessage()));
                }

                else {
                    // Covers failures with a null or empty error list and responses that are
                    // neither success nor failure.
                    dialogHelper.showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.pkv_invite_failed)));
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // Transport or parsing exceptions reach this callback instead of a response.
                dialogHelper.showErrorDialog(exception);
            }
        });

    }

    /**
     * Dispatches on view ID; only the send button is handled, and other IDs do nothing.
     */
    private void handleButton(Button b) {
        switch(b.getId()) {
            case R.id.send_email:
                sendInvite();
                break;
        }
    }
}
