package com.weldaza.fma.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.fragments.FMAFragment;

public class ForgotPasswordFragment extends FMAFragment {
	
	/**
	 * Tag for logging from this fragment.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = ForgotPasswordFragment.class.getSimpleName();
	private DialogHelper dialogHelper;
	
    private AsyncSendNewPasswordRequest asyncSendNewPasswordRequest;
    private EditText emailText;
    private Button retrievePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onPause, which always calls it.
        dialogHelper = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        retrievePassword = (Button) v.findViewById(R.id.next);
        emailText = (EditText) v.findViewById(R.id.user_email);

        // Give the button the success action color
        FMAButtonHelper.setButtonBackgroundColor(retrievePassword,  getResources().getColor(R.color.successAction));

        // Assign a more transparent shade for hint text
        emailText.setHintTextColor(ColorHelper.adjustAlpha(emailText.getTextColors().getDefaultColor(), 0.7f));
        
        createButtonsListener();
        return v;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Leaving the screen cancels a running request and drops the progress dialog so no
    	// callback targets a paused view.
    	if (asyncSendNewPasswordRequest != null) asyncSendNewPasswordRequest.cancel();
    	dialogHelper.hideModalProgressDialog();
    }

	/**
	 * Creates listeners used by the buttons to handle the click action of said buttons
	 */
	private void createButtonsListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == retrievePassword) {
					onRetrievePasswordButtonClick();
				}
			}
		};
		retrievePassword.setOnClickListener(listener);
	}

	/**
	 * Once the retrieve password button is pressed:
	 * - verify that the email address is not empty
	 * - send new password request message
	 */
	protected void onRetrievePasswordButtonClick() {
		String emailAddress = emailText.getText().toString();

		// Only rejects empty or whitespace-only input; format is not checked, the server decides.
		if (!isValidEmailAddress(emailAddress)) {
			ApplicationException appException = new ApplicationException(getString(R.string.forgot_password_invalid_email));
			dialogHelper.showErrorDialog(appException);
		} else {
			CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
			asyncSendNewPassword(credentialsManager, emailAddress);
		}
	}
	
	/**
	 * Send the requested new password to the user
	 * @param credentialsManager The CredentialsManager instance from the application
	 * @param email Email address provided in the forgot password screen
	 */
	protected void asyncSendNewPassword(CredentialsManager credentialsManager, String email) {
		// Each click replaces the stored request reference with a new one.
		asyncSendNewPasswordRequest = new AsyncSendNewPasswordRequest("SendNewPassword", credentialsManager, email);
		asyncSendNewPasswordRequest.execute(createAysncSendNewPasswordListener());
		// Modal dialog blocks further clicks until the request completes or fails.
		dialogHelper.showModalProgressDialog();
	}

	/**
	 * Handles the response from the asyncSendNewPassword call
	 * @return The listener
	 */
	private AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse> createAysncSendNewPasswordListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<BaseMindBodyResponse>() {
			@Override
			public void onServerRequestTaskComplete(BaseMindBodyResponse response, String taskTag) {
				onSendNewPasswordComplete(response);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				// Clears the request so onPause has nothing to cancel.
				asyncSendNewPasswordRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
			}
		};
	}
	
	/**
	 * Handles the send new password response. On success a confirmation is shown and the fragment stack is popped,
	 * otherwise an error is shown
	 * @param response The new password response
	 */
	protected void onSendNewPasswordComplete(BaseMindBodyResponse response) {
		// Reference cleared before handling the result, matching the error path.
		asyncSendNewPasswordRequest = null;
		dialogHelper.hideModalProgressDialog();
		
		if (response.isSuccess()) {
			String message = getString(R.string.forgot_password_success);
			dialogHelper.showSuccessDialog(message, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					((FMAActivity) getActivity()).popFragmentStack();
			}});
		} else {
			ApplicationException appException = new ApplicationException(getString(R.string.forgot_password_failed));
			dialogHelper.showErrorDialog(appException);
			
		}
	}

	/* UTILITIES */
	
	private static boolean isEmpty(String string) {
		// Trims first, so "   " counts as empty.
		return (string == null) || ("".equals(string.trim()));
	}
	
	private static boolean isValidEmailAddress(String username) {
		return (!isEmpty(username));
	}
}
