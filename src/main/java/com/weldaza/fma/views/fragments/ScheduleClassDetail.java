/*
 * Shows one scheduled class and lets the signed-in client act on it: book it, book recurring
 * classes, join or leave its waitlist, cancel, check in, add it to the calendar, share it or open
 * the gym's live-edit page. The fragment takes the class from its arguments in onCreate, renders
 * it through updateClassData, and refreshes it on each onResume. Every action sends an
 * asynchronous server request whose listener updates the shared classData, re-renders, and often
 * starts a further refresh, so classData is the single state these callbacks share. Anonymous
 * users are first sent to login; onActivityResult then repeats the chosen action. onPause cancels
 * every pending request and clears its field.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.OnlineCapacityCheckResponse;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncOnlineCapacityCheckRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveClientFromClassRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveWaitlistRequest;
import com.weldaza.fma.server.api.xml.AsyncUpdateClientVisitsRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.ShareIntentHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.helpers.ClassHeaderWithStaffHelper;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements ClientViewDomainListener so that fetching the client before a booking reports back
 * through validationFinished.
 */
public class ScheduleClassDetail extends FMAFragment implements ClientViewDomain.ClientViewDomainListener {

    /**
     * Argument key for a class to display without booking it straight away.
     */
    public static final String ARGS_CLASS = "ScheduleClassDetail.ARGS_CLASS";

    /**
     * Argument key for a class to display and book at once; onCreate gives it priority over
     * ARGS_CLASS.
     */
    public static final String ARGS_CLASS_READY_FOR_BOOK = "ScheduleClassDetail.ARGS_CLASS_READY_FOR_BOOK";

    /**
     * Key under which onSaveInstanceState writes the current class data.
     */
    public static final String SAVED_INSTANCE_CLASSES = "ScheduleClassDetail.SAVED_INSTANCE_CLASSES";
    public static final String SAVED_INSTANCE_CLASS_INDEX = "ScheduleClassDetail.SAVED_INSTANCE_CLASS_INDEX";

    protected static final String TAG = ScheduleClassDetail.class.getSimpleName();

    /**
     * Request codes passed to the login activity; onActivityResult uses them to tell which action
     * to repeat once login succeeds.
     */
    private static final int LOGIN_CODE_SCHEDULE_CLASS_BOOK = 47802;
    private static final int LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT = 47803;
    private static final int LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE = 47804;
    protected DialogHelper dialogHelper;
    /**
     * Fetches the client record before a single booking; its result arrives in validationFinished.
     */
    private ClientViewDomain mClientViewDomain;
    private CredentialsManager credentialsManager;
    /**
     * The class on screen, shared by every callback; responses change it in place, and
     * updateClassData redraws the screen from it.
     */
    private ClassData classData;
    private ClassHeaderWithStaffHelper classHeader;
    private TextView classDescription;
    private Button classButton;
    /**
     * Each pending request is kept in a field so onPause can cancel it and a new request of the
     * same kind can replace it.
     */
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    private Button bookMultipleButton;
    private AsyncGetClassesRequest asyncGetClassesRequest;
    private AsyncRemoveClientFromClassRequest asyncRemoveClientFromClassRequest;
    private AsyncRemoveWaitlistRequest asyncRemoveWaitlistRequest;
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    /**
     * When true, the next onResume reloads the class from the server instead of only fetching the
     * client's visit, and asyncUpdateClassWithVisits reloads it even when the class is
     * NOT_BOOKABLE. It is set before leaving for login or live edit and when auto sign-up runs;
     * only onCreate resets it.
     */
    private boolean refreshClassVisits;

    /**
     * Set in onCreate when the class came in under ARGS_CLASS_READY_FOR_BOOK; onResume clears it
     * after starting the booking, so booking happens once.
     */
    private boolean autoSignUp = false;

    private AsyncGetClientScheduleRequest mAsyncGetClientScheduleRequest;
    private AsyncUpdateClientVisitsRequest mAsyncUpdateClientVisitsRequest;
    private AsyncOnlineCapacityCheckRequest mOnlineCapacityCheckRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the class from the arguments. When both keys are present, the ready-for-booking
        // class replaces the plain one.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.classData = (ClassData) args.getSerializable(ARGS_CLASS);

