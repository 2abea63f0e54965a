/*
 * Builds a profile account list from four chained server requests. A programs request passes its
 * program ids to a client services request. Alongside it, a client balances request stores the
 * client and starts a request for unpaid visits over the last six months. The services callback
 * starts a worker thread that waits on a shared latch until the balances path has finished, or ten
 * seconds pass. It then assembles client info, balance and service rows and posts the adapter
 * update through the handler. Pull-to-refresh replaces the latch and reruns the services and
 * balances requests, and pausing cancels every request in flight.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.model.views.MyAccountItem.MyAccountType;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientServicesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetProgramsRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyAccountAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ProfileMyAccountFragment extends ProfileAbstractListFragment {

  private static final String TAG = ProfileMyAccountFragment.class.getName();

  protected SwipeRefreshLayout refreshLayout;

  private CredentialsManager credentialsManager;
  protected DialogHelper dialogHelper;

  /**
   * Each request field holds the task in flight; it is cancelled before being replaced and set
   * back to null by its own callbacks and by onPause.
   */
  private AsyncGetProgramsRequest asyncGetGetProgramsRequest;
  private AsyncGetClientServicesRequest asyncGetClientServicesRequest;
  private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;
  private AsyncGetClientVisitsRequest asyncGetVisitsRequest;

  /**
   * services, programs, mboClient and unpaidVisits are written by request callbacks and read later
   * by the worker thread started from the services callback.
   */
  private List<ClientService> services = new ArrayList<ClientService>();
  private List<Program> programs = new ArrayList<Program>();
  private Client mboClient;
  protected List<Visit> unpaidVisits = new ArrayList<Visit>();

  /**
   * With a count of one, this is released either by the balances callback on failure or by the
   * visits callback, so one finished balances path lets the worker thread go on.
   */
  private CountDownLatch countdown = new CountDownLatch(1);

  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * the fragment; the worker thread uses it to get adapter and dialog work back onto that thread.
   */
  private Handler mHandler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The credentials manager supplies the client id and is passed to every request task, so it
    // must exist before initialSetup or a refresh starts a request.
    credentialsManager = getFMAApplication().getCredentialsManager();
    dialogHelper = new DialogHelper(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_profile_myaccount, container, false);

    refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
    refreshLayout.setColorScheme(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
    refreshLayout.setOnRefreshListener (new OnRefreshListener (){
      public void onRefresh () {
        // A latch already at zero would let the worker thread through at once with the previous
        // client and visits, so each refresh needs a fresh one before the balances request starts.
        // Programs are not reloaded; the services request reuses the ids already held in programs.
        countdown = new CountDownLatch(1);
        getAsyncGetClientServicesRequest(credentialsManager.getClientId());
        getAsyncGetClientAccountBalancesRequest();
      }
    });

    return v;
  }

  @Override
  protected void initialSetup() {
    // Only the services path depends on programs, since their callback starts the services
    // request; balances runs alongside it independently.
    getAsyncGetProgramsRequest();
    getAsyncGetClientAccountBalancesRequest();
  }

  @Override
  public void onPause() {

    super.onPause();

    // Nulling each field after cancelling marks that no request of that kind is in flight.
    if(asyncGetGetProgramsRequest != null) {
      asyncGetGetProgramsRequest.cancel();
      asyncGetGetProgramsRequest = null;
    }

    if(asyncGetClientServicesRequest != null) {
      asyncGetClientServicesRequest.cancel();
      asyncGetClientServicesRequest = null;
    }

    if(asyncGetClientAccountBalancesRequest != null) {
      asyncGetClientAccountBalancesRequest.cancel();
      asyncGetClientAccountBalancesRequest = null;
    }

    if(asyncGetVisitsRequest != null) {
      asyncGetVisitsRequest.cancel();
      asyncGetVisitsRequest = null;
    }

    refreshLayout.setRefreshing(false);
  }

  /*
   * Get Client Account Balances
   */

  private void getAsyncGetClientAccountBalancesRequest() {

    // Cancels any balances task still running before starting a new one; the field then points at
    // the new task.
    if(asyncGetClientAccountBalancesRequest != null) {
      asyncGetClientAccountBalancesRequest.cancel();
    }

    asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest(
        "GetClientAccountBalancesRequest", credentialsManager, credentialsManager.getClientId());
    asyncGetClientAccountBalancesRequest.execute(createAsyncGetClientAccountBalancesRequestListener());

  }

  private ServerRequestTaskListener<GetClientAccountBalancesResponse> createAsyncGetClientAccountBalancesRequestListener() {
    return new ServerRequestTaskListener<GetClientAccountBalancesResponse>() {

      public void onServerRequestTaskComplete (GetClientAccountBalancesResponse response, String tag) {

        asyncGetClientAccountBalancesRequest = null;
        mboClient = null;

        // On success the latch is left for the visits callback to release, so the worker waits
        // until unpaid visits are loaded too. An unsuccessful response leaves mboClient null and
        // releases the latch at once, which later leads to the client-not-found dialog.
        if (response.isSuccess()) {
          mboClient = response.getClient ();
          credentialsManager.setClient (mboClient);
          getAsyncGetClientUnpaidClassesRequest (mboClient.getId ());
        } else {
          countdown.countDown ();
        }
      }

      public void onServerRequestTaskError(Exception exception, String tag) {

        // A failed request leaves no client, so the worker thread will show the not-found dialog
        // instead of a list.
        mboClient = null;
        countdown.countDown ();
        asyncGetClientAccountBalancesRequest = null;

      }
    };
  }

  /*
   * Get Programs
   */

  private void getAsyncGetProgramsRequest() {

    if(asyncGetGetProgramsRequest != null) {
      asyncGetGetProgramsRequest.cancel();
    }

    refreshLayout.post (new Runnable () {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
      }
    });

    asyncGetGetProgramsRequest = new AsyncGetProgramsRequest("GetGetProgramsRequest", credentialsManager, false);
    asyncGetGetProgramsRequest.execute(createAsyncGetProgramsRequestListener());

  }

  private ServerRequestTaskListener<GetProgramsResponse> createAsyncGetProgramsRequestListener() {
    return new ServerRequestTaskListener<GetProgramsResponse>() {

      public void onServerRequestTaskComplete(GetProgramsResponse response, String tag) {

        asyncGetGetProgramsRequest = null;

        // An unsuccessful response starts nothing further, so neither the services request nor the
        // list build runs.
        if (response.isSuccess ()) {
          // Update Member Program List
          programs.clear();
          programs.addAll(response.getPrograms());
          // Programs are stored before this call because the services request is built from their
          // ids.
          getAsyncGetClientServicesRequest(credentialsManager.getClientId());
        }
      }

      public void onServerRequestTaskError(Exception exception, String tag) {

        asyncGetGetProgramsRequest = null;

        // A programs error ends the chain, so neither services nor the list build runs.
        dialogHelper.showConnectionErrorDialog();
        refreshLayout.setRefreshing(false);
      }
    };
  }

  /*
   * Get Package Information
   */

  private void getAsyncGetClientServicesRequest(String clientId) {

    if (asyncGetClientServicesRequest != null) {
      asyncGetClientServicesRequest.cancel();
    }

    refreshLayout.post (new Runnable () {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
      }
    });

    // Services are requested from two calendar months before now up to now; add clamps the day to
    // the target month's length, so day 31 becomes day 30 when that month has 30 days.
    Calendar c = new GregorianCalendar();
    c.add(Calendar.MONTH, -2);
    Date fromDate = c.getTime();

    Date toDate = Calendar.getInstance().getTime();

    // Get ProgramIds for the request
    int[] programIds = new int[programs.size()];
    // One id per loaded program in list order, so programs with ids 3 and 7 give {3, 7}; with no
    // programs loaded the array is empty.
    for(int i = 0; i < programs.size(); i++) {
      programIds[i] = programs.get(i).getId();
    }

    asyncGetClientServicesRequest =
        new AsyncGetClientServicesRequest("GetClientServicesRequest",
            credentialsManager, clientId, fromDate, toDate, programIds, null, false);
    asyncGetClientServicesRequest.execute(createAsyncGetClientServicesRequestListener());

  }

  private ServerRequestTaskListener<GetClientServicesResponse> createAsyncGetClientServicesRequestListener() {

    return new ServerRequestTaskListener<GetClientServicesResponse>() {

      public void onServerRequestTaskComplete(GetClientServicesResponse response, String tag) {

        asyncGetClientServicesRequest = null;

        // On an unsuccessful response the earlier services are kept, and the list is still rebuilt
        // from them.
        if (response.isSuccess()) {
          services.clear();
          services.addAll(response.getClientServices());
          Collections.sort(services, GetClientServicesResponse.getSaleItemComparatorByDate());
        }

        // The latch wait runs on a separate thread so this callback returns at once.
        Thread t = new Thread(new Runnable() {
          public void run() {
            try {
              // await returns when the latch reaches zero or after ten seconds, whichever comes
              // first. Its result is ignored, so on a timeout or interruption the list is built
              // from whatever client and visits are present then, possibly none.
              countdown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            // create data elements to send to adapter
            boolean canEditProfile = false;
            GymSettings gymSettings = null;
            if (credentialsManager.getGymInfo() != null) {
              gymSettings = credentialsManager.getGymInfo().getSettings();
            }
            if (gymSettings != null) {
              canEditProfile = gymSettings.getAllowEditProfile().booleanValue();
            }

            // Rows come in the order client info, balance, then one row per service; the first two
            // appear only when a client was loaded.
            List<MyAccountItem<?>> adapterList = new ArrayList<MyAccountItem<?>>();

            List<MyAccountItem<?>> accountItems =
                MyAccountItem
                    .createList(services,
                        MyAccountItem.MyAccountType.AccountService);

            if (mboClient != null) {
              ClientAccountItem account = new ClientAccountItem();
              account.setMboClient(mboClient);
              account
                  .setMemberCreditCardOnClickListener(new OnClickListener() {

                    public void onClick (View v) {

                        ((MainNavigationActivity)getActivity()).addFragmentToStack(
                            NavigationActivityHelper.getProfileUpdateCCFragment());
                    }
                  });
              if(canEditProfile) {
                account
                    .setClientEditOnClickListener(new OnClickListener() {

                      public void onClick(View v) {

                          ((MainNavigationActivity)getActivity()).addFragmentToStack(
                              NavigationActivityHelper.getProfileUpdateMyInfoFragment());
                      }
                    });
              }
              MyAccountItem<ClientAccountItem> accountItem =
                  new MyAccountItem<ClientAccountItem>();
              accountItem.setData(account);
              accountItem
                  .setType(MyAccountType.ClientInfo);
              adapterList.add(accountItem);

              ClientBalanceItem balance = new ClientBalanceItem();
              balance.setBalance(mboClient.getAccountBalance());
              // The balance row takes the visits loaded by the six-month unpaid-visits request.
              balance.setUnpaidClasses(unpaidVisits);

              MyAccountItem<ClientBalanceItem> balanceAccountItem =
                  new MyAccountItem<ClientBalanceItem>();
              balanceAccountItem.setData(balance);
              balanceAccountItem
                  .setType(MyAccountType.BalanceInfo);
              adapterList.add(balanceAccountItem);
            }

            adapterList.addAll(accountItems);

            mHandler.post(new Runnable() {
              public void run() {
                // The fragment may have been left during the wait.
                if (getActivity() == null) {
                  return;
                }
                // With no client loaded, only an error dialog appears and the current adapter is
                // left unchanged.
                if (mboClient == null) {
                  dialogHelper.showErrorDialog(
                      getString(R.string.dialog_error_title),
                      new ApplicationException(
                          getString(R.string.profile_myaccount_client_not_found)));
                } else {
                  ProfileMyAccountAdapter listAdapter =
                      new ProfileMyAccountAdapter(getActivity(), credentialsManager, adapterList);
                  setListAdapter(listAdapter);
                  // With no services, a pricing options header is added so that section still
                  // shows.
                  if (services.size() == 0) {
                    // no services added yet, show list header
                    listAdapter.addSections(new String[] { getString(R.string.profile_myaccount_pricing_options) });
                  }
                }

                // Runs in both branches, ending the spinner that the services request turned on.
                refreshLayout.setRefreshing(false);
              }
            });

          }
        });
        t.start();
      }

      public void onServerRequestTaskError(Exception exception, String tag) {

        asyncGetClientServicesRequest = null;

        dialogHelper.showConnectionErrorDialog();
        refreshLayout.setRefreshing(false);
      }
    };
  }

  private void getAsyncGetClientUnpaidClassesRequest(String clientId) {

    if (asyncGetVisitsRequest != null) {
      asyncGetVisitsRequest.cancel();
    }

    // Unpaid visits are looked up over the last six calendar months up to now.
    Calendar c = new GregorianCalendar();
    c.add(Calendar.MONTH, -6);
    Date fromDate = c.getTime();

    Date toDate = Calendar.getInstance().getTime();

    asyncGetVisitsRequest =
        new AsyncGetClientVisitsRequest("GetVisitsRequest", credentialsManager, clientId,
            fromDate, toDate, true);
    asyncGetVisitsRequest.execute(createAsyncGetVisitsRequestListener());
  }

  private ServerRequestTaskListener<GetVisitsResponse> createAsyncGetVisitsRequestListener() {
    return new ServerRequestTaskListener<GetVisitsResponse>() {

      public void onServerRequestTaskComplete(GetVisitsResponse response, String tag) {

        asyncGetVisitsRequest = null;

        // Cleared before the success check, so a failed response leaves the balance row with no
        // unpaid visits rather than stale ones.
        unpaidVisits.clear();

        if (response.isSuccess()) {
          List<Visit> visits = response.getVisits ();
          // Sorted with the response's date comparator and then reversed, so the list holds visits
          // in the opposite order to that comparator.
          Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
          Collections.reverse(visits);
          unpaidVisits.addAll(visits);
        }
        // Released on both success and failure so the worker thread waits no longer than needed.
        countdown.countDown ();
      }

      public void onServerRequestTaskError(Exception exception, String tag) {
        asyncGetVisitsRequest = null;
        unpaidVisits.clear();
        countdown.countDown ();
      }
    };
  }

}
