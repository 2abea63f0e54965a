/*
 * Lets the user pick a studio by narrowing country, state and studio spinners, then loads that
 * studio's information and moves on. Without arguments it makes the chosen gym the current one,
 * registers the device for push messages and opens the main navigation, skipping the picker when
 * only one gym exists. Built through newInstance, it instead searches the chosen studio for
 * clients matching a first and last name, then opens a match list or an account form. The steps
 * chain through callbacks: onSaveGymSelected fetches studio info, the location domain reports back
 * (possibly after client revalidation), goNextStep branches on mode, and the find-account
 * callbacks restore the earlier studio.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.FindAccountViewDomain;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsMatchingNamesResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.FMAActivity;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.widgets.SelectionHierarchyBuilder;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Location picker include the First(Initial) location picker and also
 * the final find account (for CreateAnAccount)
 * - country
 * - State
 * - Studios
 * <p/>
 * Can be called with 2 different arguments in the constructor -> FindAccount
 * or non FindAccount (first tile picker)
 */
public class LocationPickerFragment extends FMAFragment implements
        ClientViewDomain.ClientViewDomainListener,
        FindAccountViewDomain.FindAccountViewDomainListener,
        LocationInfoViewDomain.LocationInfoViewDomainListener {
    private final static String TAG = InitLocationActivity.class.getSimpleName();

    private DialogHelper dialogHelper;
    private CredentialsManager credentialsManager;
    /**
     * Id of the Gym tagged on the last studio item picked; the save button acts only when it is
     * non-null.
     */
    private String selectedGymId;
    /**
     * Gym info that was current when save ran; both find-account callbacks configure the
     * credentials back to it after the name search.
     */
    private GymInfo currentSelectedStudio;
    /**
     * Gym info loaded for the chosen studio in find-account mode, set in goNextStep; while it is
     * null a save switches the stored gym and registers the device, and once set later saves skip
     * that.
     */
    private GymInfo findInAccountSelectedStudio;
    private String mFirstName;
    private String mLastName;
    private LocationInfoViewDomain mLocationInfoDomain;
    /**
     * Non-null only in find-account mode; goNextStep and the single-gym shortcut branch on it.
     */
    private FindAccountViewDomain mFindAccountViewDomain;
    private ClientViewDomain mValidateDomain;
    private SmartSpinner countrySpinner;
    private SmartSpinner stateSpinner;
    private SmartSpinner studioSpinner;
    private Button saveButton;

    private static final String ARG_FIND_IN_ACCOUNT = "LocationPickerFragment" +
            ".ARG_FIND_IN_ACCOUNT";
    private static final String ARG_FIRST_NAME = "LocationPickerFragment.ARG_FIRST_NAME";
    private static final String ARG_LAST_NAME = "LocationPickerFragment.ARG_LAST_NAME";

    /**
     * Builds the find-account variant; the names travel in the arguments bundle and are read back
     * in onCreateView.
     */
    public static LocationPickerFragment newInstance(String firstName, String lastName) {
        LocationPickerFragment f = new LocationPickerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_FIND_IN_ACCOUNT, true);
        args.putString(ARG_FIRST_NAME, firstName);
        args.putString(ARG_LAST_NAME, lastName);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_location_picker, container, false);
        credentialsManager = getFMAApplication().getCredentialsManager();

        GymInfo actualGymInfo = credentialsManager.getGymInfo();
        String siteid;
        List<Gym> gyms = credentialsManager.getGyms();

        Bundle args = getArguments();
        // Find-account mode also swaps in a different gym list from the application, which then
        // drives the spinners and the single-gym check below.
        if (args != null && args.getBoolean(ARG_FIND_IN_ACCOUNT, false)) {
            mFindAccountViewDomain = new FindAccountViewDomain(getFMAApplication()
                    .getCredentialsManager(), this);
            mFirstName = args.getString(ARG_FIRST_NAME);
            mLastName = args.getString(ARG_LAST_NAME);
            gyms = getFMAApplication().getGymsWithDifferentStudioID();
        } else {
            mFindAccountViewDomain = null;
        }

        // An empty site id is used when no gym info, contact or site id is known yet.
        if (actualGymInfo != null && actualGymInfo.getContact() != null && actualGymInfo
                .getContact().getSiteid() != null) {
            siteid = actualGymInfo.getContact().getSiteid();
        } else {
            siteid = "";
        }

        saveButton = (Button) v.findViewById(R.id.save_location);
        // Stays disabled until the studio spinner reports an item that carries a Gym.
        saveButton.setEnabled(false);

        final String actualSiteID = siteid;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGymId != null) {
                    onSaveGymSelected(actualSiteID, selectedGymId);
                }
            }
        });

        dialogHelper = new DialogHelper(getActivity());
        countrySpinner = (SmartSpinner) v.findViewById(R.id.country);
        stateSpinner = (SmartSpinner) v.findViewById(R.id.state);
        studioSpinner = (SmartSpinner) v.findViewById(R.id.studio);

        // Only the country spinner receives items directly; state and studio are linked after it
        // as next spinners, and country and state are set to show only when they have more than
        // one item.
        countrySpinner.setNextSmartSpinner(stateSpinner);
        countrySpinner.setVisibleOnlyWithMultipleItems(true);
        countrySpinner.setHint(R.string.spinner_country_hint);

        stateSpinner.setNextSmartSpinner(studioSpinner);
        stateSpinner.setVisibleOnlyWithMultipleItems(true);
        stateSpinner.setHint(R.string.spinner_state_hint);

        studioSpinner.setHint(R.string.spinner_studio_hint);
        studioSpinner.setOnItemSelectedListener(createOnGymItemSelectedListener());

        // Built from the gyms list chosen above, so find-account mode shows the application's
        // alternate list.
        List<SelectionItem> items = SelectionHierarchyBuilder.buildSelectionHierarchy(gyms);

        countrySpinner.setSelectionItems(items);

        FMAButtonHelper.setButtonBackgroundColor(saveButton, getResources()
                .getColor(R.color.primaryAction));

        // Both domains receive the saved instance state and report back to this fragment through
        // the listener interfaces it implements.
        mLocationInfoDomain = new LocationInfoViewDomain(credentialsManager, this);
        mLocationInfoDomain.onCreate(savedInstanceState);

        mValidateDomain = new ClientViewDomain(credentialsManager, this, this);
        mValidateDomain.onCreate(savedInstanceState);

        // With exactly one gym and no name search, the picker is skipped: that gym is saved at
        // once, and the chain then opens the main navigation.
        if (gyms.size() == 1 && mFindAccountViewDomain == null) {
            selectedGymId = gyms.get(0).getId();
            onSaveGymSelected(siteid, selectedGymId);
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationInfoDomain.onPause();
        // Hides the progress dialog so it does not stay up over another screen after the fragment
        // pauses.
        dialogHelper.hideModalProgressDialog();
    }

    protected void onSaveGymSelected(String lastSelectedGymSiteID, String gymId) {
        // Snapshot of the studio active before this save, restored by the find-account callbacks.
        currentSelectedStudio = credentialsManager.getGymInfo();

        // The first save always switches the stored gym, because findInAccountSelectedStudio
        // starts null; after a find-account search has loaded a studio, this step is skipped.
        if (findInAccountSelectedStudio == null) {
            credentialsManager.clearGym();
            credentialsManager.setGymId(gymId);
            // Registration uses an empty client id when no client is stored.
            String clientID = "";
            if (credentialsManager.getClient() != null) {
                clientID = credentialsManager.getClient().getId();
            }
            GCMHelper.registerDevice(getActivity(), clientID, false);
        }
        dialogHelper.showModalProgressDialog();
        // The result arrives through the locationInfo callbacks below, which continue to
        // goNextStep or show an error.
        mLocationInfoDomain.fetchStudioInformation(gymId);
    }

    private AdapterView.OnItemSelectedListener createOnGymItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                saveButton.setEnabled(true);
                // Items carry their Gym as tag; an item without one is treated as no selection and
                // disables saving, while selectedGymId keeps its earlier value.
                SelectionItem item = (SelectionItem) parent.getItemAtPosition(pos);
                Gym gym = (Gym) item.getTag();
                if (gym != null) {
                    selectedGymId = gym.getId();
                } else {
                    onNothingSelected(parent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveButton.setEnabled(false);
            }
        };
    }

    // mFindAccountViewDomain callback
    @Override
    public void asyncGetClientsMatchingNamesRequestRequestFinished(GetClientsMatchingNamesResponse
                                                                           response) {
        // The name search ran with the chosen studio configured; this restores the studio that was
        // current before the save, then opens the matches list, or with no matches an account form
        // prefilled with the names.
        credentialsManager.configure(currentSelectedStudio);
        credentialsManager.setGymId(currentSelectedStudio.getGymId());
        dialogHelper.hideModalProgressDialog();
        ArrayList<Client> matchedClients = response.getClients();

        if (matchedClients.size() > 0) {
            ((FMAActivity) getActivity()).addFragmentToStack(
                    CreateAccountClientMatchesFragment.newCreateAccountClientMatchesFragment(
                            matchedClients, mFirstName, mLastName, findInAccountSelectedStudio));
        } else {
            Client client = new Client();
            client.setFirstName(mFirstName);
            client.setLastName(mLastName);
            ((FMAActivity) getActivity()).addFragmentToStack(CreateAccountFragment
                    .newInstance(client));
        }
    }

    // mFindAccountViewDomain callback
    @Override
    public void asyncGetClientsMatchingNamesRequestFinishedWithErrors(Exception exception) {
        // Restores the earlier studio just as the success path does before reporting the
        // connection error.
        credentialsManager.configure(currentSelectedStudio);
        credentialsManager.setGymId(currentSelectedStudio.getGymId());
        dialogHelper.hideModalProgressDialog();
        dialogHelper.showConnectionErrorDialog();
    }

    // mValidateDomain callback
    @Override
    public void validationWillStart() {
        // NOOP
    }

    // mValidateDomain callback
    @Override
    public void validationFinished(Client mboClient, Exception error) {
        // Continues whether or not validation returned an error.
        goNextStep();
    }

    // mLocationInfoDomain Callbacks
    @Override
    public void locationInfoRequestFinished(CredentialsManager credentialsManager) {
        goNextStep();
    }

    @Override
    public void locationInfoRequestForUserValidation(CredentialsManager credentialManager) {
        // Studio info asked for the client to be validated again; validationFinished then resumes
        // the chain through goNextStep.
        mValidateDomain.reValidateClient();

    }

    @Override
    public void locationInfoRequestFinishedWithErrors(Exception exception) {
        dialogHelper.hideModalProgressDialog();
        dialogHelper.showErrorDialog(exception, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the neutral button closes the host activity; the other buttons leave it
                // open on the picker.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Without a name search, opens the main navigation with clear-top. In find-account mode,
     * records the freshly loaded gym info, which also stops later saves from switching the gym
     * again, and starts the name search whose result lands in the callbacks above.
     */
    private void goNextStep() {
        if (mFindAccountViewDomain == null) {
            NavigationActivityHelper.startMainNavigationActivityClearTop(getActivity());
        } else {
            findInAccountSelectedStudio = credentialsManager.getGymInfo
                    ();
            mFindAccountViewDomain.findClient(mFirstName, mLastName);
        }
    }

}
