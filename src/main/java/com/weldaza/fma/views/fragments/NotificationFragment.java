/*
 * Shows push messages for the current gym and device in a paged list, with swipe-to-refresh and
 * loading of further pages as the user scrolls. onResume and a swipe both reload from page zero,
 * while the scroll listener asks for the next page once the view nears the end and fewer messages
 * are loaded than the server's total. The page, loadingMore and totalItems fields are shared by
 * the scroll listener and the request callbacks, and onPause cancels any request and resets them
 * so every resume starts fresh.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetAndroidMessagesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.fragments.adapters.NotificationMessageArrayAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class NotificationFragment extends FMAListFragment {
    private static final String TAG = NotificationFragment.class.getSimpleName();

    protected SwipeRefreshLayout refreshLayout;

    private CredentialsManager credentialsManager;
    private DialogHelper dialogHelper;

    /**
     * Kept so onPause can cancel a request that is still running.
     */
    private AsyncGetAndroidMessagesRequest asyncGetAndroidMessagesRequest;
    /**
     * Zero-based page index sent with each request; reset to zero on reload and raised by one per
     * extra page.
     */
    private int page;
    /**
     * True while a next-page request runs; blocks further page loads and keeps the modal dialog
     * from showing.
     */
    private boolean loadingMore;
    /**
     * Total message count from the last response; paging stops once the loaded messages reach it.
     */
    private int totalItems = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = new DialogHelper(getActivity());
        credentialsManager = getFMAApplication().getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        Contact contact = null;

        // Title comes from the gym contact when available; otherwise the activity title is left
        // unchanged.
        if (credentialsManager != null) {
            if (credentialsManager.getGymInfo() != null) {
                contact = credentialsManager.getGymInfo().getContact();
            }
        }
        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }

        setupListView(v);

        TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
        IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle)
                .colorRes(com.weldaza.fma.R.color.menuPrimaryText)
                .sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time, since onPause has cleared the list.
        asyncGetMessages(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (asyncGetAndroidMessagesRequest != null) {
            asyncGetAndroidMessagesRequest.cancel();
            asyncGetAndroidMessagesRequest = null;
        }
        refreshLayout.setRefreshing(false);
        dialogHelper.hideModalProgressDialog();
        // Dropping the adapter and counters means messages are fetched from scratch on the next
        // resume.
        setListAdapter(null);
        page = 0;
        totalItems = 0;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //Do nothing no action here
    }

    private void setupListView(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        refreshLayout.setColorScheme(R.color.primaryAction, R.color.navigationBarBackground,
                R.color.neutralAction, R.color.contactAction);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGetMessages(true);
            }
        });

        ListView listView = (ListView) v.findViewById(android.R.id.list);
        final View footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.listview_footer_loading, listView, false);
        // Footer is not selectable and is shown only while a next page is loading.
        listView.addFooterView(footerView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Paging starts once the last visible position reaches 70% of the item count; with
                // 20 messages plus the footer, 21 items give (int) 14.7 = 14, so a page is
                // requested when lastVisibleItem reaches 14 and the server total exceeds 20.
                int startLoadingAtPosition = (int) (totalItemCount * 0.7);

                if ((lastVisibleItem >= startLoadingAtPosition) &&
                        (totalItemCount > 0) &&
                        (!refreshLayout.isRefreshing()) &&
                        (!NotificationFragment.this.loadingMore) &&
                        // The loading footer is one of the list's items, not a message.
                        (totalItemCount - ((ListView) view).getFooterViewsCount()
                                < NotificationFragment.this.totalItems)) {
                    footerView.setVisibility(View.VISIBLE);
                    NotificationFragment.this.loadingMore = true;
                    loadMoreResults();

                } else {
                    // Any scroll that does not start a load hides the footer, including once the
                    // last page is in.
                    footerView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void loadMoreResults() {
        // Advances the page and requests it without a reset, so the response is appended to the
        // existing adapter.
        page++;
        asyncGetMessages(false);
    }

    protected void asyncGetMessages(boolean resetList) {
        if (resetList) {
            // A reset drops the adapter so the callback builds a new one for page zero.
            setListAdapter(null);
            page = 0;
        }

        // The modal dialog shows only when neither the swipe indicator nor the footer already
        // signals progress.
        if (!refreshLayout.isRefreshing() && !loadingMore) {
            dialogHelper.showModalProgressDialog();
        }

        String gymID = credentialsManager.getGymId();
        String deviceID = GCMHelper.getRegistrationId(getActivity());
        // With an empty registration id no request is sent and every progress indicator and flag
        // is cleared.
        if (!"".equals(deviceID)) {
            asyncGetAndroidMessagesRequest = new AsyncGetAndroidMessagesRequest(TAG,
                    gymID, deviceID, page);
            asyncGetAndroidMessagesRequest.execute(new AsyncServerRequestTask
                    .ServerRequestTaskListener<GetAndroidMessagesResponse>() {
                @Override
                public void onServerRequestTaskComplete(GetAndroidMessagesResponse response,
                                                        String requestTag) {
                    loadingMore = false;
                    totalItems = response.getTotal();

                    // The first page builds the adapter; later pages append to it.
                    if (getListAdapter() == null) {
                        setListAdapter(new NotificationMessageArrayAdapter(getActivity(),
                                response.getMessages()));
                    } else {
                        ((NotificationMessageArrayAdapter) getListAdapter())
                                .addAll(response.getMessages());
                    }
                    dialogHelper.hideModalProgressDialog();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onServerRequestTaskError(Exception e, String requestTag) {
                    // Clears the paging flag so scrolling can try another load after the error
                    // dialog.
                    loadingMore = false;
                    dialogHelper.hideModalProgressDialog();
                    dialogHelper.showErrorDialog(e);
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            dialogHelper.hideModalProgressDialog();
            refreshLayout.setRefreshing(false);
            loadingMore = false;
        }
    }

}
