/*
 * Loads the class schedule through the class provider and adds the following days when the list is
 * scrolled to its end. The scroll listener starts such a load only when no loading footer is shown
 * and the last load of more days has not failed. The footer marks a pending load and is removed on
 * success or on error. After a failed load, no further load starts until the user scrolls again,
 * so a list resting at its end does not keep sending requests.
 */
package com.weldaza.fma.views.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

/**
 * The class schedule of a reservation tab: the classes of the days from the chosen day, with the
 * client's waitlist places merged in. Scrolling to the end of the list loads the following days.
 */
public class ScheduleClasses extends ScheduleMainAbstract<AsyncClassAdapterProvider> {

    /**
     * Non-null exactly while a load of more days is pending, which also keeps onScroll from
     * starting a second load.
     */
    private View loadingFooter;
    /**
     * Set when a load of more days fails, and cleared when scrolling starts, so the end of the
     * list is not requested again on every onScroll call after an error.
     */
    private boolean moreDaysFailed;

    @Override
    protected void setupScheduleAdapters() {
        setAdapterProvider(new AsyncClassAdapterProvider(getActivity(), getCredentialsManager(), tabData));
        // Both fields are reset because this runs each time the views are created, and a footer
        // from an earlier list view does not belong to the new one.
        loadingFooter = null;
        moreDaysFailed = false;
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // Any drag or fling clears the failure, so the next time the end is reached
                    // the load is tried again.
                    moreDaysFailed = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end is reached when the last visible row is the last row, for example 10 + 8
                // >= 18. totalItemCount > 0 keeps an empty list from asking for more days.
                if (loadingFooter == null && !moreDaysFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMoreDays();
                }
            }
        });
        asyncGetListAdapter(getCalendar().getTime());
    }

    private void loadMoreDays() {
        // Inflated with the list as parent only for its layout params; addFooterView attaches it,
        // and false makes the footer unselectable.
        loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_loading, getListView(), false);
        getListView().addFooterView(loadingFooter, null, false);
        // Widens the provider's range before the request starts, keeping the start date and
        // listener set by asyncGetListAdapter.
        getAdapterProvider().addMoreDays();
        getAdapterProvider().startRequest();
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?, ?> task, ListAdapter adapter) {
        super.onAsyncCallSuccess(task, adapter);
        hideLoadingFooter();
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?, ?> task, String errorMessage) {
        // A present footer tells a failed load of more days from a failed first load, which does
        // not block later scroll loads.
        if (loadingFooter != null) {
            moreDaysFailed = true;
        }
        super.onAsyncCallError(task, errorMessage);
        hideLoadingFooter();
    }

    private void hideLoadingFooter() {
        // Once the views are gone the footer is left alone; setupScheduleAdapters resets the field
        // when views are created again.
        if (loadingFooter != null && getView() != null) {
            getListView().removeFooterView(loadingFooter);
            loadingFooter = null;
        }
    }
}
