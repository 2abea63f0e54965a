/*
 * Shows the details of one appointment slot, lets the user pick a start time and add notes, and
 * then books it; when a visit is passed in, the same screen cancels that booking instead. onCreate
 * reads the arguments and onCreateView builds a four-row option list and the action button.
 * onResume refreshes the rows and then either books at once (when an appointment was passed in) or
 * fetches the bookable start times from the server. Booking runs in a chain: sign-up click, client
 * fetch, validationFinished, resource lookup, then the add request and its result dialog. The
 * fields times, selectedStartTime and notes hold the state shared by all these steps, and
 * updateAppointmentData copies that state into list rows 1 to 3, the header and the button.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.IconTextView;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetResourcesRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.EditTextFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.SimpleWheelDialogFragment;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/**
 * Serves as the click listener for the option rows, and as the ClientViewDomain listener that
 * carries booking on once the client has been fetched.
 */
public class ScheduleAppointmentDetailFragment extends FMAFragment implements AdapterView.OnItemClickListener,
        ClientViewDomain.ClientViewDomainListener {

    protected static final String TAG =
            ScheduleAppointmentDetailFragment.class.getSimpleName();

    // Arguments
    public static final String ARGS_SCHEDULE_ITEM = "ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM";
    /**
     * When present, the fragment treats the slot as already booked: the button cancels instead of
     * books, and the start time is fixed to the visit's start.
     */
    public static final String ARGS_VISIT_ITEM = "ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM";
    /**
     * Carries an appointment to book as soon as the fragment resumes. Its presence sets
     * autoSignUp, and it is removed from the arguments once it has been used.
     */
    public static final String ARGS_APPOINTMENT = "ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT";

    /**
     * These ids are row positions in the option list and are matched against the position passed
     * to onItemClick: row 1 opens the start-time wheel and row 3 opens the notes editor. Rows 0
     * and 2 open nothing.
     */
    private static final int START_TIME_DIALOG_ID = 1;
    private static final int ADD_NOTE_DIALOG_ID = 3;

    /**
     * Assigned in onCreateView, so the button handlers and request methods depend on the view
     * having been created first.
     */
    private CredentialsManager credentialsManager;

    private ScheduleItem scheduleItem;
    private Visit visitItem;

    /**
     * Holds the rows in the order location, start, end, notes. updateAppointmentData writes to
     * indices 1, 2 and 3 directly, so the string array has to supply at least four rows.
     */
    private List<ReservationCellInfo> reservationList;
    private ReservationArrayAdapter listAdapter;

    protected DialogHelper dialogHelper;

    private ClassHeaderWithStaffHelper classHeader;

    /**
     * Short time-only format, so the rows show the time of day and no date.
     */
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * These keep the request in flight so that onPause can cancel it. The error callbacks set them
     * back to null.
     */
    private AsyncGetActiveSessionTimesRequest asyncGetActiveSessionTimesRequest;
    private AsyncAddOrUpdateAppointmentsRequest asyncAddOrUpdateAppointmentsRequest;
    private AsyncGetResourcesRequest asyncGetResourcesRequest;
    private Button appointmentButton;

    /**
     * Holds the start times the user may choose from. It is empty until the server answers, or
     * holds a single entry taken from a visit or from an auto-sign-up appointment.
     */
    private List<Time> times = new ArrayList<Time>();
    private String notes = "";
    /**
     * The start time sent with both the resources request and the booking request. It is set by
     * updateAppointmentData or by the wheel listener.
     */
    private Date selectedStartTime;

    /**
     * Both dialogs are created on first use and then reused. The wheel's entries are built from
     * times only when it is first created.
     */
    private SimpleWheelDialogFragment startTimeItemsDialog;
    private EditTextFragmentDialog editTextDialog;

    /**
     * Fetches the current client. The result comes back through validationFinished.
     */
    private ClientViewDomain mClientViewDomain;

    //Used for Login direct appointment booking
    public static final int LOGIN_APPOINTMENT_BOOK = 47805;
    /**
     * Set in onCreate when an appointment argument exists, and cleared the first time onResume
     * runs, so the automatic booking happens once.
     */
    private boolean autoSignUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments, scheduleItem stays null, and the later calls in onCreateView and
        // onResume dereference it.
        if (args != null) {
            scheduleItem = (ScheduleItem)args.getSerializable(ARGS_SCHEDULE_ITEM);
            visitItem = (Visit)args.getSerializable(ARGS_VISIT_ITEM);
            Appointment appointmentToSignUp = (Appointment)args.getSerializable(ARGS_APPOINTMENT);
            autoSignUp = appointmentToSignUp != null;
            if (autoSignUp) {
                // Replaces any schedule item in the arguments with one built from the appointment,
                // and fixes times to that appointment's start.
                setupFragmentWithAppointment(appointmentToSignUp);
                // Removing the key stops a fragment recreated from these same arguments from
                // booking again.
                getArguments().remove(ARGS_APPOINTMENT);
            }

        }

        dialogHelper = new DialogHelper(this.getActivity());
        // Booking does not go on until the client fetch reports back through validationFinished.
        mClientViewDomain = new ClientViewDomain(getFMAApplication().getCredentialsManager(), this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        credentialsManager = getFMAApplication().getCredentialsManager();

        View v = inflater.inflate(R.layout.fragment_appointment_detail, container, false);
        classHeader = new ClassHeaderWithStaffHelper(this, v);
        appointmentButton = (Button)v.findViewById(R.id.appointment_button);
        final View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // Draws the detail background in the classDetailTextBackground colour at 80% alpha.
        classDetailBackground.setBackgroundDrawable(new ColorDrawable(ColorHelper.adjustAlpha(getResources().getColor(R.color.classDetailTextBackground), .8f)));

        appointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpButtonClick();
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(appointmentButton, getResources().getColor(R.color.successAction));

        GymSettings settings = null;

        // if gym settings are null, keep appointment button visible
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }

        // The button is hidden only when the gym explicitly disallows appointment sign-up. Missing
        // gym info, missing settings or a null flag all leave it visible.
        if (settings != null
                && settings.getAllowAppointmentsSignUp() != null
                && !settings.getAllowAppointmentsSignUp()) {
            appointmentButton.setVisibility(View.GONE);
        }
        else {
            appointmentButton.setVisibility(View.VISIBLE);
        }

        // Needs scheduleItem to have a location, a start and an end, because all three are
        // formatted into the rows here.
        setupOptionsList(v);

        // The cast assumes the host is a MainNavigationActivity. The share button sits in its
        // action-bar custom view, which onPause hides again.
        MainNavigationActivity activity = (MainNavigationActivity)getActivity();
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = (IconTextView)activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppointment();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MainNavigationActivity activity = (MainNavigationActivity)getActivity();

        switch (requestCode)
        {
            // After a successful login started by onSignUpButtonClick, the menu tabs are refreshed
            // and sign-up runs again. Because the user is no longer anonymous, it now goes on to
            // booking. Any other result or request code is ignored.
            case LOGIN_APPOINTMENT_BOOK:
                if (resultCode == Activity.RESULT_OK)
                {
                    activity.updateMenuTabs();
                    onSignUpButtonClick();  //Click the button to book!
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the schedule item from a pending appointment. The end time is the start plus the
     * session type's default length in minutes, or null when no length is set.
     */
    private void setupFragmentWithAppointment(Appointment appointment)
    {
        scheduleItem = new ScheduleItem();
        scheduleItem.setSessionType(appointment.getSessionType());
        scheduleItem.setStaff(appointment.getStaff());
        scheduleItem.setStartDateTime(appointment.getStartDateTime());
        scheduleItem.setLocation(appointment.getLocation());

        Date endTime = null;
        if (scheduleItem.getSessionType().getDefaultTimeLength() != null)
        {
            // Minutes are converted to milliseconds. For example, a 45-minute session adds
            // 45*60*1000 = 2,700,000 ms, so a 10:00 start gives a 10:45 end.
            endTime = new Date(appointment.getStartDateTime().getTime() + (60 * 1000 * scheduleItem.getSessionType().getDefaultTimeLength().intValue()));
        }

        scheduleItem.setEndDateTime(endTime);
        notes = appointment.getNotes();

        // A single-entry list means the wheel can offer only the appointment's own start time.
        times = new ArrayList<Time>();
        Time time = new Time();
        time.setDateTime(appointment.getStartDateTime());
        times.add(time);

    }

    private void setupOptionsList(View v) {
        final ListView listView = (ListView)v.findViewById(android.R.id.list);

        // Note: cells will be showed in the following order
        reservationList = new ArrayList<ReservationCellInfo>();
        String[] reservationItems = this.getResources().getStringArray(R.array.appointment_detail_items);
        // The loop index picks the row content. Rows beyond index 3 in the string array get the
        // text "Error".
        for (int i = 0; i < reservationItems.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            info.setTitle(reservationItems[i]);
            String text;

            switch (i) {
            case 0: // location
                text = scheduleItem.getLocation().getName();
                break;
            case 1: // start date and time
                text = formatter.format(scheduleItem.getStartDateTime());
                // The arrow is shown only on the rows that getDialogFragment can open, which are
                // start time and notes.
                info.setShowArrow(true);
                break;
            case 2: // end date and time
                text = formatter.format(scheduleItem.getEndDateTime());
                break;
            case 3: // notes
                text = "";
                info.setShowArrow(true);
                if (notes != null && !"".equals(notes)) {
                    text = notes;
                }
                break;
            default:
                text = "Error";
            }

            info.setText(text);
            reservationList.add(info);
        }

        listAdapter = new ReservationArrayAdapter(this.getActivity(), reservationList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null result means the tapped row has no dialog, so nothing is shown.
        DialogFragment df = getDialogFragment(position);

        if (df != null) //Item is selectable
            DialogHelper.showFragmentDialog(getActivity(), df);
    }

    private DialogFragment getDialogFragment(int id)
    {
        DialogFragment dialog = null;

        switch (id) {
        case START_TIME_DIALOG_ID:
            // The wheel entries are formatted from times as they stand at the first open. The
            // listener later reads times by position, so the two line up only while times stays
            // unchanged.
            if (startTimeItemsDialog == null) {
                List<String> list = new ArrayList<String>();
                for (Time time : times) {
                    list.add(formatter.format(time.getDateTime()));
                }
                startTimeItemsDialog = SimpleWheelDialogFragment.newInstance(R.string.appointment_start_time_selector_title, list, startTimeValueChangeListener);
            }

            dialog = startTimeItemsDialog;
            break;
        case ADD_NOTE_DIALOG_ID:
            if (editTextDialog == null) {
                editTextDialog = EditTextFragmentDialog.newInstance(R.string.appointment_notes, notes, editTextDiologListener);

            }
            // The note dialog is reused, so it is reloaded with the current notes each time it
            // opens.
            editTextDialog.setInputText(notes);
            dialog = editTextDialog;
            break;
        default:
            // Selected cell is not selectable
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing first puts a start time and an end time into the rows before any request goes
        // out.
        updateAppointmentData();
        
        // The automatic booking skips the session-times request, so times keeps the single entry
        // built from the appointment.
        if (autoSignUp)
        {
            autoSignUp = false;
            onSignUpButtonClick();
        } else
        {
            asyncGetActiveSessionTimes();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pending requests are cancelled and the progress dialog is hidden, so no callback or
        // spinner is left behind once the fragment is paused.
        if (asyncAddOrUpdateAppointmentsRequest != null) {
            asyncAddOrUpdateAppointmentsRequest.cancel();
        }

        if (asyncGetActiveSessionTimesRequest != null) {
            asyncGetActiveSessionTimesRequest.cancel();
        }

        if (asyncGetResourcesRequest != null) {
            asyncGetResourcesRequest.cancel();
        }

        dialogHelper.hideModalProgressDialog();

        MainNavigationActivity activity = (MainNavigationActivity)getActivity();
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved: times, notes and selectedStartTime are rebuilt only through
        // onCreate and onResume.
        super.onSaveInstanceState(outState);
    }

    /*
     * Updates all the information about the appointment based on
     * current instance variables
     */
    private void updateAppointmentData() {

        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        // Starts from the item's own end and is replaced below whenever the session type has a
        // default length.
        Date endTime = scheduleItem.getEndDateTime();

        String text;
        // With no offered times, the item's own start becomes the selection. This is the case on
        // the first onResume before the session times arrive.
        if (times.isEmpty()) {
            text = formatter.format(scheduleItem.getStartDateTime());
            selectedStartTime = scheduleItem.getStartDateTime();
        } else if (selectedStartTime != null && selectedStartTime != scheduleItem.getStartDateTime()) {
            text = formatter.format(selectedStartTime);
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null)
            {
                // Example: a 14:30 selection with a 60-minute default length gives an end of
                // 15:30.
                endTime = new Date( (selectedStartTime.getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000)));
            }
        } else {
            // No distinct selection has been made yet, so the first offered time becomes the
            // default.
            selectedStartTime = times.get(0).getDateTime();
            text = formatter.format(times.get(0).getDateTime());
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null)
            {
                endTime = new Date( (times.get(0).getDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000)));
            }
        }

        classHeader.setupWithScheduleItem(scheduleItem, settings, selectedStartTime, endTime);

        // Rows 1, 2 and 3 are start, end and notes, matching the order built in setupOptionsList.
        ReservationCellInfo info = reservationList.get(1);
        info.setText(text);

        text = formatter.format(endTime);
        info = reservationList.get(2);
        info.setText(text);

        text = "";
        if (notes != null && !"".equals(notes)) {
            text = notes;
        }
        info = reservationList.get(3);
        info.setText(text);

        // The adapter holds the same ReservationCellInfo objects, so it only needs to be notified
        // to redraw.
        listAdapter.notifyDataSetChanged();

        // Whether a visit is present picks both the button label and its colour: cancel styling
        // for an existing visit, success styling for a new booking.
        if (visitItem != null) {
            appointmentButton.setText(R.string.appointment_cancel);
            FMAButtonHelper.setButtonBackgroundColor(appointmentButton, getResources().getColor(R.color.cancelAction));
        } else {
            appointmentButton.setText(R.string.appointment_book_appointment);
            FMAButtonHelper.setButtonBackgroundColor(appointmentButton, getResources().getColor(R.color.successAction));
        }
    }

    protected void onSignUpButtonClick() {
        //If anonymous show login page

        if (credentialsManager.isAnonymousUser())
        {
            // Anonymous users are sent to log in, and the flow resumes in onActivityResult under
            // LOGIN_APPOINTMENT_BOOK.
            NavigationActivityHelper.startAuthenticationActivityForResult(ScheduleAppointmentDetailFragment.this, LOGIN_APPOINTMENT_BOOK);
        }
        else
        {
            if (visitItem != null) { // Client has an appointment
                cancelAppointment();
            } else { // Book a new appointment
                // The progress dialog opened here stays up through the client fetch and the
                // resource lookup. It is hidden by validationFinished on failure, or by the
                // booking listener.
                dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
                mClientViewDomain.fetchClient(credentialsManager.getClientId());
            }
        }
    }

    /**
     * Looks up a resource for the selected slot and then books with it. The end time is
     * selectedStartTime plus the default length when one is set, otherwise the item's end.
     */
    private void asyncGetResourcesRequest() {

        Integer sessionTypeID = scheduleItem.getSessionType().getId();

        Date selectedEndDateTime = scheduleItem.getEndDateTime();

        if (scheduleItem.getSessionType().getDefaultTimeLength() != null)
        {
            selectedEndDateTime = new Date( (selectedStartTime.getTime() + (60 * 1000 * scheduleItem.getSessionType().getDefaultTimeLength())) );
        }

        asyncGetResourcesRequest =
                new AsyncGetResourcesRequest("GetResourcesRequest",
                        credentialsManager,
                        selectedStartTime,
                        selectedEndDateTime,
                        sessionTypeID);

        asyncGetResourcesRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetResourcesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetResourcesResponse response,
                    String taskTag) {
                asyncGetResourcesRequest = null;
                Integer resourceID = null;

                // An empty resource list still books, but with a null resource id. Otherwise the
                // first resource returned is used.
                if (response.getResources().size() > 0) {
                    resourceID = response.getResources().get(0).getId();
                }

                asyncAddOrUpdateAppointmentsRequest(resourceID);
            }
            @Override
            public void onServerRequestTaskError(Exception exception,
                    String taskTag) {
                asyncGetResourcesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        });

    }

    /**
     * Asks for confirmation before cancelling. Only the positive button sends the request, and it
     * always passes isLateCancel as false.
     */
    private void cancelAppointment() {
        String title = getString(R.string.dialog_attention_title);
        String message = getString(R.string.appointment_cancel_confirmation_message, scheduleItem.getSessionType().getName());

        dialogHelper.showAlertYesNoDialog(title,
                message,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    asyncAddOrUpdateAppointmentsRequest(visitItem.getAppointmentID(), false);
                }
            }
        });
    }

    protected void asyncAddOrUpdateAppointmentsRequest(
            Integer appointmentID, Boolean isLateCancel) {
        // A request already in flight is cancelled, so only the latest cancel request reports
        // back.
        if (asyncAddOrUpdateAppointmentsRequest != null) {
            asyncAddOrUpdateAppointmentsRequest.cancel();
        }

        String clientID = credentialsManager.getClientId();

        // if preference is not present, by default true
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        // Whether to send an email confirmation is read from the default shared preferences. It
        // defaults to true when the preference has never been set.
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        // Send request to server to cancel the appointment
        asyncAddOrUpdateAppointmentsRequest = new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments",
                credentialsManager, clientID, appointmentID, isLateCancel, sendEmailPreference);
        asyncAddOrUpdateAppointmentsRequest.execute(createAddOrUpdateAppointmentsRequestListener(clientID, appointmentID, isLateCancel));
        // The progress dialog is hidden again by either callback of the listener below.
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
    }


    /*
     * Listener for the appointment cancel request.
     */
    protected AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse> createAddOrUpdateAppointmentsRequestListener(
            final String clientID, final Integer appointmentID, final Boolean isLateCancel) {

        // On success, it broadcasts a geofence registration, removes the calendar entry, then
        // shows a success dialog that pops this fragment. On failure, it shows the server's mapped
        // message.
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onServerRequestTaskComplete(
                    AddOrUpdateAppointmentsResponse response, String taskTag) {
                dialogHelper.hideModalProgressDialog();

                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientID);
                parameters.put("appointmentID", String.valueOf(appointmentID));
                parameters.put("isLateCancel", String.valueOf(isLateCancel));
                parameters.put("API response Status", response.getStatus());

                if (response.isSuccess()) {
                    // Register for geofence monitoring
                    Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                    getActivity().sendBroadcast(registerGeofence);

                    // The calendar entry to remove is matched using the schedule item's session
                    // name, start and end.
                    final CalendarHelper.CalendarData cData = new CalendarHelper.CalendarData();
                    cData.setTitle(scheduleItem.getSessionType().getName());
                    cData.setStartTime(scheduleItem.getStartDateTime());
                    cData.setEndTime(scheduleItem.getEndDateTime());
                    List<CalendarHelper.CalendarData> calendarList = new ArrayList<CalendarHelper.CalendarData>();
                    calendarList.add(cData);
                    CalendarHelper.removeClassesFromCalendar(calendarList, getActivity(),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialogHelper.showSuccessDialog(R.string.dialog_success_title,
                                    R.string.dialog_appointment_has_been_canceled_message,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    ((MainNavigationActivity)getActivity()).popFragmentStack();
                                }
                            });
                        }
                    });
                } else {
                    // The mapped message resource is formatted with one argument: the session type
                    // name from the returned appointment, or "" when that is missing.
                    int humanizedError = response.getHumanizedMessageResource();
                    String s = "";
                    if (response.getAppointment() != null)
                    {
                        s = (response.getAppointment().getSessionType() != null) ? response.getAppointment().getSessionType().getName() : "";
                    }
                    final String message = ScheduleAppointmentDetailFragment.this.getString(humanizedError, s);
                    ApplicationException exception = new ApplicationException(message);
                    String dialogTitle = getString(R.string.dialog_error_title);
                    dialogHelper.showErrorDialog(dialogTitle, exception);
                    parameters.put("ErrorMessage", message);
                }

                // The event is logged after both success and failure, with the error message added
                // only on failure.
                FlurryAgent.logEvent("AddOrUpdateAppointmentsCancel", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception,
                    String taskTag) {
                asyncAddOrUpdateAppointmentsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }

        };

    }

    /**
     * Sends the booking using the current staff, session type, selectedStartTime and notes. The
     * location id comes from the schedule item, or else from the gym credentials' location id
     * parsed with Integer.valueOf.
     */
    protected void asyncAddOrUpdateAppointmentsRequest(Integer resourceID) {
        String clientID = credentialsManager.getClientId();
        Long staffID = scheduleItem.getStaff().getId();
        Integer sessionTypeID = scheduleItem.getSessionType().getId();
        Integer sessionTypeLength = scheduleItem.getSessionType().getDefaultTimeLength();

        // if preference is not present, by default true
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);
        Integer integer = (scheduleItem.getLocation() != null) ? scheduleItem.getLocation().getId() : Integer.valueOf(credentialsManager.getGymCredentials().getLocationid());
        asyncAddOrUpdateAppointmentsRequest =
                new AsyncAddOrUpdateAppointmentsRequest ("AddOrUpdateAppointments",
                        credentialsManager,
                        integer,
                        clientID,
                        staffID,
                        resourceID,
                        sessionTypeID,
                        selectedStartTime,
                        notes,
                        sendEmailPreference);

        // The listener captures selectedStartTime as it is now, so it logs the time that was
        // actually sent.
        asyncAddOrUpdateAppointmentsRequest.execute(createAddOrUpdateAppointmentsRequestListener(clientID, staffID, sessionTypeID, selectedStartTime, sessionTypeLength));
    }

    /*
     * Listener for the appointment booking request.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse> createAddOrUpdateAppointmentsRequestListener(
            final String clientID, final Long staffID, final Integer sessionTypeID, final Date startDateTime, final Integer sessionTypeLength) {

        // On success, it offers a close button, an add-reminder button and a share button. On
        // failure, it picks an error path based on the mapped message resource.
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onServerRequestTaskComplete(
                    final AddOrUpdateAppointmentsResponse response, String taskTag) {
                dialogHelper.hideModalProgressDialog();

                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientID);
                parameters.put("staffID", String.valueOf(staffID));
                parameters.put("sessionTypeID", String.valueOf(sessionTypeID));
                parameters.put("startDateTime", startDateTime.toString());
                parameters.put("API response Status", response.getStatus());

                if (response.isSuccess()) {
                    String message = getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());

                    String addCalendarButtonLabel = getString(R.string.booking_add_reminder);
                    SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(getString(R.string.close), addCalendarButtonLabel, null);
                    String title = getString(R.string.dialog_success_title);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // The calendar entry is built from the appointment the server
                            // returned, with the location formatted as "address, address2". The
                            // fragment is popped in the calendar helper's callback.
                            case DialogInterface.BUTTON_POSITIVE: // 'add calendar'
                                final CalendarHelper.CalendarData cData = new CalendarHelper.CalendarData();
                                Appointment a = response.getAppointment();
                                cData.setTitle(a.getSessionType().getName());
                                String location =
                                        String.format("%s, %s", a.getLocation().getAddress(), a.getLocation().getAddress2());
                                cData.setLocation(location);
                                cData.setStartTime(a.getStartDateTime());
                                cData.setEndTime(a.getEndDateTime());
                                List<CalendarHelper.CalendarData> calendarList = new ArrayList<CalendarHelper.CalendarData>();
                                calendarList.add(cData);
                                CalendarHelper.addClassesToCalendar(calendarList, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        ((MainNavigationActivity)getActivity()).popFragmentStack();
                                    }
                                }, getActivity());
                                break;
                            // Pops the fragment and then falls into default, which only breaks.
                            case DialogInterface.BUTTON_NEUTRAL: // 'close'
                                ((MainNavigationActivity)getActivity()).popFragmentStack();
                            default:
                                break;
                            }
                        }
                    };
                    EngageDialog.OnShareButtonClickListener shareButtonListener = new EngageDialog.OnShareButtonClickListener() {
                        @Override
                        public void onShareButtonClick(DialogInterface d) {
                            shareAppointment();
                        }
                    };

                    dialogHelper.showSuccessDialog(title, message, buttonLabels, listener, shareButtonListener);
                } else {
                    parameters.put("ErrorMessage",response.getMessage());
                    int messageResource = response.getHumanizedMessageResource();
                    // A missing-payment result opens the buy-services screen. It passes a new
                    // Appointment built from the current session type, staff, selected start,
                    // notes and location.
                    if (messageResource == R.string.appointment_no_payment) {
                        Appointment appoinmentToBook = new Appointment();
                        appoinmentToBook.setSessionType(scheduleItem.getSessionType());
                        appoinmentToBook.setStaff(scheduleItem.getStaff());
                        appoinmentToBook.setStartDateTime(selectedStartTime);
                        appoinmentToBook.setNotes(notes);
                        appoinmentToBook.setLocation(scheduleItem.getLocation());

                        Bundle args = new Bundle();
                        args.putSerializable("BuyServicesFragment.ARG_APPOINTMENT", appoinmentToBook);
                        Fragment buyServices = NavigationActivityHelper.getBuyServicesFragment(args, getFMAApplication().isWebPaymentsEnabledForSelectedGym());
                        ((MainNavigationActivity)getActivity()).addFragmentToStack(buyServices);
                    }
                    else if (messageResource == R.string.appointment_error_default) {
                        // This resource is formatted with two arguments: the session type name and
                        // the server's error string.
                        String msg = getString(R.string.appointment_error_default,
                                scheduleItem.getSessionType().getName(),
                                response.getErrorString());
                        ApplicationException e = new ApplicationException(msg);
                        dialogHelper.showErrorDialog(e);
                    } else if (messageResource == R.string.appointment_invalid_time) {
                        String msg = getString(R.string.appointment_invalid_time);
                        ApplicationException e = new ApplicationException(msg);
                        dialogHelper.showErrorDialog(e);
                    } else {
                        // Any other mapped resource is shown without format arguments.
                        String msg = getString(messageResource);
                        ApplicationException e = new ApplicationException(msg);
                        dialogHelper.showErrorDialog(e);
                    }
                }

                FlurryAgent.logEvent("AddOrUpdateAppointments", parameters);
            }
            @Override
            public void onServerRequestTaskError(Exception exception,
                    String taskTag) {
                asyncAddOrUpdateAppointmentsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }

        };

    }

    /**
     * With no visit, it requests the bookable times between the item's start and its bookable end,
     * showing progress until the answer comes. With a visit, times is fixed to the visit's start
     * and the rows are refreshed at once.
     */
    private void asyncGetActiveSessionTimes() {

        if (visitItem == null)
        {
            // Cancelling first means that when onResume runs again, only the newest answer fills
            // times.
            if (asyncGetActiveSessionTimesRequest != null)
                asyncGetActiveSessionTimesRequest.cancel();

            Integer sessionTypeID = scheduleItem.getSessionType().getId();

            Date fromDate = scheduleItem.getStartDateTime();
            Date toDate = scheduleItem.getBookableEndDateTime();

            asyncGetActiveSessionTimesRequest = new AsyncGetActiveSessionTimesRequest("GetActiveSessionTimes", credentialsManager, sessionTypeID, fromDate, toDate);
            asyncGetActiveSessionTimesRequest.execute(createAsyncGetActiveSessionTimesRequestListener());

            dialogHelper.showModalProgressDialog();
        }
        else
        {
            times = new ArrayList<Time>();
            Time time = new Time();
            time.setDateTime(visitItem.getStartDateTime());
            times.add(time);

            updateAppointmentData();
        }

    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetActiveSessionTimesResponse> createAsyncGetActiveSessionTimesRequestListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetActiveSessionTimesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetActiveSessionTimesResponse response, String taskTag) {
                // use the date from scheduleItem so the returned times don't get readjusted to the current day
                Calendar c = Calendar.getInstance();
                Date dateFromSchedule = scheduleItem.getStartDateTime();
                Calendar c2 = new GregorianCalendar();
                c2.setTime(dateFromSchedule);

                // Each entry keeps its time of day but takes its year, month and day from the
                // item's start. For example, a returned 14:30 on another day becomes 14:30 on the
                // schedule item's day.
                for (Time time : response.getTimes()) {
                    Date date = time.getDateTime();
                    c.setTime(date);
                    c.set(Calendar.YEAR, c2.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, c2.get(Calendar.MONTH));
                    c.set(Calendar.DAY_OF_MONTH, c2.get(Calendar.DAY_OF_MONTH));

                    time.setDateTime(c.getTime());
                }

                // The adjusted response list becomes times. updateAppointmentData then moves the
                // selection to its first entry if the user has not yet picked another.
                times = response.getTimes();
                updateAppointmentData();
                dialogHelper.hideModalProgressDialog();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncGetActiveSessionTimesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }

        };
    }

    /**
     * No progress is shown here, because onSignUpButtonClick already shows it.
     */
    @Override
    public void validationWillStart() {

    }

    @Override
    public void validationFinished(Client mboClient, Exception exception) {
        // A successful fetch still stops when the gym requires billing information and the client
        // has no card on file. In that case the missing-billing dialog is shown instead of
        // booking.
        if (exception == null) {
            if (credentialsManager.isBillingInformationRequired()
            && !credentialsManager.isClientCreditCardOnFile()) {
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showMissingBillingInformationDialog();
            } else {
                // client information is up to date
                asyncGetResourcesRequest();
            }
        }

        else
        {
            dialogHelper.hideModalProgressDialog();
            dialogHelper.showConnectionErrorDialog();
        }
    }

    /**
     * Builds the share intent from the credentials manager, passing an empty string as the last
     * argument.
     */
    private void shareAppointment() {
        startActivity(ShareIntentHelper.createShareIntent(getActivity(), credentialsManager, ""));
    }

    private SimpleWheelDialogFragment.OnSimpleValueWheelChangedListener startTimeValueChangeListener
    = new SimpleWheelDialogFragment.OnSimpleValueWheelChangedListener()
    {

        @Override
        public void onSingleValueChanged(WheelView wheel, String selectedValue,
                int position) {
            // The position indexes times directly, so it relies on the wheel's entries having been
            // built from this same list.
            selectedStartTime = times.get(position).getDateTime();
            updateAppointmentData();
        }

    };


    private EditTextFragmentDialog.EditTextFragmentDialogListener editTextDiologListener
    = new EditTextFragmentDialog.EditTextFragmentDialogListener()
    {
        @Override
        public void onFinishEditTextFragmentDialog(String inputText)
        {
            // The edited text replaces notes and shows up in row 3. It is sent with the next
            // booking request.
            notes = inputText;
            updateAppointmentData();
        }
    };
}
