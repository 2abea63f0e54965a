/*
 * Lets the signed-in client book one class as a recurring series and then shows what was booked.
 * The view shows a class header and a five-row list: repeat interval, days of week, start date,
 * end date and number of bookings. Tapping a row opens a dialog whose listener rewrites the shared
 * fields and the row text, and getRecurringDates then recomputes the count. Each resume fetches
 * the class schedule to learn which weekdays the class runs. The booking button fetches the
 * client; validationFinished checks billing, GetClasses loads classes in the range, the ones that
 * match the recurring dates go to AddClientsToClasses, and a summary dialog follows.
 */
package com.weldaza.fma.views.fragments;

import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ReservationArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.CalendarFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.EveryMonthWeekWheelDialogFragment;
import com.weldaza.fma.views.fragments.dialogs.MultipleStringItemsFragmentDialog;
import com.weldaza.fma.views.fragments.dialogs.RecurringClassesFragmentDialog;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kankan.wheel.widget.WheelView;

/**
 * The fragment is both the click listener for the reservation rows and the listener for the client
 * lookup, whose validationFinished callback continues the booking flow. The recurrence fields
 * below are shared by the dialog listeners and getRecurringDates, and they must stay consistent
 * with one another.
 */
public class ScheduleClassSignupFragment extends FMAFragment implements AdapterView.OnItemClickListener, ClientViewDomain.ClientViewDomainListener
{
    /**
     * Key of the serialized ClassData argument; onCreate reads it without a null check, so callers
     * must always supply it.
     */
    public static final String ARG_CLASS = "ScheduleClassSignupFragment.ARG_CLASS";

    protected static final String TAG = ScheduleClassSignupFragment.class.getSimpleName();

    /**
     * Abbreviated weekday pattern, used for the default entry of the days-of-week row before the
     * schedule arrives.
     */
    public static final String DATE_FORMAT_DOW = "EEE";
    /**
     * Full weekday plus month and day, used for the start and end date rows inside parentheses.
     */
    public static final String DATE_FORMAT_DOW_TIME = "EEEE MMM/d";

    /**
     * These ids equal the row positions in the reservation list, so onItemClick can pass the
     * clicked position straight to getDialogFragment; row 4, the count, has no id.
     */
    protected static final int EVERY_DIALOG_ID = 0;
    protected static final int DAYS_OF_WEEK_DIALOG_ID = 1;
    protected static final int STARTDATE_DIALOG_ID = 2;
    protected static final int ENDDATE_DIALOG_ID = 3;

    private ClassData mClassData;
    private ClassHeaderWithStaffHelper classHeader;
    private ListView recurringReservationListView;
    private Button classRecurringReservationButton;

    /**
     * Starts as just the shown class; it is replaced by the filtered classes right before they are
     * sent for booking.
     */
    private List<ClassData> selectedClasses;

    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    private AsyncGetClassesRequest asyncGetClassesRequest;
    private AsyncGetClassScheduleRequest asyncGetClassScheduleRequest;
    private ClientViewDomain mClientViewDomain;

    private DialogHelper dialogHelper;
    private CredentialsManager mCredentialsManager;

    private final SimpleDateFormat formatterDOW = new SimpleDateFormat(DATE_FORMAT_DOW, Locale
            .getDefault());

    private final SimpleDateFormat formatterDOWTime = new SimpleDateFormat(DATE_FORMAT_DOW_TIME,
            Locale.getDefault());

    private List<ReservationCellInfo> reservationList;
    private ReservationArrayAdapter listAdapter;

    /**
     * Parallel to daysOfWeekArray: entry i says whether weekday name i is selected, and the two
     * arrays must always have the same length.
     */
    private boolean[] daysOfWeekSelectionArray;
    private String[] daysOfWeekArray;

    /**
     * Kept as the text picked in the wheel; getRecurringDates parses it with Integer.valueOf, so
     * it must be a whole number.
     */
    private String everyAmountValue;
    /**
     * Compared with the class_signup_weeks string; any other value is treated as months.
     */
    private String everyKindValue;

    /**
     * Both dates are compared at day level; only their calendar day matters, because
     * getRecurringDates replaces their time of day with the class times.
     */
    private Date startDate;
    private Date endDate;
    /**
     * The two date dialogs are rebuilt on each open, while the interval and weekday dialogs are
     * cached and reused.
     */
    private DialogFragment startDateDialog;
    private DialogFragment endDateDialog;
    private DialogFragment everyMonthWeekDialog;
    private DialogFragment daysOfWeekDialog;

    /**
     * Tells the shared date listener whether the last opened picker was for the start or the end
     * date; it is set when that dialog is built.
     */
    private int datePickerIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast of the serialized argument; a missing or wrongly typed value fails here, before any
        // view exists.
        mClassData = (ClassData) getArguments().getSerializable(
                ScheduleClassSignupFragment.ARG_CLASS);

