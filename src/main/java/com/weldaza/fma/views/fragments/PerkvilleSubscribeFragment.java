/*
 * Lets the signed-in client sign up for the gym's rewards program using their account email.
 * onCreate reads the business id and login from the gym settings once and keeps them in fields.
 * onResume shows the client's current email each time the screen returns. Tapping the send button
 * goes through handleButton to subscribeEmail, which sends an add-client request in the background
 * with the client's name, email and location id. The result is shown as a dialog, and the success
 * dialog pops this fragment. onDestroy cancels the request if it is still pending.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleAddClientRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class PerkvilleSubscribeFragment extends FMAFragment {

  private static final String TAG = PerkvilleSubscribeFragment.class.getSimpleName();

  /** Provides useful class to show alerts and progress dialogs */
  private DialogHelper dialogHelper;
  private TextView email;
  private Button buttonSendEmail;
  private AsyncPerkvilleAddClientRequest asyncPerkvilleAddClientRequest;
  /**
   * Filled in onCreate; these are "" and null when the gym has no settings, and are reused
   * unchanged by every later request.
   */
  private String perkvilleBusinessID;
  private String perkvilleUsername;
  private String perkvillePassword;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.dialogHelper = new DialogHelper(getActivity());

    final CredentialsManager credentialsManager =
        getFMAApplication().getCredentialsManager();
    // getGymInfo is called twice: once for the null check and once to read the settings.
    final GymSettings gymSettings =
        (credentialsManager.getGymInfo() != null) ? credentialsManager.getGymInfo().getSettings()
            : null;

    // Get the data from the gym settings regarding perkville
    perkvilleBusinessID =
        (gymSettings != null) ? "" + gymSettings.getPerkvilleBusinessID() : "";
    perkvilleUsername = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
    perkvillePassword = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (asyncPerkvilleAddClientRequest != null) {
      asyncPerkvilleAddClientRequest.cancel();
      asyncPerkvilleAddClientRequest = null;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_perkville_subscribe, container, false);
    email = (TextView) v.findViewById(R.id.email);

    int successColor = getResources().getColor(R.color.successAction);

    // A single listener sends every click to handleButton, which chooses the action by view id.
    View.OnClickListener l = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleButton((Button) v);
      }
    };

    buttonSendEmail = (Button) v.findViewById(R.id.send_email);
    FMAButtonHelper.setButtonBackgroundColor(buttonSendEmail, successColor);
    buttonSendEmail.setOnClickListener(l);

    // Create the envelope icon and set it on the email field.
    IconDrawable awesomeIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_envelope_o)
        .color(0xff333333).sizeDp(16);
    // Places the icon at the left of the email field, with no drawables at the top, right or
    // bottom.
    email.setCompoundDrawablesWithIntrinsicBounds(awesomeIcon, null, null, null);

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Update the information from the user
    final CredentialsManager credentialsManager =
        getFMAApplication().getCredentialsManager();

    // The email is read again from the credentials manager on each resume rather than being kept
    // in saved state.
    String clientEmail = credentialsManager.getClient().getEmail();
    email.setText(clientEmail);
  }

  private void subscribeEmail() {
    final CredentialsManager credentialsManager =
        getFMAApplication().getCredentialsManager();

    // Get user info and gym settings for subscribing
    final String clientEmail = credentialsManager.getClient().getEmail();
    final String clientFirstName = credentialsManager.getClient().getFirstName();
    final String clientLastName = credentialsManager.getClient().getLastName();
    // Unlike the redemption request, only the location id is sent, with no site id in front of it.
    final String locationID = credentialsManager.getGymCredentials().getLocationid();

    // Add the client to perkville
    asyncPerkvilleAddClientRequest =
        new AsyncPerkvilleAddClientRequest(TAG, clientEmail, clientFirstName, clientLastName,
            locationID, perkvilleBusinessID, perkvilleUsername, perkvillePassword);
    asyncPerkvilleAddClientRequest
        .execute(new AsyncServerRequestTask.ServerRequestTaskListener<PKVAddClientResponse>() {

          @Override
          public void onServerRequestTaskComplete(PKVAddClientResponse response, String taskTag) {
            if (response.isSuccess()) {
              String message = getString(R.string.pkv_subscription_success);
              dialogHelper.showSuccessDialog(message, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  MainNavigationActivity activity = ((MainNavigationActivity) getActivity());
                  activity.popFragmentStack();
                }
              });
            } else if (response.isFailure() && response.getErrors() != null
                && response.getErrors().size() > 0) {
              // Get the first error message
              PKVErrorCode errorCode = response.getErrors().get(0);
              dialogHelper.showErrorDialog(new Throwable(errorCode.getMessage()));
            } else {
              dialogHelper.showErrorDialog(new Throwable(
                  getString(R.string.pkv_subscription_failed)));
            }
          }

          @Override
          public void onServerRequestTaskError(Exception exception, String taskTag) {
            dialogHelper.showErrorDialog(exception);
          }

        });
  }

  /**
   * The switch runs on the view id; clicks from any id other than send_email are ignored.
   */
  private void handleButton(Button b) {
    switch (b.getId()) {

      case R.id.send_email:
        subscribeEmail();
        break;

    }
  }

}
