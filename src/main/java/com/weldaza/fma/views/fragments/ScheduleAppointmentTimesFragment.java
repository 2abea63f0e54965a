package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.helpers.ScheduleItemHelper;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetBookableItemsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.BookableItemsArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The bookable times of one session type, by day, from now up to the gym's appointments horizon.
 * The staff's bookable periods are split into slots of the session's length that start at an
 * active session time; a tap on a slot opens its appointment detail, where it is booked.
 */
public class ScheduleAppointmentTimesFragment extends FMAListFragment {

    protected static final String TAG = ScheduleAppointmentTimesFragment.class.getSimpleName();

    /** Argument key of the session type (a Serializable {@link SessionType}). */
    public static final String ARG_SESSION_TYPE = "ScheduleAppointmentTimesFragment.ARG_SESSION_TYPE";

    /** Days shown when the gym sets no appointments horizon. */
    private static final int DEFAULT_DAYS_AHEAD = 7;

    private SessionType sessionType;
    private CredentialsManager credentialsManager;
    private AsyncGetBookableItemsRequest bookableItemsRequest;
    private AsyncGetActiveSessionTimesRequest activeSessionTimesRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This argument is required: without it sessionType is null, and loading fails on getId().
        sessionType = (SessionType) getArguments().getSerializable(ARG_SESSION_TYPE);
        credentialsManager = getFMAApplication().getCredentialsManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.progress_dialog_loading_message));
        loadBookableItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both requests are cancelled, so no response is applied to a list view that is gone.
        if (bookableItemsRequest != null) {
            bookableItemsRequest.cancel();
        }
        if (activeSessionTimesRequest != null) {
            activeSessionTimesRequest.cancel();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Day header rows hold no schedule item.
        Object item = l.getItemAtPosition(position);
        if (item instanceof ScheduleItem) {
            ((MainNavigationActivity) getActivity()).addFragmentToStack(
                    NavigationActivityHelper.getAppointmentDetailFragment((ScheduleItem) item, null));
        }
    }

    private GymSettings getSettings() {
        return credentialsManager.getGymInfo().getSettings();
    }

    /**
     * Asks for the staff's bookable periods of the session type, then for its active times.
     */
    private void loadBookableItems() {
        // A null value means the gym sets no horizon. Calendar.add rolls over month ends, so
        // January 28 plus 7 days ends on February 4, at the current time of day.
        Integer daysAhead = getSettings().getAppointmentsDaysAhead();
        // Fixed once, so both requests ask for the same window.
        final Date start = new Date();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, daysAhead != null ? daysAhead : DEFAULT_DAYS_AHEAD);
        final Date endDate = end.getTime();

        bookableItemsRequest = new AsyncGetBookableItemsRequest("GetBookableItems", credentialsManager,
                sessionType.getId(), start, endDate);
        bookableItemsRequest.execute(new Listener<GetBookableItemsResponse>() {
            @Override
            public void onServerRequestTaskComplete(final GetBookableItemsResponse items, String taskTag) {
                // The times are asked for only after the periods arrive. If the periods request
                // fails, only its error listener runs and no times are requested.
                activeSessionTimesRequest = new AsyncGetActiveSessionTimesRequest("GetActiveSessionTimes",
                        credentialsManager, sessionType.getId(), start, endDate);
                activeSessionTimesRequest.execute(new Listener<GetActiveSessionTimesResponse>() {
                    @Override
                    public void onServerRequestTaskComplete(GetActiveSessionTimesResponse times, String taskTag) {
                        // Null schedule items give an empty list below.
                        showSlots(items.getScheduleItems(), times.getTimes());
                    }
                });
            }
        });
    }

    /**
     * Splits each period with the active times that fall inside it (the times are dated, while the
     * split compares times of day only) and lists the slots by start.
     */
    private void showSlots(List<ScheduleItem> items, List<Time> times) {
        List<ScheduleItem> slots = new ArrayList<ScheduleItem>();
        if (items != null) {
            for (ScheduleItem item : items) {
                List<Time> itemTimes = new ArrayList<Time>();
                for (Time time : times) {
                    // Both bounds are inclusive. For a 9:00 to 12:00 period, times of 9:00 and
                    // 12:00 are kept and 12:30 is dropped.
                    if (!time.getDateTime().before(item.getStartDateTime())
                            && !time.getDateTime().after(item.getBookableEndDateTime())) {
                        itemTimes.add(time);
                    }
                }
                // Each period is split on its own with only its own dated times. Otherwise a time
                // of day from one date could split a period on another date.
                slots.addAll(ScheduleItemHelper.splitScheduleItemsByTimeLength(
                        Collections.singletonList(item), itemTimes, true));
            }
        }
        // Slots from separate periods interleave, so sorting by start keeps the list and its day
        // groups in order.
        Collections.sort(slots, GetBookableItemsResponse.getItemComparatorByDate());
        // Replaces the loading text, so an empty result reads as no slots.
        setEmptyText(getString(R.string.no_slots_available));
        setListAdapter(new BookableItemsArrayAdapter(getActivity(), slots, getSettings()));
    }

    /**
     * A request listener that reports a failed request as a connection error.
     */
    private abstract class Listener<T> implements AsyncServerRequestTask.ServerRequestTaskListener<T> {
        @Override
        public void onServerRequestTaskError(Exception exception, String taskTag) {
            // Replaces the loading text on failure too, so the list does not keep claiming to
            // load.
            setEmptyText(getString(R.string.no_slots_available));
            new DialogHelper(getActivity()).showConnectionErrorDialog();
        }
    }
}
