/*
 * A list screen that loads the services the signed-in client can buy and lets the user pick some
 * for checkout. The fragment arguments, or the saved state after a restart, may name a class,
 * appointment or enrollment to pay for; with one the list allows a single choice, otherwise
 * several. Each resume of a non-anonymous user runs GetServices keyed on that target, then
 * GetServicesForClient, and merges, deduplicates and sorts the two results into a
 * ServicesArrayAdapter. Checking items opens a checkout action mode whose button hands the checked
 * services and the target to the shopping cart fragment.
 */
package com.weldaza.fma.views.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetServicesForClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetServicesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Represents the screen for purchasing a service.
 */
public class BuyServicesFragment extends FMAListFragment {
    /**
     * These keys name both the fragment arguments and the saved instance state entries, so a
     * restored fragment reads the same keys it was created with.
     */
    public static final String ARG_APPOINTMENT = "BuyServicesFragment.ARG_APPOINTMENT";
    public static final String ARG_ENROLLMENT = "BuyServicesFragment.ARG_ENROLLMENT";
    public static final String ARG_CLASS = "BuyServicesFragment.ARG_CLASS";
    public static final String ARG_IS_FOR_WAITLIST = "BuyServicesFragment.ARG_IS_FOR_WAITLIST";
    protected static final String TAG = BuyServicesFragment.class.getSimpleName();

    /**
     * Requests still in flight are kept here so onPause can cancel them.
     */
    private AsyncGetServicesRequest asyncGetServicesRequest;
    private AsyncGetServicesForClientRequest asyncGetServicesForClientRequest;

    /**
     * The open checkout action mode, or null when none is shown; setCheckoutItemVisible relies on
     * this to avoid starting a second one.
     */
    private ActionMode mMode;
    /**
     * Purchase target; asyncGetServices checks the class first, then the appointment, then the
     * enrollment, and uses the first non-null one.
     */
    private Appointment appointmentToBuy;
    private ClassSchedule enrollmentToBuy;
    private ClassData classToBuy;

    private ViewGroup loggedInView;
    private TextView loggedOutText;
    /**
     * Not read here beyond being saved and restored; it is passed through to the shopping cart.
     */
    private boolean isForWaitlist;

    protected SwipeRefreshLayout refreshLayout;
    private DialogHelper dialogHelper;
    /**
     * The merged, deduplicated and sorted services that back the current adapter.
     */
    private List<Service> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because onPause and both request listeners hide or show dialogs
        // through it.
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buyservices, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        loggedOutText = (TextView) v.findViewById(R.id.store_loggedout);
        loggedInView = (ViewGroup) v.findViewById(R.id.store_loggedin);
        TextView almostThereTextView = (TextView) v.findViewById(R.id.almost_there);

