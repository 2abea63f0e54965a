/*
 * Shows one enrollment from a list passed in the arguments and lets the user book it, or add it to
 * the device calendar. onCreate reads the list and index, or a single enrollment that triggers
 * booking on the next onResume. Booking runs onBookButtonClick, then either the login activity
 * (which re-enters through onActivityResult) or fetchClient with a progress dialog. Then
 * validationFinished checks billing, and bookEnrollment sends the async add-clients request, whose
 * listener shows a success or error dialog and logs a Flurry event. The progress dialog stays up
 * across these steps until a failure branch or the request listener hides it; onPause cancels a
 * pending request and hides the dialog.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToEnrollmentsRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Implements ClientViewDomainListener so that the client fetch started in onBookButtonClick
 * reports back through validationWillStart and validationFinished.
 */
public class ScheduleEnrollmentDetail extends FMAFragment implements ClientViewDomain.ClientViewDomainListener {

    protected static final String TAG = ScheduleEnrollmentDetail.class.getSimpleName();

    /**
     * Key to the list of enrollments to show.
     */
    public static final String ARGS_CLASSES = "ScheduleEnrollmentDetail.ARGS_CLASSES";

    /**
     * Key to the int position, inside the ARGS_CLASSES list, of the enrollment to show first; it
     * is read only when ARGS_CLASSES is present.
     */
    public static final String ARGS_CLASS_INDEX = "ScheduleEnrollmentDetail.ARGS_CLASS_INDEX";

    // Key to argument passed from outside to automatically autoSignup the user in the workshop/enrollment
    public static final String ARG_ENROLLMENT = "ScheduleEnrollmentDetail.ARG_ENROLLMENT";

    // must be one of the 16-bit values Activity.startActivityForResult(android.content.Intent, int)
    public static final int LOGIN_ENROLLMENT_BOOK = 0xBABE;

    /**
     * Created in onCreateView; it fills the header from the current ClassSchedule and is enabled
     * or disabled along with the description and button.
     */
    private ClassHeaderWithStaffHelper classHeader;

    private TextView classDescription;

    /**
     * Single action button whose label and click handler updateClassButton switches between
     * booking and adding to the calendar, or which it hides.
     */
    private Button classButton;

    protected DialogHelper dialogHelper;

    /**
     * The client it fetches comes back through validationFinished, which decides whether booking
     * goes ahead.
     */
    private ClientViewDomain mClientViewDomain;

    /**
     * Assigned only in onResume, so onBookButtonClick, shareButtonClick and validationFinished
     * rely on onResume having run first.
     */
    private CredentialsManager credentialsManager;

    /**
     * Kept so onPause can cancel a booking that is still in flight; each booking replaces it.
     */
    private AsyncAddClientsToEnrollmentsRequest asyncAddClientsToEnrollmentRequest;

    private ArrayList<ClassSchedule> enrollments; // The current enrollments to show.

    /**
     * Index into enrollments, used with no bounds check, so it must point at an existing entry.
     */
    private int classIndex; // Currently selected.

    /**
     * Flag indicating if we should autoSignup the user upon entering the view.
     */
    private boolean autoSignup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // The list comes back as a raw ArrayList and is stored without copying or checking its
            // element type.
            if (args.containsKey(ARGS_CLASSES)) {
                ArrayList<ClassSchedule> classSchedules = (ArrayList) args.getSerializable(ARGS_CLASSES);
                enrollments = classSchedules;
                classIndex = args.getInt(ARGS_CLASS_INDEX);
            }