        dialogHelper = new DialogHelper(getActivity());
        mCredentialsManager = getFMAApplication().getCredentialsManager();

        // The same fragment is passed twice; its validation callbacks receive the result of
        // fetchClient.
        mClientViewDomain = new ClientViewDomain(mCredentialsManager, this, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_schedule_class_signup, container, false);
        classHeader = new ClassHeaderWithStaffHelper(this, v);


        View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // The background takes the class detail colour at 80% alpha so that content behind it
        // shows through.
        classDetailBackground.setBackgroundDrawable(new ColorDrawable(ColorHelper.adjustAlpha(
                getResources().getColor(R.color.classDetailTextBackground), 0.8f)));

        classRecurringReservationButton = (Button) v.findViewById(R.id.class_reservation_recurring);
        recurringReservationListView = (ListView) v.findViewById(R.id.class_reservation_list);

        // Start and end are both set to the class start, so the first count is one booking: the
        // class itself. For example, with a class running 18:00 to 19:00 and its own weekday
        // selected, only that day fits the range.
        startDate = new Date(mClassData.getStartDateTime().getTime());
        endDate = new Date(mClassData.getStartDateTime().getTime());

        // Must run after both dates are set, because the row texts for start and end are formatted
        // from them.
        updateRecurringReservationInfo();

        selectedClasses = new ArrayList<ClassData>();
        // The shown class is the first entry, so the list is never empty before a booking request.
        selectedClasses.add(mClassData);

        classRecurringReservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up through the client fetch and the later requests;
                // each end of the flow hides it.
                dialogHelper.showModalProgressDialog();
                mClientViewDomain.fetchClient(mCredentialsManager.getClientId());
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(classRecurringReservationButton,
                getResources().getColor(R.color.successAction));

