package com.weldaza.fma.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.geofence.NotificationFactory;
import com.weldaza.fma.model.InitRequestParams;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.json.AsyncInitRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationActivityHelper;

/**
 * The launcher: loads the gyms the app offers. With one gym that is already chosen it opens the
 * main screen (passing on its extras, such as a check-in notification's visit); otherwise it opens
 * the gym picker, which picks a single gym by itself. A disabled app user or an empty gym list is
 * reported and closes the app.
 */
public class SplashActivity extends Activity implements ServerRequestTaskListener<InitResponse> {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private CredentialsManager credentialsManager;
    private DialogHelper dialogHelper;
    private AsyncInitRequest initRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        credentialsManager = ((Application) getApplication()).getCredentialsManager();
        dialogHelper = new DialogHelper(this);
        loadGyms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a load still pending when the activity goes away, so it is not left running for
        // a finished screen.
        if (initRequest != null) {
            initRequest.cancel();
            initRequest = null;
        }
    }

    private void loadGyms() {
        // Shown again on retry, after an error has hidden it.
        findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
        initRequest = new AsyncInitRequest(TAG,
                new InitRequestParams(ApplicationConstants.OWNER_ID, Application.APP_VERSION_NUMBER), credentialsManager);
        // The result comes back to this activity, in onServerRequestTaskComplete or
        // onServerRequestTaskError.
        initRequest.execute(this);
    }

    @Override
    public void onServerRequestTaskComplete(InitResponse response, String taskTag) {
        // Cleared first, so onDestroy after finish() does not cancel a request that has already
        // completed.
        initRequest = null;
        switch (response.getStatus()) {
            case API_USER_DISABLED:
                showFinalError(R.string.splash_user_disabled);
                break;
            case NO_GYMS_AVAILABLE:
                showFinalError(R.string.splash_no_gyms);
                break;
            default:
                // Drops the stored gym when it is no longer offered.
                credentialsManager.setGyms(response.getGyms());
                // A check-in notification's visit is one of the stored gym's, so it goes to the main
                // screen even when several gyms are offered.
                boolean checkIn = getIntent().hasExtra(NotificationFactory.EXTRA_VISIT_CHECK_IN);
                // With several gyms and no check-in, this always opens the picker, even when a gym
                // is stored. A null gym id always opens the picker.
                if ((response.getStatus() == InitResponse.Status.HAS_EXACTLY_A_GYM || checkIn) && credentialsManager.getGymId() != null) {
                    NavigationActivityHelper.startMainNavigationActivity(this, getIntent().getExtras());
                } else {
                    NavigationActivityHelper.startInitLocationActivity(this);
                }
                ((Application) getApplication()).showTutorialScreen();
                // Closing the splash keeps Back on the next screen from returning here.
                finish();
        }
    }

    /**
     * A failed load offers to try again; closing the dialog otherwise closes the app.
     */
    @Override
    public void onServerRequestTaskError(Exception exception, String taskTag) {
        initRequest = null;
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        dialogHelper.showErrorDialog(exception, DialogHelper.createDialogsButtonsLabelsArray(null, getString(R.string.retry),
                getString(R.string.close)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // loadGyms shows the progress again, which was hidden above.
                    loadGyms();
                } else {
                    finish();
                }
            }
        });
    }

    private void showFinalError(int messageId) {
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        dialogHelper.showErrorDialog(new ApplicationException(getString(messageId)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
}