        refreshLayout.setColorScheme(R.color.primaryAction,
                R.color.navigationBarBackground,
                R.color.neutralAction,
                R.color.contactAction);
        // A pull to refresh reloads the list; since the layout is then refreshing,
        // asyncGetServices skips the modal progress dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGetServices();
            }
        });


        Bundle args = getArguments();
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        // Non-empty arguments mean a purchase for one booking, so only one service may be checked;
        // a plain store screen allows several.
        if(args != null && args.isEmpty() == false) {
            classToBuy = (ClassData) args.getSerializable(ARG_CLASS);
            appointmentToBuy = (Appointment) args.getSerializable(ARG_APPOINTMENT);
            enrollmentToBuy = (ClassSchedule) args.getSerializable(ARG_ENROLLMENT);
            isForWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            classToBuy = null;
            enrollmentToBuy = null;
            appointmentToBuy = null;
            isForWaitlist = false;
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // Saved state overrides the arguments for the target fields, but the choice mode above is
        // still decided by the arguments alone.
        if(savedInstanceState != null) {
            appointmentToBuy = (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
            enrollmentToBuy = (ClassSchedule) savedInstanceState.getSerializable(ARG_ENROLLMENT);
            classToBuy = (ClassData) savedInstanceState.getSerializable(ARG_CLASS);
            isForWaitlist =  savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
        }
        // The hint is shown only when some booking is being paid for, and the visit count it shows
        // is fixed at 1.
        boolean showAlmostThere = (appointmentToBuy != null || enrollmentToBuy !=null || classToBuy != null);
        if(showAlmostThere) {
            int amountOfVisits = 1;
            almostThereTextView.setText(getString(R.string.getclasses_almost_there, amountOfVisits));
        }
        almostThereTextView.setVisibility(showAlmostThere? View.VISIBLE : View.GONE);
        //setStyleOnEmptyView
        TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
        // The empty view gets a 150 dp exclamation icon above its text, shown when the adapter has
        // no services.
        IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText).sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so that onCreateView can restore the target after the fragment is recreated.
        outState.putSerializable(ARG_CLASS, classToBuy);
        outState.putSerializable(ARG_APPOINTMENT, appointmentToBuy);
        outState.putSerializable(ARG_ENROLLMENT, enrollmentToBuy);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An anonymous user sees only the logged-out text and no request is sent; a signed-in user
        // reloads on every resume, because onPause empties the adapter.
        boolean isAnonymousUser = getFMAApplication().getCredentialsManager().isAnonymousUser();
        if (isAnonymousUser) {
            showLoggedInViews(isAnonymousUser);
        } else {
            showLoggedInViews(isAnonymousUser);
            asyncGetServices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any request still held is cancelled and the list emptied on pause, so the next resume
        // starts a fresh load.
        if(asyncGetServicesRequest != null) {
            asyncGetServicesRequest.cancel();
        }
        if(asyncGetServicesForClientRequest != null) {
            asyncGetServicesForClientRequest.cancel();
        }
        dialogHelper.hideModalProgressDialog();
        if(getListAdapter() != null) {
            ((ServicesArrayAdapter) getListAdapter()).clear();
        }
    }

    /**
     * Show "logged in" or "logged out" views depending on whether the user is
     * authenticated or not.
     *
     * @param isAnonymousUser whether or not the current user is anonymous
     */
    private void showLoggedInViews(boolean isAnonymousUser) {
        loggedOutText.setVisibility(isAnonymousUser ? View.VISIBLE : View.GONE);
        loggedInView.setVisibility(!isAnonymousUser ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls into the gateway to gather all of the service options.
     */
    protected void asyncGetServices() {
        // The modal dialog is shown only for loads not started by a swipe, so the two spinners
        // never appear together.
        if(!refreshLayout.isRefreshing()) {
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
        }
        CredentialsManager credMgr = getFMAApplication().getCredentialsManager();

        if (classToBuy != null) {
            ClassDescription cDesc = classToBuy.getClassDescription();
            boolean classIsEnrollment = false;
            // A class counts as an enrollment only when its program's schedule type is exactly
            // "Enrollment"; without a class description it is treated as a normal class.
            if (cDesc != null) {
                Program cProgram = cDesc.getProgram();
                String classType = cProgram.getScheduleType();
                if(classType != null) {
                    classIsEnrollment = "Enrollment".equals(classType);
                }
            }
            int classScheduleId = classToBuy.getClassScheduleId();
            Integer classID = classToBuy.getId();
            // Enrollment classes are looked up by their class schedule id, other classes by their
            // own id.
            if (classIsEnrollment) {
                asyncGetServicesRequest = new AsyncGetServicesRequest("GetServices",
                        credMgr, classScheduleId);
            } else {
                asyncGetServicesRequest = new AsyncGetServicesRequest("GetServices",
                        credMgr, classID);
            }
        } else if (appointmentToBuy != null) {
            asyncGetServicesRequest = new AsyncGetServicesRequest("GetServices",
                    credMgr, appointmentToBuy);
        } else if (enrollmentToBuy != null) {
            // The enrollment's id is unboxed to an int before it is sent.
            asyncGetServicesRequest = new AsyncGetServicesRequest("GetServices",
                    credMgr, enrollmentToBuy.getId().intValue());
        } else {
            // With no booking to pay for, the request is filtered by the gym's configured service
            // category ids instead.
            GymSettings settings = credMgr.getGymInfo().getSettings();
            asyncGetServicesRequest = new AsyncGetServicesRequest("GetServices",
                    credMgr, settings.getServiceCategoriesIdsFilter());
        }
        asyncGetServicesRequest.execute(createGetServicesListener());
    }

    /**
     * Creates a listener for handling the response from the GetServices call.
     *
     * @return the created listener
     */
    private AsyncServerRequestTask.ServerRequestTaskListener<GetServicesResponse> createGetServicesListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetServicesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetServicesResponse response, String taskTag) {
                // Cleared so that a later onPause does not cancel a finished request.
                asyncGetServicesRequest = null;
                if (response.isSuccess()) {
                    final CredentialsManager credMgr = getFMAApplication().getCredentialsManager();
                    final String clientID = credMgr.getClientId();

                    final List<Service> servicesArray = response.getServices();
                    // The client-specific request is chained only after GetServices succeeds, so
                    // the list from the first response is in hand for the merge below.
                    asyncGetServicesForClientRequest = new AsyncGetServicesForClientRequest("GetServicesForClient",
                            credMgr,
                            clientID);
                    asyncGetServicesForClientRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetServicesResponse>() {
                        @Override
                        public void onServerRequestTaskComplete(GetServicesResponse response, String taskTag) {
                            if(response.isSuccess()) {
                                final List<Service> userServicesArray = response.getServices();
                                list = new ArrayList<Service>();
                                // An empty location id from the gym credentials is turned into
                                // null, so it cannot equal any service location.
                                String locationID = null;
                                if(credMgr != null && credMgr.getGymCredentials() != null) {
                                    locationID = credMgr.getGymCredentials().getLocationid();
                                    if ("".equals(locationID)) {
                                        locationID = null;
                                    }
                                }
                                for(Service service : userServicesArray) {
                                    // A client service is kept only if GetServices also returned
                                    // an equal service and it either has no location or its
                                    // location equals the gym's. For example, with gym location
                                    // "3", a service at "3" or with none is kept and one at "5" is
                                    // dropped; with no gym location, any service that has one is
                                    // dropped.
                                    boolean serviceHasLocationId = service.getLocationID() != null && !"".equals(service.getLocationID());
                                    if(servicesArray.contains(service) &&
                                            (!serviceHasLocationId ||
                                                    service.getLocationID().equals(locationID))) {
                                        // The kept object is the GetServices copy, with type
                                        // group, type group id, description and category taken
                                        // from the client copy.
                                        Service newService = servicesArray.get(servicesArray.indexOf(service));
                                        newService.setTypeGroup(service.getTypeGroup());
                                        newService.setTypeGroupID(service.getTypeGroupID());
                                        newService.setDescription(service.getDescription());
                                        newService.setCategoryID(service.getCategoryID());
                                        list.add(newService);
                                    }

                                }
                                //Remove any duplicate items
                                HashSet<Service> uniqueList = new HashSet<Service>(list);
                                // The list is rebuilt from a HashSet, which drops entries equal
                                // under Service's equals and hashCode and loses their order, so
                                // the sort below is needed.
                                list.clear();
                                list.addAll(uniqueList);
                                // Without gym info or settings the services are sorted
                                // alphabetically; otherwise the gym's configured order supplies
                                // the comparator.
                                GymSettings settings = credMgr.getGymInfo() == null ? null :
                                        credMgr.getGymInfo().getSettings();
                                GetServicesSortOrder order = settings == null?
                                        GetServicesSortOrder.ALPHABETICALLY : settings.getGetServicesSortOrder();
                                Collections.sort(list, order.getComparator());
                                setListAdapter(new ServicesArrayAdapter(getActivity(), credMgr, list));
                            }
                            // The progress dialog and refresh spinner are cleared whether or not
                            // the second response succeeded.
                            dialogHelper.hideModalProgressDialog();
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onServerRequestTaskError(Exception exception, String taskTag) {
                            asyncGetServicesRequest = null;
                            dialogHelper.hideModalProgressDialog();
                            dialogHelper.showConnectionErrorDialog();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    // A GetServices response that reports failure only clears the spinners; no
                    // error dialog is shown, and the adapter keeps whatever it had.
                    dialogHelper.hideModalProgressDialog();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // A connection failure on the first request clears the spinners and shows the
                // connection error dialog.
                asyncGetServicesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
                refreshLayout.setRefreshing(false);
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The checked positions array can hold entries whose value is false, so each one is tested
        // rather than taking its size as the count.
        int checkedItemsCount = 0;
        SparseBooleanArray checkedItemPositions = l.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if(checkedItemPositions.get(checkedItemPositions.keyAt(i), false)) {
                checkedItemsCount++;
            }
        }

        // In single choice mode every adapter selection is cleared before the click is toggled, so
        // only one row stays highlighted.
        if(l.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            ((ServicesArrayAdapter) l.getAdapter()).clearSelections();
        }

        ((ServicesArrayAdapter) l.getAdapter()).toggleItemAtPosition(position);
        // The checkout action is shown while at least one row is checked and hidden when none is.
        setCheckoutItemVisible(checkedItemsCount > 0);
    }

    private void setCheckoutItemVisible(boolean visible) {
        // A mode is started only when none is open, and an open one is finished only when nothing
        // is checked.
        if(visible && mMode == null) {
            mMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ActionModeCheckout());
        } else if (!visible && mMode != null) {
            mMode.finish();
            mMode = null;
        }
    }

    private void onCheckoutButtonClick() {
        // Checked services are gathered in ascending position order, because the keys of a
        // SparseBooleanArray are kept sorted.
        ArrayList<Service> itemList = new ArrayList<Service>();
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
        for(int i = 0; i < checkedItemPositions.size(); i++) {
            int index = checkedItemPositions.keyAt(i);
            if(checkedItemPositions.get(index, false)) {
                Service item = (Service) getListView().getItemAtPosition(index);
                itemList.add(item);
            }
        }
        // The host is expected to be a MainNavigationActivity; the cart fragment is pushed onto
        // its stack with the selection and the booking target.
        FragmentActivity parent = getActivity();
        ((MainNavigationActivity) parent).addFragmentToStack(NavigationActivityHelper
                .getShoppingCartFragment(itemList, classToBuy, appointmentToBuy, enrollmentToBuy, isForWaitlist));
    }

    /**
     * Callback for the checkout action mode, which shows a single checkout button and clears all
     * selections when the mode ends.
     */
    private class ActionModeCheckout implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The checkout button is always shown in the bar rather than in an overflow menu.
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.getclasses_checkout, 0,
                    R.string.getclasses_checkout), MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // After a 100 ms wait off the main thread, the close button, if found, gets a chevron
            // that points left, or right in right-to-left locales.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void none) {
                    ImageView icon = (ImageView) getActivity().findViewById(R.id.action_mode_close_button);
                    if (icon != null) {

                        int directionality = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
                        boolean isRTL = (directionality == View.LAYOUT_DIRECTION_RTL);

                        icon.setImageDrawable(new IconDrawable(
                                getActivity().getBaseContext(),
                                (isRTL ? Iconify.IconValue.fa_chevron_right : Iconify.IconValue.fa_chevron_left)
                        )
                                .colorRes(R.color.navigationBarItems)
                                .actionBarSize()
                        );
                    }
                }
            }.execute();
            // Returns false because the menu itself is not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // A click on the checkout button opens the cart, and any click then finishes the mode.
            switch (item.getItemId()) {
                case R.id.getclasses_checkout:
                    onCheckoutButtonClick();
                    break;
            }
            mode.finish();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode clears both the list's checked positions and the adapter's
            // selections, and resets mMode so the next click can open a new mode.
            getListView().getCheckedItemPositions().clear();
            ((ServicesArrayAdapter) getListAdapter()).clearSelections();
            mMode = null;
        }
    }
}