        // Fills the header with the class, the gym settings and the waitlist flag.
        updateClassData();

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The schedule is fetched on each resume, and onPause cancels it, so returning to the
        // screen always requests it again.
        asyncGetClassSchedule();
    }


    /**
     * Builds the five rows from R.array.reservation_items, with text derived from the current
     * defaults. The rest of the class uses rows 0 to 4 by position, so that array must have at
     * least five entries, and rows past 4 show "Error".
     */
    private void updateRecurringReservationInfo() {
        Resources res = getResources();

        String[] everyTypeItems = res.getStringArray(R.array.every_types);
        String[] everyAmountItems = res.getStringArray(R.array.every_amount);

        // Until the schedule response arrives, the only weekday offered is the class's own,
        // already selected.
        daysOfWeekArray = new String[1];
        daysOfWeekArray[0] = formatterDOW.format(mClassData.getStartDateTime());

        daysOfWeekSelectionArray = new boolean[1];
        daysOfWeekSelectionArray[0] = true;

        // Setting up default selected values
        everyAmountValue = everyAmountItems[0];
        everyKindValue = everyTypeItems[0];

        reservationList = new ArrayList<ReservationCellInfo>();

        String[] reservationItems = getResources().getStringArray(R.array.reservation_items);
        for (int i = 0; i < reservationItems.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            info.setTitle(reservationItems[i]);

            String text;
            switch (i)
            {
                case 0:
                    // Row 0 starts with the first amount and first kind, the same values stored as
                    // the defaults above.
                    text = getString(R.string.reservation_weeks_row, everyAmountItems[0], everyTypeItems[0]);
                    break;

                case 1:
                    text = daysOfWeekArray[0];
                    break;

                case 2:
                    text = String.format("(%s)", formatterDOWTime.format(startDate));
                    break;

                case 3:
                    text = String.format("(%s)", formatterDOWTime.format(endDate));
                    break;

                case 4:
                    // Matches the single booking that the equal start and end dates give at first.
                    text = "1";
                    break;

                default:
                    text = "Error";
                    break;
            }

            info.setText(text);
            reservationList.add(info);
        }

        listAdapter = new ReservationArrayAdapter(getActivity(), reservationList);
        recurringReservationListView.setAdapter(listAdapter);
        // Set after the adapter so that clicks reach onItemClick with the row position.
        recurringReservationListView.setOnItemClickListener(this);
    }


    private void updateClassData()
    {
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo()
                .getSettings();
        LocationMBOSettings mboSettings = CredentialsManager.getInstance(getActivity())
                .getMBOSettings();
        // The waitlist flag comes from the MBO settings and falls back to false when there are
        // none.
        boolean showWaitlist = mboSettings != null ? mboSettings.getSubsInRed() : false;

        classHeader.setupWithClassData(mClassData, settings, showWaitlist);
    }


    /**
     * Returns the dialog for a row position, or null for any other position, including the count
     * row, so nothing opens. The interval and weekday dialogs are built once and cached; the
     * weekday one is dropped when the schedule changes the list of days.
     */
    protected DialogFragment getDialogFragment(int which) {
        DialogFragment result;
        switch (which) {
            case EVERY_DIALOG_ID:
                // The cached wheel dialog keeps its last position, since only its listener updates
                // the stored values.
                if (everyMonthWeekDialog == null) {
                    everyMonthWeekDialog = EveryMonthWeekWheelDialogFragment
                            .newInstance(
                                    R.string.class_signup_make_this_reservation_every,
                                    everyMonthWeekValueChangeListener);
                }
                result = everyMonthWeekDialog;
                break;

            case DAYS_OF_WEEK_DIALOG_ID:
                if (daysOfWeekDialog == null) {
                    // The dialog receives the current arrays; if they are replaced later, the
                    // cache must be cleared or it would show the old days.
                    daysOfWeekDialog = MultipleStringItemsFragmentDialog.newInstance(
                            R.string.class_signup_select_day, daysOfWeekArray,
                            daysOfWeekSelectionArray, daysOfWeekDialogListener);
                }
                result = daysOfWeekDialog;
                break;

            case STARTDATE_DIALOG_ID:
                // custom building of view for Date dialog
                Calendar cal = new GregorianCalendar();
                // The picker opens on the current start date. Calendar months are zero-based, and
                // the listener receives the same convention back.
                cal.setTime(startDate);
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                int mDay = cal.get(Calendar.DAY_OF_MONTH);

                startDateDialog = CalendarFragmentDialog
                        .newInstance(mDateSetListener, mYear, mMonth, mDay);

                // Recorded so that the shared mDateSetListener knows which field this picker
                // edits.
                datePickerIndex = STARTDATE_DIALOG_ID;

                result = startDateDialog;
                break;

            case ENDDATE_DIALOG_ID:
                Calendar cal2 = new GregorianCalendar();
                // Same as the start picker, but it opens on the current end date.
                cal2.setTime(endDate);
                int mYear2 = cal2.get(Calendar.YEAR);
                int mMonth2 = cal2.get(Calendar.MONTH);
                int mDay2 = cal2.get(Calendar.DAY_OF_MONTH);
                endDateDialog = CalendarFragmentDialog.newInstance(mDateSetListener, mYear2, mMonth2, mDay2);
                datePickerIndex = ENDDATE_DIALOG_ID;

                result = endDateDialog;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }


    /**
     * A single listener for both date pickers; datePickerIndex decides the field, and any other
     * value leaves both dates unchanged.
     */
    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(CalendarView view, int year, int monthOfYear,
                                  int dayOfMonth) {
            if (datePickerIndex == STARTDATE_DIALOG_ID) {
                changeStartDate(dayOfMonth, monthOfYear, year);
            } else if (datePickerIndex == ENDDATE_DIALOG_ID) {
                changeEndDate(dayOfMonth, monthOfYear, year);
            }
        }

    };


    /**
     * The picked date is at 00:00 local time and is compared with the class's day.
     */
    private void changeStartDate(int dayOfMonth, int monthOfYear, int year) {
        // Check Date
        Calendar selectedDateCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        // The day is built with the default time zone at midnight, so it compares directly with
        // getClassDay.
        Date selectedDate = selectedDateCalendar.getTime();

        // A day before the class day is rejected and the start stays unchanged. Picking the
        // class's own day gives an equal midnight, so it is accepted.
        if (selectedDate.compareTo(getClassDay()) < 0) {
            ApplicationException e = new ApplicationException(getString(R.string.class_signup_date_start_before_class));
            dialogHelper.showErrorDialog(e);

        } else {
            startDate = selectedDate;
            // If the new start is after the current end, the end is moved to the same day, so that
            // the range is never inverted.
            if (startDate.after(endDate)) {
                changeEndDate(dayOfMonth, monthOfYear, year);

            }

            String text = String.format("(%s)", formatterDOWTime.format(startDate));
            // Row 2 is the start date row; the count is recomputed before the adapter refreshes.
            ReservationCellInfo info = reservationList.get(2);
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * @return the class's day at 00:00 local time, as a picked date is
     */
    private Date getClassDay() {
        Calendar classDay = Calendar.getInstance();
        classDay.setTime(mClassData.getStartDateTime());
        // Rebuilding from year, month and day drops the time; a class at 18:30 yields midnight of
        // the same day.
        return new GregorianCalendar(classDay.get(Calendar.YEAR), classDay.get(Calendar.MONTH),
                classDay.get(Calendar.DAY_OF_MONTH)).getTime();
    }


    /**
     * Applies a picked end day: it is checked only against the class day, stored, shown in row 3,
     * and then the count is updated.
     */
    private void changeEndDate(int dayOfMonth, int monthOfYear, int year) {
        Calendar endDateTimeCalendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        Date selectedDate = endDateTimeCalendar.getTime();

        // An end day before the class day is rejected with an error and the previous end is kept.
        if (selectedDate.compareTo(getClassDay()) < 0) {
            ApplicationException e = new ApplicationException(getString(R.string.class_signup_date_end_before_start));
            dialogHelper.showErrorDialog(e);
        } else {
            // The end is not checked against the start here; getRecurringDates then yields no
            // dates for an end before the start.
            endDate = selectedDate;

            String text = String.format("(%s)", formatterDOWTime.format(endDate));
            ReservationCellInfo info = reservationList.get(3);
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Runs when the interval wheel changes; it stores the amount and the kind, rewrites row 0 and
     * recounts.
     */
    private EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueWheelChangedListener everyMonthWeekValueChangeListener = new EveryMonthWeekWheelDialogFragment.OnEveryMonthWeekValueWheelChangedListener() {

        @Override
        public void onSingleValueChanged(WheelView wheel, String kind,
                                             String value) {

            everyAmountValue = value;
            everyKindValue = kind;
            String text = getString(R.string.reservation_weeks_row, everyAmountValue, everyKindValue);

            ReservationCellInfo info = reservationList.get(0);
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Recomputes the full date list only for its size, and writes it to row 4; callers still need
     * notifyDataSetChanged to show it.
     */
    private void updateAmountOfReservations() {

        List<Date> selectedDates = getRecurringDates();
        ReservationCellInfo info = reservationList.get(4);

        info.setText("" + selectedDates.size());

    }


    @Override
    public void onPause() {
        super.onPause();

        // All three requests are cancelled and their fields cleared, so that no callback runs
        // against a paused fragment; onResume starts only the schedule request again.
        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
            asyncAddClientsToClassesRequest = null;
        }

        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
            asyncGetClassesRequest = null;
        }

        if (asyncGetClassScheduleRequest != null) {
            asyncGetClassScheduleRequest.cancel();
            asyncGetClassScheduleRequest = null;
        }
    }


    protected void signUpToRecurringClass(Integer classID, Integer classDescriptionID)
    {
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
        // The range sent is the chosen start and end dates. The progress dialog stays up until the
        // GetClasses or AddClientsToClasses callbacks hide it.
        asyncGetClassesWithDescriptionId(getFMAApplication().getCredentialsManager(), startDate, endDate, classDescriptionID);
    }


    /**
     * This method assumes we are using the clientID of the currently logged in user
     * (got from CredentialsManager)
     */
    protected void asyncAddClientsToClasses(CredentialsManager credentialsManager, Integer[] classIDs)
    {
        // The email preference defaults to true when it has never been set.
        boolean sendEmailConfirmation = false;

        // check the email confirmation checkbox setting
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(prefCalendarReminder, true);

        if (sendEmailPreference) {
            sendEmailConfirmation = true;
        }

        try {
            asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest(
                    "AddClientToClass", credentialsManager, credentialsManager.getClientId(),
                    classIDs, sendEmailConfirmation);
            // The listener gets the same client id and class ids for analytics; isWaitList is
            // always false on this path.
            asyncAddClientsToClassesRequest.execute(createAddClientsToClassListener(credentialsManager.getClientId(), classIDs, false));

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from building the request is treated as a missing client
            // id; the progress dialog is hidden so the screen does not stay blocked.
            Log.e(TAG, "ClientID NULL", e);
            dialogHelper.hideModalProgressDialog();
            ApplicationException exception = new ApplicationException(getString(R.string.dialog_error_client_id_null));
            dialogHelper.showErrorDialog(exception);
        }
    }

    /**
     * Creates the listener for the add clients to classes request
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToClassesResponse> createAddClientsToClassListener(
            final String clientId,
            final Integer[] classIds,
            final boolean isWaitList)
    {
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToClassesResponse>() {

            @Override
            public void onServerRequestTaskComplete(AddClientsToClassesResponse response, String taskTag) {
                Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                // The geofence broadcast is sent on every completed response, whether it reports
                // success or not.
                getActivity().sendBroadcast(registerGeofence);

                dialogHelper.hideModalProgressDialog();

                // Flurry Analytics
                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                // The analytics map from the application is filled in place and sent with the
                // event once the summary dialog is shown.
                parameters.put("clientID", clientId);
                parameters.put("classIDs", TextUtils.join(",", classIds));
                parameters.put("isWaitList", String.valueOf(isWaitList));
                parameters.put("API response Status", response.getStatus());

                // Get all the classes the user scheduled
                final ArrayList<ClassData> classes = new ArrayList<ClassData>(response.getClasses());

                if (response.isSuccess()) {
                    // Since we might have signed up for more than one class pick the closest class date
                    Collections.sort(classes, GetClassesResponse.getClassDataComparatorByDate());
                    ClassData classData = classes.get(0);

                    // Updating Class Info
                    mClassData.setIsEnrolled(true);
                    Visit classVisit = new Visit();
                    classVisit.setClassID(classData.getId());
                    classVisit.setClient(classData.getClients().get(0));
                    classVisit.setName(mClassData.getClassDescription().getName());
                    classVisit.setStartDateTime(classData.getStartDateTime());
                    classVisit.setEndDateTime(classData.getEndDateTime());

                    // Syncing visits
                    List<Visit> visits = new ArrayList<Visit>();
                    visits.add(classVisit);
                    mClassData.setVisits(visits);

                    // The booked count is only increased by one when the class has capacity data.
                    if (mClassData.hasCapacityInfo()) {
                        mClassData.setTotalBooked(mClassData.getTotalBooked() + 1);
                    }

                } else {
                    // Error adding to class/waitlisting
                    parameters.put("ErrorMessage", response.getMergedErrorMessages());
                }

                // Launches the summary dialog now
                DialogFragment df = RecurringClassesFragmentDialog.newInstance(R.string.booking_summary, classes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface d, int which) {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ArrayList<ClassData> filteredClasses = new ArrayList<ClassData>();

                                        // Do not add errors to calendar
                                        for (ClassData classData : classes) {
                                            // A class with any merged message is left out, so that
                                            // classes which failed to book are never added to the
                                            // calendar.
                                            if (classData.getMergedMessages() == null
                                                    || classData.getMergedMessages().size() == 0) {
                                                filteredClasses.add(classData);
                                            }
                                        }

                                        CalendarHelper.addClassesToCalendar(
                                                getActivity(),
                                                filteredClasses,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((MainNavigationActivity) getActivity()).popFragmentStack();
                                                    }
                                                });
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE:

                                    {
                                        ((MainNavigationActivity) getActivity()).popFragmentStack();
                                        break;
                                    }

                                    default: {
                                        ((MainNavigationActivity) getActivity()).popFragmentStack();
                                        break;
                                    }
                                }

                            }
                        }, new EngageDialog.OnShareButtonClickListener() {
                            @Override
                            public void onShareButtonClick(DialogInterface dialog) {
                                // Sharing uses the shown class, not the booked list.
                                shareButtonClick();
                            }
                        });

                DialogHelper.showFragmentDialog(getActivity(), df);
                // Logged after the dialog is shown, with the parameters gathered above.
                FlurryAgent.logEvent("AddClientsToClasses", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // A transport failure hides the progress dialog and shows the generic connection
                // error; no state changes.
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }


    /**
     * Requests the schedule behind the shown class, using the class start and end as the range.
     * Any earlier request is cancelled first, so only one schedule callback can be pending.
     */
    protected void asyncGetClassSchedule() {
        if (asyncGetClassScheduleRequest != null) {
            asyncGetClassScheduleRequest.cancel();
            asyncGetClassScheduleRequest = null;
        }

        // Displays progress dialog
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);

        Integer classScheduleID = mClassData.getClassScheduleId();
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        asyncGetClassScheduleRequest = new AsyncGetClassScheduleRequest("GetClassScheduleRequest",
                credentialsManager, classScheduleID, mClassData.getStartDateTime(),
                mClassData.getEndDateTime());

        asyncGetClassScheduleRequest.execute(getAsyncGetClassScheduleRequest());
    }

    /**
     * The listener rebuilds the weekday names and their selection from the schedule. It keeps the
     * previous arrays when the names are the same, and otherwise refreshes the weekday row and the
     * count.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClassScheduleResponse> getAsyncGetClassScheduleRequest() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClassScheduleResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClassScheduleResponse response, String taskTag) {

                dialogHelper.hideModalProgressDialog();

                List<String> availableDates = new ArrayList<String>();
                // The previous arrays are kept so that an unchanged schedule does not reset the
                // user's selection.
                String[] previousDays = daysOfWeekArray;
                boolean[] previousSelection = daysOfWeekSelectionArray;
                daysOfWeekArray = new String[] {};

                daysOfWeekSelectionArray = new boolean[daysOfWeekArray.length];

                daysOfWeekArray = new String[] {};
                // A failed response or a missing schedule leaves both arrays empty, and the
                // comparison below then clears the weekday row; the count drops to 0, because no
                // days are selected.
                if (response.isSuccess()) {
                    if (response.getClassSchedule() != null) {
                        DateFormat dateFormatter = DateFormat.getDateInstance(
                                DateFormat.LONG, Locale.getDefault());

                        ClassSchedule classSchedule = response.getClassSchedule();
                        Map<String,Integer> daysOfWeekMap;
                        Set<String> daysOfWeek;

                        // Keys are the weekday names offered in the dialog; values are compared
                        // with Calendar.DAY_OF_WEEK below.
                        daysOfWeekMap = classSchedule.getDaysOfWeekString();
                        daysOfWeek = daysOfWeekMap.keySet();
                        daysOfWeekArray = new String[daysOfWeek.size()];
                        daysOfWeekSelectionArray = new boolean[daysOfWeekArray.length];
                        // The size is taken from the key set, so toArray fills the presized array
                        // rather than allocating a new one.
                        daysOfWeekArray = daysOfWeek.toArray(daysOfWeekArray);

                        // Selecting the class days also
                        for (int i = 0; i < daysOfWeekArray.length; i++) {
                            // Convert date to days of the week to set the array of selected days of week
                            String dayOfWeek = String.format("%ta",mClassData.getStartDateTime());
                            // Only the weekday of the class itself starts selected, matched
                            // against the key case-insensitively.
                            if (dayOfWeek.equalsIgnoreCase(daysOfWeekArray[i])){
                                daysOfWeekSelectionArray[i] = true;
                            }
                        }

                        // Try to find combinations of available dates
                        // Prevents calculations over old dates
                        Date startDate = classSchedule.getStartDate();
                        Date endDate = classSchedule.getEndDate();
                        // A schedule start or end in the past is moved to now, so the scan below
                        // covers only today onward.
                        if (startDate.compareTo(Calendar.getInstance().getTime())<0)
                            startDate = Calendar.getInstance().getTime();
                        if (endDate.compareTo(Calendar.getInstance().getTime())<0)
                            endDate = Calendar.getInstance().getTime();

                        // Iterate through the dates and get the list of available dates
                        Date nextDate = startDate;
                        Calendar nextDateCalendar;

                        // Steps one day at a time from start to end, inclusive, and keeps the days
                        // whose weekday is one the schedule runs on.
                        while (nextDate.compareTo(endDate)<= 0)
                        {
                            // keep aside to increase by one
                            nextDateCalendar = Calendar.getInstance();
                            nextDateCalendar.setTime(nextDate);

                            // Is this date on a day of the week that is available for the class?
                            if (daysOfWeekMap.containsValue(nextDateCalendar.get(Calendar.DAY_OF_WEEK))) {
                                // Day of the week is supported. add to list of dates
                                availableDates.add(dateFormatter.format(nextDate));
                            }

                            nextDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            nextDate = nextDateCalendar.getTime();
                        }

                        response.getClassSchedule().getDayFriday();
                    }
                    // TODO: populate available dates
                }

                // Arrays.equals compares the names in order, so the same days in another order
                // count as a change.
                if (Arrays.equals(previousDays, daysOfWeekArray)) {
                    // Same days as before, so the earlier choice and the cached dialog stay valid.
                    daysOfWeekArray = previousDays;
                    daysOfWeekSelectionArray = previousSelection;
                } else {
                    // The cached weekday dialog holds the old arrays, so it is dropped and rebuilt
                    // on next open.
                    daysOfWeekDialog = null;
                    List<String> selectedDays = new ArrayList<String>();
                    for (int i = 0; i < daysOfWeekArray.length; i++) {
                        if (daysOfWeekSelectionArray[i]) {
                            selectedDays.add(daysOfWeekArray[i]);
                        }
                    }
                    // Row 1 lists the selected names joined by " - ", which gives an empty text
                    // when none is selected.
                    reservationList.get(1).setText(StringUtil.join(
                            selectedDays.toArray(new String[selectedDays.size()]), " - "));
                    updateAmountOfReservations();
                    listAdapter.notifyDataSetChanged();
                }

            }

            // On error the progress dialog is hidden and a connection error is shown; the weekday
            // arrays stay as they were.
            @Override
            public void onServerRequestTaskError(Exception e, String taskTag) {
                asyncGetClassesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }

        };

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row position is used directly as the dialog id.
        DialogFragment df = getDialogFragment(position);
        if (null != df) {
            DialogHelper.showFragmentDialog(getActivity(), df);
        }

    }


    /**
     * Requests all classes of one description between the two dates. A running GetClasses request
     * is cancelled first, so a second tap cannot produce two booking passes.
     */
    protected void asyncGetClassesWithDescriptionId(CredentialsManager credentialsManager,
                                                    Date startDateTime, Date endDateTime, Integer classDescriptionID) {
        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
            asyncGetClassesRequest = null;
        }

        asyncGetClassesRequest = new AsyncGetClassesRequest("GetClasses", credentialsManager,
                startDateTime, endDateTime, classDescriptionID);
        asyncGetClassesRequest.execute(createAysncGetClassesListener());
    }


    /**
     * The listener keeps the returned classes whose start matches a recurring date, sorts them by
     * date and books them all in one request. If none match, it shows an error instead.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse> createAysncGetClassesListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse>() {

            @Override
            public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {

                // Get the classes on date range...
                asyncGetClassesRequest = null;
                List<ClassData> classes = response.getClasses();
                // Filter the given classes based on the selected combinations of dates
                List<ClassData> filteredClasses = new ArrayList<ClassData>();
                // Dates are recomputed from the current selections at response time, so they match
                // what the count row shows.
                List<Date> selectedDates = getRecurringDates();

                if (classes.size() > 0) {
                    for (ClassData classData : classes) {
                        // Filter those classes based on the selectedDates;
                        if (isClassDataInSelectedRecurrentPeriod(classData, selectedDates)) {

                            filteredClasses.add(classData);

                        }
                    }

                }

                // Prepare the ids for the classes we want to register
                Collections.sort(filteredClasses, GetClassesResponse.getClassDataComparatorByDate());
                int size = filteredClasses.size();
                // The ids follow the sorted order, earliest first.
                Integer[] classesId = new Integer[size];
                for (int i = 0; i < size; i++) {
                    classesId[i] = filteredClasses.get(i).getId();
                }

                if (size > 0) {
                    // The filtered list replaces the default single class, and the progress dialog
                    // stays up for the booking request.
                    selectedClasses = filteredClasses;
                    asyncAddClientsToClasses(getFMAApplication().getCredentialsManager(), classesId);
                    // now on add classes respond successfully will update adapter and show dialog
                } else {
                    // With no match, nothing is booked; the progress dialog is hidden before the
                    // error so the error can be seen.
                    ApplicationException e = new ApplicationException(getString(R.string.dialog_no_classes_detected));
                    dialogHelper.hideModalProgressDialog();
                    dialogHelper.showErrorDialog(e);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncGetClassesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };

    }


    //METHODS TO BE ABLE TO CALCULATE RECURRING CLASSES DATES FROM WHEEL SELECTIONS
    public boolean isClassDataInSelectedRecurrentPeriod(ClassData pClassData, List<Date> selectedDates)
    {
        Date pClassTime = pClassData.getStartDateTime();

        Calendar pClassCalendar = new GregorianCalendar();
        pClassCalendar.setTime(pClassTime);
        pClassCalendar.set(Calendar.SECOND, 0);
        pClassCalendar.set(Calendar.MILLISECOND, 0);

        boolean isInSelectedDates = false;
        for (Date date : selectedDates) {
            // The loop stops at the first equal date; an empty list returns false.
            isInSelectedDates |= (pClassCalendar.getTime().equals(date));
            if (isInSelectedDates)
                break;
        }

        return isInSelectedDates;
    }


    /**
     * Advances c one day at a time until its abbreviated weekday name equals nextDayofWeek,
     * ignoring case. If c already falls on that day it is left as is; the time of day is kept.
     */
    private void moveCalendarUntilNextDayOfWeek(Calendar c, String nextDayofWeek){

        while (true){
            String dayOfWeek = String.format("%ta", c.getTime());
            if (dayOfWeek.equalsIgnoreCase(nextDayofWeek)){
                // found it
                break;
            }
            c.add(Calendar.DATE, 1);
        }
    }


    /**
     * Builds the booking dates for every selected weekday, from the start date up to the end date.
     * Each date carries the class start time, and the end bound takes the class end time. Example:
     * a class at 18:30 to 19:30, start on a Monday, end two Mondays later, every 1 week, "Mon"
     * selected gives three dates: start, +1 week and +2 weeks, each at 18:30.
     */
    private List<Date> getRecurringDates() {

        List<Date> recurringDates = new ArrayList<Date>();

        Calendar startDateCalendar = new GregorianCalendar();
        Calendar startTimeCalendar = new GregorianCalendar();
        Calendar endDateTimeCalendar = new GregorianCalendar();

        Calendar endTimeCalendar = new GregorianCalendar();
        endTimeCalendar.setTime(mClassData.getEndDateTime());

        endDateTimeCalendar.setTime(endDate);
        // The end day takes the class end time, so a class that starts on the last day is still
        // inside the range.
        endDateTimeCalendar.set(Calendar.HOUR_OF_DAY, endTimeCalendar.get(Calendar.HOUR_OF_DAY));
        endDateTimeCalendar.set(Calendar.MINUTE, endTimeCalendar.get(Calendar.MINUTE));
        endDateTimeCalendar.set(Calendar.SECOND, 0);
        endDateTimeCalendar.set(Calendar.MILLISECOND, 0);

        startTimeCalendar.setTime(mClassData.getStartDateTime());

        // Parsed on each call; a value that is not a whole number throws NumberFormatException
        // here.
        Integer every = Integer.valueOf(everyAmountValue);
        String weeks = getString(R.string.class_signup_weeks);

        // Prepare list of days of week selected
        String[] tempSelection = new String[daysOfWeekArray.length];
        int j = 0;
        for (int i = 0; i < daysOfWeekArray.length; i++) {
            if (daysOfWeekSelectionArray[i]){
                tempSelection[j] = daysOfWeekArray[i];
                j++;
            }
        }

        String[] selectedDaysArray = new String[j];
        for (int i = 0; i < selectedDaysArray.length; i++)
            selectedDaysArray[i] = tempSelection[i];


        // for selected every period
        for (String dayOfWeek : selectedDaysArray) {

            // Each weekday starts again from the start date, so dates for different weekdays are
            // appended one weekday after another, not merged in date order.
            startDateCalendar.setTime(startDate);

            // ensures the time of the date is the same as the class
            startDateCalendar.set(Calendar.HOUR_OF_DAY, startTimeCalendar.get(Calendar.HOUR_OF_DAY));
            startDateCalendar.set(Calendar.MINUTE, startTimeCalendar.get(Calendar.MINUTE));
            startDateCalendar.set(Calendar.SECOND, 0);
            startDateCalendar.set(Calendar.MILLISECOND, 0);

            // The first occurrence is the start day itself if it falls on that weekday, otherwise
            // the next matching day.
            moveCalendarUntilNextDayOfWeek(startDateCalendar, dayOfWeek);

            while (startDateCalendar.compareTo(endDateTimeCalendar) <= 0) {
                recurringDates.add(startDateCalendar.getTime());

                if ((weeks != null) && weeks.equals(everyKindValue)) {
                    // Weeks advance by the amount; for example, every 2 weeks steps 14 days.
                    startDateCalendar.add(Calendar.WEEK_OF_YEAR, every);
                } else {
                    // every month
                    startDateCalendar.add(Calendar.WEEK_OF_YEAR, (4 * every));
                }
            }
        }

        return recurringDates;
    }

    /**
     * Applies the weekday dialog: the returned flags become the selection array, and the checked
     * names form row 1. The flags must line up index by index with daysOfWeekArray, because
     * getRecurringDates reads them against it.
     */
    private MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener daysOfWeekDialogListener = new MultipleStringItemsFragmentDialog.OnMultipleStringItemsFragmentDialogListener() {

        @Override
        public void onPositiveClickFragmentDialog(String[] items,
                                                  boolean[] selectedLabels) {

            String[] tempSelection = new String[items.length];

            int j = 0;
            for (int i = 0; i < items.length; i++) {
                if (selectedLabels[i]){
                    tempSelection[j] = items[i];
                    j++;
                }
            }

            String[] selectedDaysArray = new String[j];
            for (int i = 0; i < selectedDaysArray.length; i++)
                selectedDaysArray[i] = tempSelection[i];

            // The dialog's own boolean array is stored, not a copy.
            daysOfWeekSelectionArray = selectedLabels;
            String text = StringUtil.join(selectedDaysArray," - ");
            ReservationCellInfo info = reservationList.get(1);
            info.setText(text);
            updateAmountOfReservations();
            listAdapter.notifyDataSetChanged();
        }

    };


    /**
     * Nothing is needed at the start, since the button already showed the progress dialog.
     */
    @Override
    public void validationWillStart() {}


    @Override
    public void validationFinished(Client mboClient, Exception error)
    {
        if(error == null)
        {
            boolean isBillingInformationRequired = mCredentialsManager.isBillingInformationRequired();
            boolean isCreditCardOnFile = mCredentialsManager.isClientCreditCardOnFile();

            // Billing is blocked only when billing is required and no card is on file.
            if(isBillingInformationRequired && !isCreditCardOnFile)
            {
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showMissingBillingInformationDialog();
            }
            else
            {
                // The progress dialog is left up because signUpToRecurringClass starts the next
                // request.
                signUpToRecurringClass(mClassData.getId(), mClassData.getClassDescription().getId());
            }
        }
        else
        {
            dialogHelper.hideModalProgressDialog();
            dialogHelper.showConnectionErrorDialog();
        }
    }


    /**
     * Starts the share intent for the shown class from the summary dialog.
     */
    private void shareButtonClick(){
        getActivity().startActivity(ShareIntentHelper.createShareClassIntent(getActivity(), mCredentialsManager, mClassData));
    }

}
