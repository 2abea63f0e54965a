/*
 * Shows the signed-in client's Perkville vouchers in a list with pull-to-refresh. Each resume and
 * each swipe calls fetchVouchers, which reads the Perkville business id and credentials from the
 * gym settings, reads the client's email, cancels any request still held in the field and starts a
 * new asynchronous one. On success with at least one voucher, the list is sorted by expiry date
 * and shown through a new adapter. On error, a dialog shows the exception. onPause cancels the
 * pending request, and the swipe spinner is turned on at every fetch and turned off in both
 * callbacks.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.model.enums.PKVVoucherSortOrder;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleGetVouchersRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.VouchersArrayAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.Collections;
import java.util.List;

public class PerkvilleVouchersFragment extends FMAListFragment {

    private static final String     TAG                             = PerkvilleVouchersFragment.class.getSimpleName();

    /**
     * Holds the request in flight, if any; fetchVouchers cancels it before replacing it, and
     * onPause cancels and clears it.
     */
    private AsyncPerkvilleGetVouchersRequest asyncPerkvilleGetVouchersRequest;
    private SwipeRefreshLayout refreshLayout;
    private DialogHelper            dialogHelper;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once from the host activity and used only by the error callback to show a dialog.
        dialogHelper = new DialogHelper(getActivity());
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_vouchers, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Set the colors
        refreshLayout.setColorScheme(R.color.primaryAction,
                R.color.navigationBarBackground, R.color.neutralAction,
                R.color.contactAction);
        // A swipe runs the same fetch as onResume, so pull-to-refresh simply reissues the request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVouchers();
            }
        });

        // Set the empty view
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        IconDrawable drawable = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText).sizeDp(150);
        // The icon goes in the top slot, so it is drawn above the empty view's text, at 150dp in
        // the menu text color.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchVouchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (asyncPerkvilleGetVouchersRequest != null) {
            asyncPerkvilleGetVouchersRequest.cancel();
            asyncPerkvilleGetVouchersRequest = null;
        }
    }

    private void fetchVouchers() {
        // The spinner starts here even when the fetch comes from onResume rather than a swipe;
        // both callbacks stop it.
        refreshLayout.setRefreshing(true);

        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();

        GymSettings gymSettings = null;
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }

        // Concatenating onto an empty string turns the business id into a String whatever its
        // type; with no gym settings the id stays empty and username and password are null.
        String businessId = "";
        if(gymSettings != null ) {
            businessId = businessId + gymSettings.getPerkvilleBusinessID();
        }
        String username =  gymSettings != null ? gymSettings.getPerkvilleUsername() : null;
        String password =  gymSettings != null ? gymSettings.getPerkvillePassword() : null;
        String clientEmail = credentialsManager.getClient().getEmail();

        if (asyncPerkvilleGetVouchersRequest != null) {
            asyncPerkvilleGetVouchersRequest.cancel();
        }

        asyncPerkvilleGetVouchersRequest = new AsyncPerkvilleGetVouchersRequest(
                TAG, businessId, clientEmail, username, password);
        asyncPerkvilleGetVouchersRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVGetVouchersResponse>() {

                    @Override
                    public void onServerRequestTaskComplete(
                            PKVGetVouchersResponse response, String taskTag) {
                        if(response.isSuccess()) {
                            // An empty voucher list, like an unsuccessful response, leaves the
                            // current adapter in place and only stops the spinner.
                            if (response.getExpanded().size() > 0) {
                                List<PKVVoucher> list = response.getExpanded();
                                // Sorts in place by expiry date, earliest first, using the
                                // comparator the sort-order enum supplies.
                                Collections.sort(list, PKVVoucherSortOrder.EXP_DATE_ASC.getComparator());
                                setListAdapter(new VouchersArrayAdapter(getActivity(), list));
                            }
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onServerRequestTaskError(Exception ex,
                                                         String taskTag) {
                        dialogHelper.showErrorDialog(ex);

                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}
