/*
 * Collects a first and last name, searches for existing clients with that name, and routes to
 * either a matches list or a new CreateAccountFragment prefilled with the names. Both buttons stay
 * disabled until both name fields hold text, which afterTextChanged checks on every edit. The
 * find-in-location button and its disclaimer appear only when the customization flag is on and the
 * app has studios with different studio IDs. That button hands the names to a
 * LocationPickerFragment instead of searching. Search results arrive through the
 * FindAccountViewDomain listener callbacks, which also close the progress dialog opened in
 * onClick.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.FindAccountViewDomain;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.FMAActivity;

import java.util.ArrayList;

public class CreateAccountVerificationFragment extends FMAFragment implements View.OnClickListener, TextView.OnEditorActionListener, FindAccountViewDomain.FindAccountViewDomainListener, TextWatcher {

    private EditText mFirstName;
    private EditText mLastName;
    private Button mButtonFindInLocation;
    private Button mButtonContinue;
    private TextView mDisclaimer;

    private FindAccountViewDomain mFindAccountViewDomain;
    private DialogHelper mDialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_account_verification, container, false);

        mFirstName = (EditText) v.findViewById(R.id.first_name);
        mLastName = (EditText) v.findViewById(R.id.last_name);
        mButtonFindInLocation = (Button) v.findViewById(R.id.find_in_location);
        mButtonContinue = (Button) v.findViewById(R.id.continue_button);
        mDisclaimer = (TextView) v.findViewById(R.id.disclaimer);

        FMAButtonHelper.setButtonBackgroundColor(mButtonContinue, getResources().getColor(R.color.successAction));
        FMAButtonHelper.setButtonBackgroundColor(mButtonFindInLocation, getResources().getColor(R.color.cancelAction));

        boolean showFindInLocation = ApplicationConstants.CUSTOMIZATIONS_SHOW_FIND_ACCOUNT_IN_LOCATION;
        boolean hasManyStudioIDs = getFMAApplication().hasManyStudiosWithDifferentStudioID();
        mButtonFindInLocation.setVisibility(hasManyStudioIDs && showFindInLocation ? View.VISIBLE : View.GONE);
        mDisclaimer.setVisibility(hasManyStudioIDs && showFindInLocation ? View.VISIBLE : View.GONE);

        mButtonFindInLocation.setOnClickListener(this);
        mButtonContinue.setOnClickListener(this);
        // Only the last-name field reacts to the keyboard action; see onEditorAction.
        mLastName.setOnEditorActionListener(this);

        mDialogHelper = new DialogHelper(getActivity());
        mFindAccountViewDomain = new FindAccountViewDomain(getFMAApplication().getCredentialsManager(), this);

        mFirstName.addTextChangedListener(this);
        mLastName.addTextChangedListener(this);

        // Hints use each field's default text colour with its alpha adjusted by a factor of 0.7
        // through ColorHelper.
        mFirstName.setHintTextColor(ColorHelper.adjustAlpha(mFirstName.getTextColors().getDefaultColor(), 0.7f));
        mLastName.setHintTextColor(ColorHelper.adjustAlpha(mLastName.getTextColors().getDefaultColor(), 0.7f));

        // Buttons stay disabled until afterTextChanged finds text in both fields.
        setButtonsEnabled(false);

        return v;
    }

    @Override
    public void onClick(View v) {
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();

        // Buttons are told apart by identity, so any other view, null included, does nothing.
        if(v == mButtonContinue) {
            //  Find client with matching name
            mDialogHelper.showModalProgressDialog();
            // The progress dialog is closed by either search callback.
            mFindAccountViewDomain.findClient(firstName, lastName);
        } else if(v == mButtonFindInLocation) {
            LocationPickerFragment f = LocationPickerFragment.newInstance(firstName, lastName);
            ((FMAActivity)getActivity()).addFragmentToStack(f);
        }
    }

    @Override
    public void asyncGetClientsMatchingNamesRequestRequestFinished(GetClientsMatchingNamesResponse response) {
        mDialogHelper.hideModalProgressDialog();
        // The stored gym info is passed to the matches screen along with the names.
        GymInfo selectedStudio = getFMAApplication().getCredentialsManager().getGymInfo();
        ArrayList<Client> matchedClients = response.getClients();
        // The names are read from the fields when the response arrives, so edits made during the
        // search are what get forwarded.
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();

        if(matchedClients.size() > 0) {
            //  Redirect to the matched accounts
            ((FMAActivity)getActivity()).addFragmentToStack(NavigationActivityHelper.getCreateAccountClientMatchesFragment(matchedClients, firstName, lastName, selectedStudio));
        } else {
            //  Redirect to account creation fragment
            Client client = new Client();
            // With no match, a new Client that carries only the two names seeds the account form.
            client.setFirstName(firstName);
            client.setLastName(lastName);
            ((FMAActivity)getActivity()).addFragmentToStack(CreateAccountFragment.newInstance(client));
        }
    }

    @Override
    public void asyncGetClientsMatchingNamesRequestFinishedWithErrors(Exception exception) {
        mDialogHelper.hideModalProgressDialog();
        // Any failure is shown as a connection error, without the exception's own message.
        mDialogHelper.showConnectionErrorDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done acts only when both names are filled. When the location button is visible, onClick
        // gets null, which matches neither branch, so nothing starts; otherwise Done works like a
        // Continue tap. Returning false leaves the event unconsumed so the default Done handling
        // still runs.
        if(actionId == EditorInfo.IME_ACTION_DONE && mFirstName.getText().length() > 0 && mLastName.getText().length() > 0) {
            onClick(mButtonFindInLocation.getVisibility() == View.VISIBLE? null: mButtonContinue);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same watcher is attached to both fields, so both lengths are checked on any edit and
        // the Editable argument is not used.
        int firstNameCharCount = mFirstName.getText().toString().length();
        int lastNameCharCount = mLastName.getText().toString().length();
        setButtonsEnabled(firstNameCharCount > 0 && lastNameCharCount > 0);
    }

    public void setButtonsEnabled(boolean enabled) {
        mButtonFindInLocation.setEnabled(enabled);
        mButtonContinue.setEnabled(enabled);
    }
}