            // Checked after ARGS_CLASSES, so a single enrollment replaces any list. Removing the
            // key from the arguments stops a re-created fragment with the same bundle from booking
            // automatically again.
            if (args.containsKey(ARG_ENROLLMENT)) {
                enrollments = new ArrayList<ClassSchedule>();
                ClassSchedule classSchedule = (ClassSchedule) args.get(ARG_ENROLLMENT);
                args.remove(ARG_ENROLLMENT);
                enrollments.add(classSchedule);
                classIndex = 0;
                autoSignup = true;
            }
        }

        dialogHelper = new DialogHelper(getActivity());

        // The fragment is passed in both remaining arguments; the fetched client arrives in
        // validationFinished.
        mClientViewDomain = new ClientViewDomain(getFMAApplication()
                .getCredentialsManager(), this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's create the Fragment's view
        View v = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);

        classHeader = new ClassHeaderWithStaffHelper(this, v);

        // Change details background color
        View classDetailBackground = v.findViewById(R.id.class_detail_background);
        // MULTIPLY multiplies each channel by the filter colour. White colour channels leave the
        // background colours as they are, and alpha 0x8C (140 of 255, about 55%) makes the
        // background partly transparent.
        classDetailBackground.getBackground().setColorFilter(0x8CFFFFFF,
                PorterDuff.Mode.MULTIPLY);

        classDescription = (TextView) v.findViewById(R.id.class_detail);
        classButton = (Button) v.findViewById(R.id.class_button);

        // Set up the custom action bar view and the handler for its share button
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Requires the host to be a MainNavigationActivity; the share button lives in that
        // activity's action bar view, so its listener is set again each time the view is created.
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = ((IconTextView)activity.getActionBarCustomView()
                .findViewById(R.id.schedule_share));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButtonClick();
            }
        });

        // Give the class book button the success color
        FMAButtonHelper.setButtonBackgroundColor(classButton,
                getResources().getColor(R.color.successAction));


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on every resume, before updateEnrollmentData and any automatic booking use
        // it.
        credentialsManager = getFMAApplication().getCredentialsManager();

        // The view is filled before the automatic booking below starts, so the button and header
        // already reflect the enrollment.
        updateEnrollmentData();

        // autoSignup is cleared once used, so later resumes of this instance do not start booking
        // again.
        if (autoSignup) {
            autoSignup = false;
            onBookButtonClick();
        }

        // Make sure we show the custom UI for this fragment
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Paired with hideActionBarCustomView in onPause, so the share button is shown only while
        // this fragment is resumed.
        activity.showActionBarCustomView();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a booking still running when the fragment leaves the screen; the request is null
        // if no booking was started.
        if (asyncAddClientsToEnrollmentRequest != null) {
            asyncAddClientsToEnrollmentRequest.cancel();
        }

        // The dialog may come from the client fetch or from the booking request; either is
        // dismissed here.
        dialogHelper.hideModalProgressDialog();

        // Hide our custom navigation banner
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // Only LOGIN_ENROLLMENT_BOOK is handled. After a successful login the menu tabs are
        // refreshed and booking starts again; a cancelled login does nothing.
        switch (requestCode) {
            case LOGIN_ENROLLMENT_BOOK:
                if (resultCode == Activity.RESULT_OK) {
                    activity.updateMenuTabs();
                    onBookButtonClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shares the currently selected enrollment
     */
    private void shareButtonClick() {

        // Shares the enrollment at classIndex using the credentials manager set in onResume.
        ShareIntentHelper
                .createShareEnrollmentIntent(getActivity(), credentialsManager,
                        enrollments.get(classIndex));

    }

    /**
     * Callers change classIndex and then call this to redraw the header, description and button.
     */
    protected void onEnrollmentSelectionChanged() {
        updateEnrollmentData();
    }

    private void updateEnrollmentData() {
        // Gym settings come from the CredentialsManager instance, not from the field, so this
        // works before onResume has assigned it.
        CredentialsManager credentials = CredentialsManager.getInstance(getActivity());
        GymSettings settings = credentials.getGymInfo().getSettings();

        ClassSchedule data = enrollments.get(classIndex);
        classHeader.setupWithClassSchedule(data, settings);

        ClassDescription desc = data.getClassDescription();


        // A null availability flag counts as unavailable.
        boolean isAvailable = data.getIsAvailable() != null && data.getIsAvailable();

        // Description
        SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();

        // Class location
        Application app = getFMAApplication();
        // The location line appears only when the app has more than one gym. The selected gym's
        // studio is preferred; if the gym is null, or its studio is null or empty, the schedule's
        // location name is used instead.
        if (!app.hasOneGym()) {
            Gym selectedGym = app.getSelectedGym();
            classDescriptionText.append(getString(R.string.class_location,
                    (selectedGym == null || selectedGym.getStudio() == null ||
                            "".equals(selectedGym.getStudio())) ?
                            data.getLocation().getName() :
                            selectedGym.getStudio()))
                    .append("\n");
        }

        // Blank line between location and description
        if (classDescriptionText.length() > 0) {
            // The extra newline is added only when a location line was written, so a single-gym
            // app starts straight with the description.
            classDescriptionText.append("\n");
        }
        // Class description
        if (desc != null) {
            classDescriptionText.append(Html.fromHtml(desc.getDescription()));
            // Lets links inside the HTML description be tapped; without it they show but do not
            // respond.
            classDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
        classDescription.setText(classDescriptionText);

        // Buttons
        updateClassButton(data);

        // Enable/disable fragment ui elements
        enableUIElements(isAvailable);
    }

    /**
     * Called after updateClassButton, which already enabled the button by the same availability
     * value, so the two never disagree.
     */
    private void enableUIElements(boolean enabled) {
        classHeader.setElementsEnabled(enabled);
        classDescription.setEnabled(enabled);
        classButton.setEnabled(enabled);
    }

    private void updateClassButton(final ClassSchedule data) {
        // Get gym settings object
        CredentialsManager credentials = CredentialsManager.getInstance(getActivity());
        GymSettings settings = credentials.getGymInfo().getSettings();

        // A null setting counts as false. Workshop sign-up takes priority over adding to the
        // calendar, and the button is hidden when neither applies. For example, sign-up null and
        // add-to-calendar not disabled gives the calendar button.
        boolean allowMobileSignup = settings.isAllowWorkshopsSignUp() != null
                && settings.isAllowWorkshopsSignUp();
        boolean isAvailable = data.getIsAvailable() != null && data.getIsAvailable();
        boolean isAddToCalendarDisabled = settings.getDisableAddToCalendar() != null
                && settings.getDisableAddToCalendar();


        classButton.setEnabled(isAvailable);
        // Visibility is reset on each update because an earlier enrollment may have left the
        // button GONE.
        classButton.setVisibility(View.VISIBLE);

        // We handle the logic here on what button is visible and what button does what
        if (allowMobileSignup) {
            // Special case for workshops
            classButton.setText(R.string.enrollment_book_workshop);
            classButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBookButtonClick();
                }

            });
        } else if (!isAddToCalendarDisabled) {
            // Offer adding the enrollment to the calendar
            classButton.setText(R.string.class_add_to_calendar);
            classButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAddEnrollmentToCalendarClick(data);
                }

            });
        } else {
            classButton.setVisibility(View.GONE);
        }

    }

    protected void onAddEnrollmentToCalendarClick(ClassSchedule cData) {
        CalendarHelper.addEnrollmentToUserCalendar(getActivity(), cData,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainNavigationActivity) getActivity()).popFragmentStack(); //pops current fragment off the stack displaying the previous
                    }
                });
    }

    protected void onBookButtonClick() {
        // Anonymous users are sent to log in first. Others get fresh client data, so
        // validationFinished can check billing before booking.
        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_ENROLLMENT_BOOK);
        } else {
            // The dialog is not hidden here; validationFinished or the booking listener must hide
            // it.
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
            mClientViewDomain.fetchClient(credentialsManager.getClientId());
        }
    }

    private void bookEnrollment() {
        ClassSchedule data = enrollments.get(classIndex);
        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarData = Calendar.getInstance();
        // The request date depends on whether the enrollment has started. A start tomorrow is
        // still after now, so null is sent. A start yesterday is not, so the current date and time
        // are sent.
        calendarData.setTime(data.getStartDate());
        Date sendDate = calendarToday.getTime();
        if(calendarToday.before(calendarData)) {
            sendDate = null;
        }

        // The credentials manager is read from the application again here rather than from the
        // field.
        asyncAddClientsToEnrollment(getFMAApplication().getCredentialsManager(),data, sendDate);
    }
    protected void asyncAddClientsToEnrollment(CredentialsManager credentialsManager,
                                               ClassSchedule classSchedule, Date dateForward) {
        SharedPreferences preference =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        String email_confirmation_key = getString(R.string.preference_key_email_confirmation);
        // Email confirmation defaults to true when the user never set the preference.
        boolean sendEmailPreference = preference.getBoolean(email_confirmation_key, true);
        // Stored in the field before execute so that onPause can cancel it.
        asyncAddClientsToEnrollmentRequest =
                new AsyncAddClientsToEnrollmentsRequest("AddClientsToEnrollment", credentialsManager,
                        credentialsManager.getClientId(), classSchedule.getId(), dateForward, sendEmailPreference);

        asyncAddClientsToEnrollmentRequest
                .execute(createAddClientsToEnrollmentsListener(
                        credentialsManager.getClientId(), classSchedule));
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToEnrollmentsResponse> createAddClientsToEnrollmentsListener(
            final String clientId, final ClassSchedule classSchedule) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToEnrollmentsResponse>() {

            @Override
            public void onServerRequestTaskComplete(AddClientsToEnrollmentsResponse response, String tag) {
                // The progress dialog is hidden first in every completion path, success or
                // failure.
                dialogHelper.hideModalProgressDialog();
                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("classScheduleID", classSchedule.getId() + "");
                parameters.put("API response Status", response.getStatus());
                // On success a broadcast triggers geofence registration, and a dialog offers
                // close, add reminder and share.
                if (response.isSuccess()) {
                    // Broadcast an intent that will in turn invoke a receiver
                    // that does the geofence registration
                    Intent registerGeofence = new Intent(
                            GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                    getActivity().sendBroadcast(registerGeofence);

                    // The success message assumes the response holds at least one enrollment with
                    // a class description.
                    final ClassSchedule classData = (ClassSchedule) response.getEnrollments().get(0);
                    String message = getString(
                            R.string.enrollment_booked_success, classData
                            .getClassDescription().getName());
                    String addCalendarButtonLabel = getString(R.string.booking_add_reminder);
                    // The switch below expects the Close label to arrive as BUTTON_NEUTRAL and the
                    // reminder label as BUTTON_POSITIVE.
                    SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(
                            getString(R.string.close),
                            addCalendarButtonLabel, null);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    ((MainNavigationActivity) getActivity())
                                            .popFragmentStack();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    onAddEnrollmentToCalendarClick(classData);
                                    break;
                                default:
                                    break;
                            }

                        }
                    };
                    // Share from the success dialog reuses the action bar share path, sharing the
                    // enrollment at classIndex.
                    EngageDialog.OnShareButtonClickListener shareButtonListener = new EngageDialog.OnShareButtonClickListener() {

                        @Override
                        public void onShareButtonClick(DialogInterface dialog) {
                            shareButtonClick();
                        }
                    };
                    dialogHelper.showSuccessDialog(message, buttonLabels,
                            listener, shareButtonListener);
                } else {
                    // Failures branch on the humanized message. A missing payment option opens the
                    // buy-classes screen with this enrollment. A specific message is shown on its
                    // own. The empty message falls back to a generic text containing the merged
                    // server errors.
                    int messageResource = response.getHumanizedMessageResource();
                    if (messageResource == R.string.class_error_no_payment_options) {
                        Bundle args = new Bundle();
                        args.putSerializable("BuyServicesFragment.ARG_ENROLLMENT",
                                classSchedule);
                        ((MainNavigationActivity) getActivity())
                                .switchToGetClassesFragment(args);
                    } else if(messageResource != R.string.empty_message) {
                        ApplicationException appException = new ApplicationException(
                                getString(messageResource));
                        dialogHelper.showErrorDialog(appException);
                    } else {
                        ApplicationException appException = new ApplicationException(
                                getString(R.string.class_signup_error_message, response.getMergedErrorMessages()));
                        dialogHelper.showErrorDialog(appException);
                    }

                    // The merged error text is recorded for every failure branch, including the
                    // navigation to buy classes.
                    parameters.put("ErrorMessage", response.getMergedErrorMessages());
                }
                // Logged for both successful and failed responses; connection errors in
                // onServerRequestTaskError are not logged.
                FlurryAgent.logEvent("AddClientsToEnrollments", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String tag) {
                // Transport failures show only the generic connection error dialog, not the
                // server's message.
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    @Override
    public void validationWillStart() {
        // We rely on calling function to display progress dialog
    }

    @Override
    public void validationFinished(Client mboClient, Exception exception) {
        // A fetch error is checked first, then billing: if billing is required with no card on
        // file, booking stops. Otherwise booking proceeds with the progress dialog still visible,
        // until the request listener hides it.
        if(exception != null) { 
            dialogHelper.hideModalProgressDialog();
            dialogHelper.showConnectionErrorDialog();
        } else if(credentialsManager.isBillingInformationRequired() &&
                !credentialsManager.isClientCreditCardOnFile()) {
            dialogHelper.hideModalProgressDialog();
            dialogHelper.showMissingBillingInformationDialog();
        } else {
            bookEnrollment();
        }
    }
}