            autoSignUp = false;
            if (args.containsKey(ARGS_CLASS_READY_FOR_BOOK)) {
                this.classData = (ClassData) args.getSerializable(ARGS_CLASS_READY_FOR_BOOK);
                autoSignUp = true;
                // Removing the key from the arguments stops a re-created fragment from booking the
                // same class again.
                args.remove(ARGS_CLASS_READY_FOR_BOOK);
            }
        }

        dialogHelper = new DialogHelper(getActivity());

        refreshClassVisits = false;

        // Created before any click handler can call fetchClient, which onSignUpButtonClick and
        // onActivityResult depend on.
        mClientViewDomain = new ClientViewDomain(getFMAApplication().getCredentialsManager(), this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);

        // Keeps the views as fields because updateClassData, enableUIElements and
        // updateClassButton change them each time the class data changes.
        classButton = (Button) v.findViewById(R.id.class_button);
        bookMultipleButton = (Button) v.findViewById(R.id.book_multiple);
        classDescription = (TextView) v.findViewById(R.id.class_detail);
        classHeader = new ClassHeaderWithStaffHelper(this, v);

        FMAButtonHelper.setButtonBackgroundColor(classButton,
                getResources().getColor(R.color.successAction));

        FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton,
                getResources().getColor(R.color.neutralAction));

        // Semi-transparent background behind the class description
        View classDetailBackground = v.findViewById(R.id.classDetailBackground);
        // The description sits on its background color at 80 percent alpha, so the header behind
        // it shows through.
        classDetailBackground.setBackgroundDrawable(
                new ColorDrawable(ColorHelper.adjustAlpha(getResources().getColor(R.color.classDetailTextBackground), .8f)));

        // Setup the share button
        MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
        // Installs the share icon in the activity's action bar; onResume shows this custom view
        // and onPause hides it, so it appears only while this fragment is in front.
        activity.setActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButtonClick();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Reads the credentials manager again on every resume, because login may have changed the
        // user since the fragment was created.
        super.onResume();

        credentialsManager = getFMAApplication().getCredentialsManager();
        // Draws the screen from the data already held, so something is shown before any refresh
        // returns.
        updateClassData();
        MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
        activity.showActionBarCustomView();

        // Book right away when opened with a class that is ready for booking
        if (autoSignUp) {
            // Sets refreshClassVisits before booking; if the user is anonymous and is sent to
            // login, the next resume then reloads the class.
            refreshClassVisits = true;
            autoSignUp = false;
            onSignUpButtonClick();
        } else if (refreshClassVisits) {
            // Returning from login, live edit or other screens: reload the whole class, then its
            // visit.
            asyncUpdateClassWithVisits(classData);
        } else {
            // Normal open: only the reserved client's visit, or the capacity check, is fetched.
            fetchClientVisit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pending request is cancelled and its field cleared, so no listener acts on this
        // fragment after it has left the screen and a later action starts from a clean state.
        if (asyncRemoveClientFromClassRequest != null) {
            asyncRemoveClientFromClassRequest.cancel();
            asyncRemoveClientFromClassRequest = null;
        }
        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
            asyncAddClientsToClassesRequest = null;
        }
        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
            asyncGetClassesRequest = null;
        }
        if (asyncRemoveWaitlistRequest != null) {
            asyncRemoveWaitlistRequest.cancel();
            asyncRemoveWaitlistRequest = null;
        }
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
            asyncGetWaitlistEntriesRequest = null;
        }

        if (mAsyncGetClientScheduleRequest != null) {
            mAsyncGetClientScheduleRequest.cancel();
            mAsyncGetClientScheduleRequest = null;
        }

        if (mAsyncUpdateClientVisitsRequest != null) {
            mAsyncUpdateClientVisitsRequest.cancel();
            mAsyncUpdateClientVisitsRequest = null;
        }

        if (mOnlineCapacityCheckRequest != null) {
            mOnlineCapacityCheckRequest.cancel();
            mOnlineCapacityCheckRequest = null;
        }

        // Closes any progress dialog a cancelled request would otherwise have left open, since a
        // cancelled listener does not hide it.
        dialogHelper.hideModalProgressDialog();

        MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
        activity.hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current class under SAVED_INSTANCE_CLASSES.
        outState.putSerializable(SAVED_INSTANCE_CLASSES, classData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
        // Login happens in another activity; each result code repeats the action that required
        // login, but only if login succeeded. For any other result nothing happens, and
        // refreshClassVisits, already set, reloads the class on resume.
        switch (requestCode) {
            case LOGIN_CODE_SCHEDULE_CLASS_BOOK:
                if (resultCode == Activity.RESULT_OK) {
                    // Refreshes the navigation tabs, which may differ now that the user is logged
                    // in.
                    activity.updateMenuTabs();
                    // Try booking the class
                    onSignUpButtonClick();
                }
                break;
            case LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    activity.updateMenuTabs();

                    // Take user back to web browser page
                    GymLiveEdit liveEditData = credentialsManager.getGymInfo().getLiveEdit();
                    // Reads the live-edit data from the gym info again, since it was not kept
                    // across the login round trip.
                    onLiveEditButtonClick(liveEditData);
                }
                break;

            case LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE:
                if (resultCode == Activity.RESULT_OK) {
                    activity.updateMenuTabs();
                    onMultipleBookButtonClick();
                }
                break;
        }
    }

    /**
     * Rebuilds every visible part of the screen from classData and the gym settings: description
     * text, header, action buttons and enabled state. Every callback calls it after changing
     * classData.
     */
    private void updateClassData() {
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings mboSettings = CredentialsManager.getInstance(getActivity()).getMBOSettings();

        ClassDescription classDesc = classData.getClassDescription();
        // A null setting counts as false, so mobile sign-up is allowed only when the gym
        // explicitly enables it.
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());

        // Get the current class state
        ClassData.ClassRowState state = classData.getClassState(allowMobileSignup);

        boolean classCanceled = (state == ClassData.ClassRowState.CANCELED);
        // Without MBO settings the header shows substitutes normally.
        boolean isSubsInRed = (mboSettings != null) ? mboSettings.getSubsInRed() : false;

        // Class Description Text
        SpannableStringBuilder classDescriptionText = new SpannableStringBuilder();
        // Text order: canceled notice, then the studio name if the app serves more than one gym,
        // then a blank line, then the HTML description. For example, a canceled class at a
        // multi-gym app shows the notice line, the location line, an empty line, then the
        // description; a normal class at a single-gym app shows only the description.
        if (classCanceled) {
            classDescriptionText.append(getString(R.string.class_has_been_canceled)).append("\n");
        }
        Application app = getFMAApplication();
        if (!app.hasOneGym()) {
            String studioName = classData.getLocation().getName();
            classDescriptionText.append(getString(R.string.class_location, studioName)).append("\n");
        }
        // Adds the separating blank line only when a notice or location line came before it.
        if (classDescriptionText.length() > 0) {
            classDescriptionText.append("\n");
        }
        if (classDesc != null) {
            classDescriptionText.append(Html.fromHtml(classDesc.getDescription()));

            // Lets links inside the HTML description be tapped.
            classDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
        classDescription.setText(classDescriptionText);

        // Class Header
        classHeader.setupWithClassData(classData, settings, isSubsInRed);

        // The Call to action button
        updateClassButton(classData);

        // Everything stays enabled unless the class is canceled or not available.
        boolean enableUIElements = !(classCanceled || (state == ClassData.ClassRowState.NOT_AVAILABLE));
        enableUIElements(enableUIElements);
    }

    /**
     * Sets the header, description and both buttons to one enabled state; updateClassData calls it
     * last.
     */
    private void enableUIElements(boolean enable) {
        classHeader.setElementsEnabled(enable);
        classDescription.setEnabled(enable);

        classButton.setEnabled(enable);
        bookMultipleButton.setEnabled(enable);
    }

    /**
     * Each call starts by resetting visibility (main button shown, second button hidden), so
     * nothing from the previous state carries over. Then it picks the label, color and click
     * handler for the state that getClassState returns under the gym's mobile sign-up setting.
     */
    private void updateClassButton(final ClassData data) {
        classButton.setVisibility(View.VISIBLE);
        bookMultipleButton.setVisibility(View.GONE);

        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();

        final boolean isLiveEdit = settings.getEnableLiveEdit();
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());
        ClassData.ClassRowState state = data.getClassState(allowMobileSignup);
        switch (state) {
            // Client is on the waitlist: the button becomes a cancel-style "leave waitlist"
            // action.
            case WAITLISTED:
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton,
                        getResources().getColor(R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelWaitlist();
                    }
                });
                break;
            // Class is full but has a waitlist: the button asks to join it.
            case HAS_WAITLIST:
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton,
                        getResources().getColor(R.color.successAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToWaitList(data);
                    }
                });
                break;
            // Open class: a normal sign-up button, unless live edit is on.
            case AVAILABLE:
                classButton.setText(R.string.class_signup_button);
                FMAButtonHelper.setButtonBackgroundColor(classButton,
                        getResources().getColor(R.color.successAction));
                // With live edit on, the gym's own label and the live-edit page replace the
                // sign-up flow, and the recurring-booking button stays hidden.
                if (isLiveEdit) {
                    final GymLiveEdit liveEditData = credentialsManager.getGymInfo().getLiveEdit();
                    classButton.setText(liveEditData.getButtonName());
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLiveEditButtonClick(liveEditData);
                        }
                    });
                } else {
                    // Recurring reservations use the second button for booking several classes;
                    // without that setting it stays hidden.
                    if (settings.isRecurringReservations()) {
                        FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton,
                                getResources().getColor(R.color.neutralAction));
                        bookMultipleButton.setText(R.string.class_signup_book_recurring_classes);
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMultipleBookButtonClick();
                            }
                        });
                    }

                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSignUpButtonClick();
                        }
                    });
                }
                break;
            // INVISIBLE, rather than GONE, keeps the button's space in the layout.
            case FULL:
                classButton.setVisibility(View.INVISIBLE);
                break;
            // Client is booked: the main button cancels the booking, and the second button may
            // offer check-in.
            case RESERVED:
                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                FMAButtonHelper.setButtonBackgroundColor(classButton,
                        getResources().getColor(R.color.cancelAction));

                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelClass(data.getId());
                    }
                });

                // Show 'Check me in' button if GPS sign-in is enabled & within time allowed to check in
                // && user is not already visit.isSignedIn()
                // & class times are not TBD
                if (!classData.isClassTimeTBD()) {
                    // Default check-in window is 10 minutes before start; a non-null self check-in
                    // alarm setting replaces it.
                    int geofenceTimeAllowance = 10;

                    if (settings != null) {
                        Integer time = settings.getSelfCheckinAlarmMin();
                        if (time != null) {
                            geofenceTimeAllowance = time;
                        }
                    }

                    // Check if it is now within time window to allow user check-in click
                    Calendar calendar = Calendar.getInstance();
                    Calendar classCalendar = Calendar.getInstance();
                    classCalendar.setTime(classData.getStartDateTime());
                    // Despite its name, the value is the time until class start in milliseconds.
                    // With the default 10 minutes the allowance is 600000 ms: a class starting in
                    // 5 minutes gives 300000, which passes; one starting in 20 minutes gives
                    // 1200000, which fails; a class that has already started gives a negative
                    // difference and also passes.
                    long diffMinutes = (classCalendar.getTimeInMillis() - calendar.getTimeInMillis());
                    long allowanceInMilliseconds = geofenceTimeAllowance * 60 * 1000;
                    boolean selfCheckinTimeAllowance = (diffMinutes < allowanceInMilliseconds);

                    // Check-in needs GPS sign-in to be allowed by the gym and the class to be
                    // inside the time window.
                    if (!settings.getDisableGPSSignIn() && selfCheckinTimeAllowance) {
                        List<Visit> classVisits = classData.getVisits();
                        boolean isSignedIn = false;
                        // Only the first visit is checked; fetchClientVisit stores just the one
                        // visit that matches this class.
                        if (classVisits != null && !classVisits.isEmpty()) {
                            Visit visit = classVisits.get(0);
                            // The flag is true only when that visit reports getSignedIn() as
                            // FALSE, so the button appears for a visit not yet signed in. A null
                            // value, or an empty visit list, leaves it false and hides the button.
                            isSignedIn = Boolean.FALSE.equals(visit.getSignedIn());
                        }

                        if (isSignedIn) {
                            bookMultipleButton.setText(R.string.class_check_me_in_button);
                            FMAButtonHelper.setButtonBackgroundColor(bookMultipleButton,
                                    getResources().getColor(R.color.successAction));
                            bookMultipleButton.setVisibility(View.VISIBLE);
                            bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onCheckMeInButtonClick();
                                }
                            });
                        }
                    }
                }
                break;
            // Canceled, not available and any state without its own case hide the main button.
            // Java matches NOT_BOOKABLE to its own case even though it comes after default.
            case CANCELED:
            case NOT_AVAILABLE:
            default:
                classButton.setVisibility(View.INVISIBLE);
                break;
            // A class that cannot be booked can still be added to the calendar, unless the gym
            // turns that off; a null setting counts as not disabled.
            case NOT_BOOKABLE:
                // check if add to calendar button is disabled
                boolean isAddToCalendarDisabled = (settings.getDisableAddToCalendar() != null && settings
                        .getDisableAddToCalendar());
                if (!isAddToCalendarDisabled) {

                    classButton.setText(R.string.class_add_to_calendar);
                    classButton.setVisibility(View.VISIBLE);

                    FMAButtonHelper.setButtonBackgroundColor(classButton,
                            getResources().getColor(R.color.successAction));

                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddClassToCalendarClick(data);
                        }
                    });
                } else {
                    // GONE removes the button's space, unlike the INVISIBLE used for full or
                    // canceled classes.
                    classButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Opens the gym's live-edit page for this class, first sending anonymous users to login;
     * onActivityResult calls this again after a successful login. refreshClassVisits is set first
     * so that, coming back from either screen, onResume reloads the class.
     */
    protected void onLiveEditButtonClick(GymLiveEdit liveEditData) {
        refreshClassVisits = true;

        if (credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_SCHEDULE_CLASS_LIVE_EDIT);
        } else {
            ((MainNavigationActivity) getActivity()).addFragmentToStack(LiveEditBrowserFragment
                    .getFragment(liveEditData,
                            classData.getId(),
                            classData.getClassScheduleId(),
                            credentialsManager.getClientId()));
        }
    }

    /**
     * Puts the one class into a list because the calendar helper works on lists. After the
     * calendar dialog is answered, this fragment is popped off the stack.
     */
    protected void onAddClassToCalendarClick(final ClassData currentClass) {
        final List<ClassData> selectedClasses = new ArrayList<ClassData>();
        selectedClasses.add(currentClass);

        // Call Calendar Helper for adding single class
        CalendarHelper.addClassesToCalendar(getActivity(), selectedClasses, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainNavigationActivity) getActivity()).popFragmentStack();
            }
        });
    }

    /**
     * Starts a single booking. Anonymous users go to login, and onActivityResult calls this again.
     * Otherwise the progress dialog opens and stays open through fetchClient; validationFinished
     * and the booking listener close it.
     */
    protected void onSignUpButtonClick() {
        if (credentialsManager.isAnonymousUser()) {
            refreshClassVisits = true;
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_SCHEDULE_CLASS_BOOK);
        } else {
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
            mClientViewDomain.fetchClient(credentialsManager.getClientId());
        }
    }

    /**
     * Opens the recurring-booking screen for this class, after login if the user is anonymous.
     */
    protected void onMultipleBookButtonClick() {
        if (credentialsManager.isAnonymousUser()) {
            refreshClassVisits = true;
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_SCHEDULE_CLASS_BOOK_MULTIPLE);
        } else {
            Fragment multiClassBookFragment = NavigationActivityHelper.getScheduleClassSignupFragment(getActivity(), classData);
            ((MainNavigationActivity) getActivity()).addFragmentToStack(multiClassBookFragment);
        }
    }

    /**
     * Opens the buy-services screen. When there is an unpaid class, the bundle carries it and
     * whether the booking was a waitlist join; with null the bundle stays empty.
     */
    private void goToBuyServices(ClassData unpaidClasses, boolean isWaitlist) {
        Bundle arg = new Bundle();
        if (unpaidClasses != null) {
            arg.putBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST", isWaitlist);
            arg.putSerializable("BuyServicesFragment.ARG_CLASS", unpaidClasses);
        }
        Fragment buyServices = NavigationActivityHelper.getBuyServicesFragment(arg,
                getFMAApplication().isWebPaymentsEnabledForSelectedGym());

        ((MainNavigationActivity) getActivity()).addFragmentToStack(buyServices);
    }

    /**
     * Asks for confirmation before leaving the waitlist; only the positive button sends the
     * request, with the ID of the class's waitlist entry.
     */
    protected void cancelWaitlist() {
        final String message = getString(R.string.class_remove_waitlist_warning_msg,
                classData.getClassDescription().getName());
        final String title = getString(R.string.dialog_attention_title);

        // Show alert dialog with option yes or no
        dialogHelper.showAlertYesNoDialog(title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Long waitlistID = classData.getWaitlistEntry().getID();
                                asyncRemoveWaitlistRequest(waitlistID);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the waitlist removal with the entry ID as a string; the class and client IDs only feed
     * the analytics event. The progress dialog opens after the request starts and the listener
     * closes it.
     */
    protected void asyncRemoveWaitlistRequest(final Long waitlistID) {
        final Integer classId = classData.getId();
        final String clientID = credentialsManager.getClientId();

        asyncRemoveWaitlistRequest = new AsyncRemoveWaitlistRequest("RemoveWaitlistRequest",
                credentialsManager, String.valueOf(waitlistID));
        asyncRemoveWaitlistRequest.execute(createRemoveWaitlistRequestListener(clientID, classId, waitlistID));
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse> createRemoveWaitlistRequestListener(
            final String clientID, final Integer classID, final Long waitlistID) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse>() {
            @Override
            public void onServerRequestTaskComplete(BaseMindBodyResponse response, String taskTag) {
                // Analytics go out whether or not removal succeeded; only a failure adds
                // ErrorMessage, and a failure shows no dialog here.
                asyncRemoveClientFromClassRequest = null;
                dialogHelper.hideModalProgressDialog();

                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", credentialsManager.getClientId());
                parameters.put("classID", String.valueOf(classID));
                parameters.put("waitlistEntryID", String.valueOf(waitlistID));
                parameters.put("API response Status", response.getStatus());

                if (response.isSuccess()) {
                    // REMOVE WAITLIST ENTRY (set null)
                    classData.setWaitlistEntry(null);
                    updateClassData();

                    String message = getString(R.string.dialog_has_been_removed_waitlist_message,
                            classData.getClassDescription().getName());

                    dialogHelper.showSuccessDialog(message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Get the up-to-date class data from server
                            asyncUpdateClassWithVisits(classData);
                        }
                    });
                } else {
                    parameters.put("ErrorMessage", response.getMessage());
                }

                FlurryAgent.logEvent("RemoveWaitlist", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncRemoveClientFromClassRequest = null;

                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Reloads the client's waitlist entries to attach the matching one to classData; it is called
     * after a waitlist join so the screen can show the leave-waitlist button. A pending request is
     * cancelled first, and without a client ID nothing is sent.
     */
    private void asyncGetWaitlistEntries() {
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }

        if (credentialsManager.getClientId() != null) {
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries",
                    credentialsManager);
            asyncGetWaitlistEntriesRequest.execute(createAysncWaitlistListener());
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAysncWaitlistListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetWaitlistEntriesResponse response, String taskTag) {
                List<WaitlistEntry> entries = response.getWaitlistEntries();
                // Takes the first entry whose class ID equals this class's ID. When none match,
                // the old entry on classData stays, and the screen is redrawn anyway.
                for (WaitlistEntry entry : entries) {
                    Integer classId = entry.getClassID();
                    if (classId.equals(classData.getId())) {
                        classData.setWaitlistEntry(entry);
                        break;
                    }
                }
                updateClassData();
                dialogHelper.hideModalProgressDialog();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncGetWaitlistEntriesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Asks for confirmation before cancelling a booking; the positive button sends the id it
     * received as the class id, with lateCancel false.
     */
    protected void cancelClass(final Integer visitId) {
        final String message = getString(R.string.class_cancel_warning_msg,
                classData.getClassDescription().getName());
        final String title = getString(R.string.dialog_attention_title);

        // Show alert dialog with option yes or no
        dialogHelper.showAlertYesNoDialog(title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                asyncRemoveClientFromClassRequest(visitId, false);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the cancellation. lateCancel is false on the first try and true when the user accepts
     * a late cancel. Whether a confirmation email is sent follows the user's preference, which
     * defaults to true when never set.
     */
    protected void asyncRemoveClientFromClassRequest(final Integer classId, final boolean lateCancel) {
        final String clientID = credentialsManager.getClientId();

        // Preference settings for Client Email confirmation
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        asyncRemoveClientFromClassRequest = new AsyncRemoveClientFromClassRequest("RemoveClientFromClassRequest",
                credentialsManager, clientID, classId, lateCancel, sendEmailPreference);
        asyncRemoveClientFromClassRequest.execute(createRemoveClientFromClassRequestListener(clientID, classId, lateCancel));
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
    }

    /**
     * Handles the cancellation result. On success it updates the class locally, removes it from
     * the calendar, confirms, then reloads from the server. On failure it offers a late cancel,
     * explains that cancelling is not allowed, or shows the server message.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse> createRemoveClientFromClassRequestListener(
            final String clientID, final Integer classId, final boolean isLateCancel) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
                asyncRemoveClientFromClassRequest = null;

                dialogHelper.hideModalProgressDialog();

                // Keep track of successful and failed attempts
                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientID);
                parameters.put("classID", String.valueOf(classId));
                parameters.put("lateCancel", String.valueOf(isLateCancel));
                parameters.put("API response Status", response.getStatus());
                // Successful Case
                if (response.isSuccess()) {
                    // Reads the first returned class without a size check; only its waitlist,
                    // availability and active flags are copied onto classData.
                    ClassData returnedClass = response.getClasses().get(0);

                    // Class Canceled
                    classData.setIsEnrolled(false);
                    // REMOVE WAITLIST ENTRY
                    classData.setWaitlistEntry(null);

                    // Update the class list visibility
                    classData.setIsWaitlistAvailable(returnedClass.getIsWaitlistAvailable());

                    // Update the class list visibility
                    classData.setIsAvailable(returnedClass.getIsAvailable());

                    // Update if the class is still active
                    classData.setActive(returnedClass.getActive());

                    // Redraws before the calendar step, so the button changes from cancel to
                    // sign-up at once.
                    updateClassData();

                    final List<ClassData> classesToRemove = new ArrayList<ClassData>();
                    classesToRemove.add(classData);

                    // The success dialog comes only after the calendar removal dialog is answered,
                    // and its own dismissal starts the server refresh, so the three steps run in
                    // order.
                    CalendarHelper.removeClassesFromCalendar(getActivity(), classesToRemove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String title = getString(R.string.dialog_success_title);
                            final String message = getString(R.string.dialog_class_has_been_canceled_message,
                                    classData.getClassDescription().getName());

                            dialogHelper.showSuccessDialog(title, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Get the up-to-date class data from server
                                    asyncUpdateClassWithVisits(classData);
                                }
                            });
                        }
                    });

                } else { // Failed Case
                    // Late Cancellation of Class
                    if (response.getHumanizedMessageResource() == R.string.class_late_cancel_warning_msg) {
                        String message = getString(R.string.class_late_cancel_warning_msg,
                                classData.getClassDescription().getName());

                        ApplicationException exception = new ApplicationException(message);
                        SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(
                                getString(android.R.string.no), getString(android.R.string.yes), null);

                        dialogHelper.showErrorDialog(exception, buttonLabels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        asyncRemoveClientFromClassRequest(classData.getId(), true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    // Cancellation not allowed
                    else if (response.getHumanizedMessageResource() == R.string.class_cancel_not_allowed) {
                        // The gym's phone number comes first, when present, so the user knows whom
                        // to call; otherwise only the refusal text is shown.
                        String phoneNumber = credentialsManager.getGymInfo().getContact().getPhone();
                        String message = "";
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            message = getString(R.string.class_cancel_not_allowed_call_us, phoneNumber) + "\n";
                        }
                        message = message + getString(R.string.class_cancel_not_allowed);

                        ApplicationException exception = new ApplicationException(message);
                        dialogHelper.showErrorDialog(exception);
                    } else {
                        ApplicationException exception = new ApplicationException(response.getMessage());
                        dialogHelper.showErrorDialog(exception);
                    }

                    // Analytics record the raw server message whichever dialog was shown.
                    parameters.put("ErrorMessage", response.getMessage());
                }

                FlurryAgent.logEvent("RemoveClientsFromClasses", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncRemoveClientFromClassRequest = null;

                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Opens the progress dialog before the request is built; the listener, or the catch in
     * asyncAddClientsToClasses, closes it.
     */
    protected void addToWaitList(ClassData currentClass) {
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_processing_message);
        asyncAddClientsToClasses(new Integer[] {
                currentClass.getId()
        }, true);
    }

    /**
     * Books the given classes, or joins their waitlists when isWaitList is true, following the
     * user's email confirmation preference, which defaults to true. Callers here pass one class
     * ID.
     */
    protected void asyncAddClientsToClasses(final Integer[] classIds, final boolean isWaitList) {

        // Preference settings for Client Email confirmation
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        try {
            asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest("AddClientToClass",
                    credentialsManager, credentialsManager.getClientId(), classIds, isWaitList, sendEmailPreference);
            asyncAddClientsToClassesRequest.execute(createAddClientsToClassListener(credentialsManager.getClientId(), classIds, isWaitList));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "ClientID NULL", e);
            dialogHelper.hideModalProgressDialog();
            ApplicationException exception = new ApplicationException(getString(R.string.dialog_error_client_id_null));
            dialogHelper.showErrorDialog(exception);
        }
    }

    /**
     * Handles the booking result. A success must also return at least one booked class; otherwise
     * it is handled as a failure.
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToClassesResponse> createAddClientsToClassListener(
            final String clientId, final Integer[] classIds, final boolean isWaitList) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<AddClientsToClassesResponse>() {
            @Override
            public void onServerRequestTaskComplete(AddClientsToClassesResponse response, String taskTag) {
                asyncAddClientsToClassesRequest = null;

                dialogHelper.hideModalProgressDialog();

                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("classIDs", TextUtils.join(",", classIds));
                parameters.put("isWaitList", String.valueOf(isWaitList));
                parameters.put("API response Status", response.getStatus());

                // Booked Classes
                final List<ClassData> bookedClasses = response.getClasses();

                if (response.isSuccess() && // success
                        (bookedClasses != null && bookedClasses.size() > 0)) { // booked class not empty

                    // Only the first booked class names the dialog message; the calendar reminder
                    // still receives every booked class.
                    final ClassData clazz = bookedClasses.get(0);

                    // Show a prompt to add a reminder to the calendar and share button for successful booking
                    final String addCalendarButtonLabel = getString(R.string.booking_add_reminder);
                    SparseArray<CharSequence> buttonLabels = DialogHelper.createDialogsButtonsLabelsArray(
                            getString(R.string.close), addCalendarButtonLabel, null);

                    // Register for Geo Fence
                    Intent registerGeofence = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                    // Asks the geofence receiver to register geofences now that the client has a
                    // new booking.
                    getActivity().sendBroadcast(registerGeofence);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            switch (id) {
                                // Only the positive "add reminder" button does anything; the close
                                // button just dismisses the dialog.
                                case DialogInterface.BUTTON_POSITIVE: // 'Add Reminder' Button
                                    // Add classes to Calendar
                                    CalendarHelper.addClassesToCalendar(getActivity(), bookedClasses, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    EngageDialog.OnShareButtonClickListener shareButtonListener = new EngageDialog.OnShareButtonClickListener() {
                        @Override
                        public void onShareButtonClick(DialogInterface dialog) {
                            shareButtonClick();
                        }
                    };

                    String message;
                    // After a waitlist join, the waitlist entries are fetched so the screen can
                    // show the leave-waitlist button. After a booking, the class and its visit are
                    // reloaded instead.
                    if (isWaitList) {
                        asyncGetWaitlistEntries();
                        message = getString(R.string.dialog_client_added_to_wait_list_message,
                                clazz.getClassDescription().getName());
                    } else {
                        // Refresh classVisits
                        message = getString(R.string.dialog_now_you_registered_message,
                                clazz.getClassDescription().getName());

                        asyncUpdateClassWithVisits(classData);
                    }

                    dialogHelper.showSuccessDialog(message, buttonLabels, listener, shareButtonListener);
                } else { // Booked Failed
                    int messageResource = response.getHumanizedMessageResource();
                    GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();

                    // A missing payment option leads to buy services only when the gym shows that
                    // tab and checkout is not turned off by customization; the first class flagged
                    // as unpaid, or null, is passed on.
                    if (messageResource == R.string.class_error_no_payment_options
                            && settings.getEnableBuyServicesTab()
                            && !ApplicationConstants.CUSTOMIZATIONS_DISABLE_CHECKOUT) {
                        ArrayList<ClassData> unpaidClasses = new ArrayList<ClassData>(response.getClassesWithNeedsPaymentError());
                        ClassData data = unpaidClasses.size() > 0 ? unpaidClasses.get(0) : null;
                        goToBuyServices(data, isWaitList);
                    } else if (messageResource != R.string.empty_message) {
                        ApplicationException exception = new ApplicationException(getString(messageResource));
                        dialogHelper.showErrorDialog(getString(R.string.dialog_error_title), exception);
                    } else {
                        ApplicationException exception = new ApplicationException(getString(R.string.class_signup_error_message,
                                response.getMergedErrorMessages()));
                        dialogHelper.showErrorDialog(getString(R.string.dialog_error_title), exception);
                    }

                    parameters.put("ErrorMessage", response.getMergedErrorMessages());
                }

                FlurryAgent.logEvent("AddClientsToClasses", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncAddClientsToClassesRequest = null;

                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Reloads the class only when it can be booked, or when refreshClassVisits forces it. For
     * example, a NOT_BOOKABLE class on a normal open is skipped, but after login it is reloaded.
     * The parameter hides the field of the same name.
     */
    protected void asyncUpdateClassWithVisits(ClassData classData) {
        GymSettings settings = CredentialsManager.getInstance(getActivity()).getGymInfo().getSettings();
        ClassData.ClassRowState state = classData.getClassState(settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());

        // Only get class availability if it is bookable
        if (state != ClassData.ClassRowState.NOT_BOOKABLE || refreshClassVisits) {
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_checking_sign_up_message);
            asyncGetClass(classData);
        }
    }

    /**
     * Fetches the class by ID and start time, cancelling any earlier fetch. On success the first
     * result is copied into the field's existing object, not the parameter, and then the client's
     * visit and capacity are refreshed.
     */
    protected void asyncGetClass(ClassData classData) {
        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
        }

        asyncGetClassesRequest = new AsyncGetClassesRequest("GetClassesRequest",
                credentialsManager, classData.getId(), classData.getStartDateTime());
        asyncGetClassesRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClassesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetClassesResponse response, String taskTag) {
                dialogHelper.hideModalProgressDialog();
                asyncGetClassesRequest = null;
                if (response.isSuccess()) {
                    List<ClassData> list = response.getClasses();

                    if (list.size() > 0) {
                        // setClassData updates the object the fragment already holds, so every
                        // reference to classData sees the new values.
                        ScheduleClassDetail.this.classData.setClassData(list.get(0));
                        fetchClientVisit();
                    } else {
                        ApplicationException e = new ApplicationException(getString(R.string.server_data_error));
                        dialogHelper.showErrorDialog(e);
                    }

                    // Update the class availability if it does not have capacity information
                    updateClassAvailability();
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncGetClassesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        });
    }

    @Override
    public void validationWillStart() {
        // do nothing
    }

    /**
     * Called once the client has been fetched for a single booking. If the gym needs billing
     * information and no card is on file, booking stops with a dialog; otherwise this class is
     * booked without the waitlist. A fetch error closes the progress dialog and reports a
     * connection problem.
     */
    @Override
    public void validationFinished(Client mboClient, Exception exception) {
        if (exception == null) {
            if (credentialsManager.isBillingInformationRequired()
                    && !credentialsManager.isClientCreditCardOnFile()) {
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showMissingBillingInformationDialog();
            } else {
                asyncAddClientsToClasses(new Integer[]{classData.getId()}, false);
            }
        } else {
            dialogHelper.hideModalProgressDialog();
            dialogHelper.showConnectionErrorDialog();
        }
    }

    /**
     * Used by both the action bar icon and the share button in the booking success dialog.
     */
    private void shareButtonClick() {
        getActivity().startActivity(
                ShareIntentHelper.createShareClassIntent(getActivity(), credentialsManager, classData));
    }

    /**
     * For a RESERVED class, loads the client's schedule at the class's start time and keeps only
     * the visit for this class, which the check-in button needs for its ID and signed-in flag. For
     * any other state it goes straight to the capacity check. This call uses getClassState without
     * the mobile sign-up argument.
     */
    private void fetchClientVisit() {
        if (classData.getClassState() == ClassData.ClassRowState.RESERVED) {
            mAsyncGetClientScheduleRequest = new AsyncGetClientScheduleRequest(TAG, credentialsManager,
                    credentialsManager.getClientId(), classData.getStartDateTime());

            dialogHelper.showModalProgressDialog();
            mAsyncGetClientScheduleRequest.execute(
                    new AsyncServerRequestTask.ServerRequestTaskListener<GetVisitsResponse>() {
                        @Override
                        public void onServerRequestTaskComplete(GetVisitsResponse response, String taskTag) {
                            if (response.isSuccess()) {
                                List<Visit> visits = response.getVisits();

                                if (visits != null) {
                                    // Update new visit on the list
                                    for (Visit visit : visits) {
                                        // The first visit with a matching class ID becomes the
                                        // only visit in the list; if none match, the old visits
                                        // stay.
                                        if (classData.getId().equals(visit.getClassID())) {
                                            List<Visit> classVisits = new ArrayList<Visit>();
                                            classVisits.add(visit);
                                            classData.setVisits(classVisits);
                                            break;
                                        }
                                    }
                                }
                                updateClassData();
                            }
                            dialogHelper.hideModalProgressDialog();
                        }

                        // A failed schedule fetch closes the dialog silently and keeps the current
                        // screen.
                        @Override
                        public void onServerRequestTaskError(Exception exception, String taskTag) {
                            dialogHelper.hideModalProgressDialog();
                        }
                    });
        } else {
            updateClassAvailability();
        }
    }

    /**
     * Signs the client in to the class through the first stored visit, cancelling any earlier
     * check-in request. With no visit stored, nothing happens.
     */
    private void onCheckMeInButtonClick() {
        if (mAsyncUpdateClientVisitsRequest != null) {
            mAsyncUpdateClientVisitsRequest.cancel();
        }
        if (classData.getVisits() != null && !classData.getVisits().isEmpty()) {
            long visitId = classData.getVisits().get(0).getId();

            mAsyncUpdateClientVisitsRequest = new AsyncUpdateClientVisitsRequest(TAG, credentialsManager, visitId);
            dialogHelper.showModalProgressDialog();
            mAsyncUpdateClientVisitsRequest.execute(
                    new AsyncServerRequestTask.ServerRequestTaskListener<UpdateClientVisitsResponse>() {
                        @Override
                        public void onServerRequestTaskComplete(UpdateClientVisitsResponse response, String taskTag) {
                            if (response.isSuccess()) {
                                List<Visit> visits = response.getVisits();
                                // The server's updated visit replaces the stored one, so the
                                // redraw sees its new signed-in value and hides the check-in
                                // button once it is no longer FALSE.
                                Visit updatedVisit = visits.get(0);

                                classData.getVisits().clear();
                                classData.getVisits().add(updatedVisit);

                                updateClassData();
                            }

                            dialogHelper.hideModalProgressDialog();
                        }

                        @Override
                        public void onServerRequestTaskError(Exception exception, String taskTag) {
                            dialogHelper.hideModalProgressDialog();
                            dialogHelper.showConnectionErrorDialog();
                        }
                    });
        }
    }

    /**
     * Runs the online capacity check only when the class data has no capacity figures; otherwise
     * it just redraws.
     */
    private void updateClassAvailability() {
        if (!classData.hasCapacityInfo()) {
            asyncGetClassAvailabilityCheck();
        } else {
            updateClassData();
        }
    }

    /**
     * Asks the server whether online spaces remain and redraws whatever the result, even on error.
     */
    private void asyncGetClassAvailabilityCheck() {
        dialogHelper.showModalProgressDialog();

        if (mOnlineCapacityCheckRequest != null) {
            mOnlineCapacityCheckRequest.cancel();
        }

        mOnlineCapacityCheckRequest = new AsyncOnlineCapacityCheckRequest(TAG,
                classData.getId(), credentialsManager);

        mOnlineCapacityCheckRequest.execute(
                new AsyncServerRequestTask.ServerRequestTaskListener<OnlineCapacityCheckResponse>() {
                    @Override
                    public void onServerRequestTaskComplete(OnlineCapacityCheckResponse response, String taskTag) {
                        // If success, we need to check if class is still open or not
                        if (response.isSuccess()) {
                            // When no online space is available, booked and capacity counts are
                            // all set to 1, so the capacity data reads as one place out of one,
                            // taken. A true or null answer leaves the counts as they are.
                            if (Boolean.FALSE.equals(response.getResponse().getOnlineSpaceAvail())) {
                                classData.setTotalBooked(1);
                                classData.setWebCapacity(1);
                                classData.setMaxCapacity(1);
                                classData.setWebBooked(1);
                            }
                        }
                        dialogHelper.hideModalProgressDialog();
                        updateClassData();
                    }

                    @Override
                    public void onServerRequestTaskError(Exception exception, String taskTag) {
                        dialogHelper.hideModalProgressDialog();
                        updateClassData();
                    }
                }
        );
    }
}
