/*
 * Validates a client's login with the server, either with a stored username and password or
 * through a Facebook session, and reports the outcome to a listener. A password login sends one
 * validate request. A Facebook login opens a session, fetches the Graph "me" user, asks the server
 * for the client linked to that user ID, then fetches the full client record. The result ends in
 * onClientFetchComplete, onLoginError or a direct validationFinished call, and these write or
 * clear the client in the CredentialsManager. The owning screen must forward its lifecycle calls,
 * starting with onCreate, because uiHelper is created there and onPause cancels pending requests.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncLoginWithFacebookRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import java.util.ArrayList;
import java.util.List;

public class ClientViewDomain extends ViewDomain {
    private final static String TAG = ClientViewDomain.class.getSimpleName();

    /**
     * validationWillStart fires before each password or Facebook-ID request. In
     * validationFinished, a non-null exception means failure even when a client is passed, as with
     * an inactive account.
     */
    public interface ClientViewDomainListener {
        public void validationWillStart();

        public void validationFinished(Client pClient, Exception pExcetion);
    }

    /**
     * May be null; every call on it is guarded.
     */
    private ClientViewDomainListener mValidateClientListener;

    private CredentialsManager mCredentialsManager;

    /**
     * Holds the pending password request. It is nulled on completion or error so that a later call
     * does not cancel a task that has already finished.
     */
    private AsyncValidateLoginRequest asyncValidateLoginRequest;

    private Fragment mFragment;

    private Activity mActivity;

    /**
     * Shared by the public constructors, which then set either mFragment or mActivity. getContext,
     * openActiveSession and onCreate pick whichever one is set.
     */
    private ClientViewDomain(final CredentialsManager pCredentialsManager,
            final ClientViewDomainListener pListener) {
        mCredentialsManager = pCredentialsManager;
        mValidateClientListener = pListener;
    }

    public ClientViewDomain(final CredentialsManager pCredentialsManager,
            final Fragment pFragment, final ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mFragment = pFragment;
    }

    public ClientViewDomain(final CredentialsManager pCredentialsManager,
            final Activity pActivity, final ClientViewDomainListener pListener) {
        this(pCredentialsManager, pListener);
        mActivity = pActivity;
    }

    /**
     * Both stored credentials are needed for the password path. After a Facebook login both are
     * null (see loginWithFacebookUserID), so revalidation goes back through Facebook.
     */
    public void reValidateClient() {
        if (mCredentialsManager.getClientUsername() != null
                && mCredentialsManager.getClientPassword() != null) {
            this.ValidateLogin(mCredentialsManager.getClientUsername(),
                    mCredentialsManager.getClientPassword());
        } else {
            loginWithFacebook();
        }
    }

    /**
     * Any previous validate request is cancelled first, so only the latest username and password
     * are checked.
     */
    public void ValidateLogin(final String username, final String password) {
        // Keep only one request running at time
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
        }
        asyncValidateLoginRequest = new AsyncValidateLoginRequest(TAG,
                mCredentialsManager, username, password);
        if (mValidateClientListener != null) {
            mValidateClientListener.validationWillStart();
        }
        asyncValidateLoginRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {
                    @Override
                    public void onServerRequestTaskComplete(
                            final ValidateLoginResponse pResponse,
                            final String pTAG) {
                        asyncValidateLoginRequest = null;
                        // The credentials travel with the callback so they are saved only after
                        // the server accepts them and the client is active.
                        onClientFetchComplete(pResponse.getClient(), username,
                                password);
                    }

                    @Override
                    public void onServerRequestTaskError(
                            final Exception pException, final String pTAG) {
                        onLoginError(pException);
                    }
                });

    }

    /**
     * Prefers the activity. With a fragment it returns the host activity, which is null while the
     * fragment is detached.
     */
    private Context getContext() {
        return mActivity != null ? mActivity : (mFragment != null ? mFragment
                .getActivity() : null);
    }

    /**
     * An inactive client yields an ApplicationException with the inactive message, and nothing is
     * stored. An active client is stored along with the given credentials. Either way the listener
     * receives the client.
     */
    private void onClientFetchComplete(final Client pClient,
            final String pUsername, final String pPassword) {
        Exception exception = null;
        if (pClient.getInactive()) {
            exception = new ApplicationException(getContext().getString(
                    R.string.dialog_inactive_login_message));
        } else {
            mCredentialsManager.setClient(pClient);
            mCredentialsManager.setClientUsername(pUsername);
            mCredentialsManager.setClientPassword(pPassword);
        }
        if (mValidateClientListener != null) {
            mValidateClientListener.validationFinished(pClient, exception);
        }
    }

    /**
     * Clears the stored client so no earlier login stays in effect. An ApplicationException is
     * replaced by one carrying the generic invalid-login message, with the original kept as its
     * cause. Other exceptions reach the listener unchanged.
     */
    private void onLoginError(final Exception pException) {
        this.asyncValidateLoginRequest = null;
        mCredentialsManager.setClient(null);

        Exception exception = pException;
        if (exception instanceof ApplicationException) {
            exception = new ApplicationException(getContext().getString(
                    R.string.dialog_invalid_login_message), exception);
        }

        if (mValidateClientListener != null) {
            mValidateClientListener.validationFinished(null, exception);
        }
    }

    // *********************************
    // Facebook Login
    // *********************************
    private UiLifecycleHelper uiHelper;
    /**
     * Pending server lookup of the client linked to the Facebook user ID; it is replaced on each
     * new Facebook login.
     */
    private AsyncLoginWithFacebookRequest asyncLoginWithFacebookRequest;

    /**
     * True while a Graph "me" request is pending. It stops onSessionStateChange, which both
     * facebookCallback and onResume can trigger, from sending a second request.
     */
    private boolean isFetchingFacebook;

    /**
     * Asks for no extra permissions and allows the login UI, so a session is always opened.
     */
    public void loginWithFacebook() {
        openActiveSession(true, new ArrayList<String>(), facebookCallback);

    }

    /**
     * The open request is bound to the activity or fragment so the login result comes back through
     * that component. A new session is opened only if a cached token was loaded or allowLoginUI is
     * true; otherwise it returns null without touching the active session.
     */
    private Session openActiveSession(boolean allowLoginUI,
            List<String> permissions, Session.StatusCallback callback) {
        Session.OpenRequest openRequest;
        if (mActivity != null) {
            openRequest = new Session.OpenRequest(mActivity)
                    .setPermissions(permissions).setCallback(callback);
        } else {
            openRequest = new Session.OpenRequest(mFragment)
                    .setPermissions(permissions).setCallback(callback);
        }
        Session session = new Session.Builder(getContext()).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
                || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        }
        return null;
    }

    private void onSessionStateChange(final Session session,
            SessionState state, Exception exception) {
        // Runs only for an open session with no pending request. The flag is reset in the callback
        // whatever the outcome.
        if (state.isOpened() && !isFetchingFacebook) {
            isFetchingFacebook = true;
            Log.i(TAG, "Logged in...");

            Request request = Request.newMeRequest(session,
                    new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            isFetchingFacebook = false;
                            // Drops the result if another session became active while the request
                            // ran. A null user, as when the request fails, ends silently with no
                            // listener call.
                            if (session == Session.getActiveSession()) {
                                if (user != null) {
                                    loginWithFacebookUserID(user);
                                }
                            }
                        }
                    });
            Request.executeBatchAsync(request);
        } else if (state.isClosed()) {
            isFetchingFacebook = false;
            Log.i(TAG, "Logged out...");
        }
    }

    /**
     * The same callback is given to the open request and to UiLifecycleHelper, so every session
     * change goes through onSessionStateChange.
     */
    private Session.StatusCallback facebookCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Sends the Facebook user ID to the server to find the linked client, cancelling any earlier
     * lookup.
     */
    protected void loginWithFacebookUserID(final GraphUser pUser) {
        // Keep only one request running at time
        if (asyncLoginWithFacebookRequest != null) {
            asyncLoginWithFacebookRequest.cancel();
        }

        final String userID = pUser.getId();
        asyncLoginWithFacebookRequest = new AsyncLoginWithFacebookRequest(TAG,
                mCredentialsManager, userID);
        if (mValidateClientListener != null) {
            mValidateClientListener.validationWillStart();
        }
        asyncLoginWithFacebookRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<ClientFacebookIDResponse>() {
                    @Override
                    public void onServerRequestTaskComplete(
                            final ClientFacebookIDResponse pResponse,
                            final String pTAG) {
                        Client client = null;

                        // getClientFacebook may be null; in that case client stays null and the
                        // branch below treats the login as invalid.
                        if (pResponse.getClientFacebook() != null) {
                            client = pResponse.getClientFacebook()
                                    .getMBOClient();
                        }

                        // Success requires both the response flag and a linked client.
                        if (pResponse.isSuccess() && client != null) {
                            // Login is valid
                            if (client.getInactive()) {
                                // An inactive account closes the Facebook session and clears its
                                // token, then reports the client together with the inactive error.
                                Session session = Session.getActiveSession();
                                if (session != null && session.isOpened()) {
                                    session.closeAndClearTokenInformation();
                                }
                                Exception exception = new ApplicationException(
                                        getContext()
                                                .getString(
                                                        R.string.dialog_inactive_login_message));
                                if (mValidateClientListener != null) {
                                    mValidateClientListener
                                            .validationFinished(client,
                                                    exception);
                                }
                            } else {
                                // Clearing username and password makes reValidateClient choose
                                // Facebook next time. fetchClient then loads the full record and
                                // finishes in onClientFetchComplete with those null credentials.
                                mCredentialsManager.setClient(client);
                                // Clear old username and password
                                mCredentialsManager.setClientUsername(null);
                                mCredentialsManager.setClientPassword(null);
                                fetchClient(client.getId());
                            }
                        } else {
                            // Login is not valid for this Facebook user
                            Session session = Session.getActiveSession();
                            if (session != null && session.isOpened()) {
                                session.closeAndClearTokenInformation();
                            }
                            // The message names the Facebook user that has no valid linked client.
                            Exception exception = new ApplicationException(
                                    getContext()
                                            .getString(
                                                    R.string.dialog_invalid_facebook_user,
                                                    pUser.getName()));
                            if (mValidateClientListener != null) {
                                mValidateClientListener.validationFinished(
                                        client, exception);
                            }
                        }
                    }

                    @Override
                    public void onServerRequestTaskError(
                            final Exception pException, final String pTAG) {
                        // On a server error the Facebook session is closed as well, then the error
                        // is reported like a failed password login.
                        Session session = Session.getActiveSession();
                        if (session != null && session.isOpened()) {
                            session.closeAndClearTokenInformation();
                        }
                        onLoginError(pException);
                    }
                });
    }

    // *********************************
    // Fetch Client
    // *********************************

    private AsyncGetClientsRequest asyncGetClientsRequest;

    /**
     * Fetches the client by ID, replacing any pending fetch. It finishes in onClientFetchComplete,
     * passing the currently stored username and password so storing them again leaves them as they
     * were.
     */
    public void fetchClient(final String pClientID) {
        // Keep only one request running at time
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
        }

        asyncGetClientsRequest = new AsyncGetClientsRequest(TAG,
                mCredentialsManager, pClientID, true);
        asyncGetClientsRequest
                .execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {
                    @Override
                    public void onServerRequestTaskComplete(
                            final GetClientsResponse pResponse, final String pTAG) {
                        asyncGetClientsRequest = null;
                        onClientFetchComplete(pResponse.getClient(),
                                mCredentialsManager.getClientUsername(),
                                mCredentialsManager.getClientPassword());
                    }

                    @Override
                    public void onServerRequestTaskError(
                            final Exception pException, final String pTAG) {
                        asyncGetClientsRequest = null;
                        onLoginError(pException);
                    }
                });
    }

    // *********************************
    // LifeCycle Methods
    // *********************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the other lifecycle methods, since they all use uiHelper. With a
        // fragment, its host activity is used.
        super.onCreate(savedInstanceState);
        Activity act = mActivity;
        if (act == null) {
            act = mFragment.getActivity();
        }
        uiHelper = new UiLifecycleHelper(act, facebookCallback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of the Facebook login screen so the session can finish opening.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // Replays the state of a session that opened or closed while the screen was away.
        // isFetchingFacebook prevents a duplicate user request.
        Session session = Session.getActiveSession();
        if (session != null
                && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        // Cancels and nulls all three pending requests. onResume does not restart them; a caller
        // must start the login again.
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
            asyncValidateLoginRequest = null;
        }
        if (asyncLoginWithFacebookRequest != null) {
            asyncLoginWithFacebookRequest.cancel();
            asyncLoginWithFacebookRequest = null;
        }
        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = null;
        }
        uiHelper.onPause();
    }

}
