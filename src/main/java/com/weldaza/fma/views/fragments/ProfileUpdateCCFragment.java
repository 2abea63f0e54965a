/*
 * Lets the signed-in client replace the credit card stored on their account. initialSetup fills
 * the form from the cached client and fetches the stored card for display. Pressing update runs
 * local checks first. If they pass, the entered password is confirmed with a login request, and
 * its completion sends an add-or-update request that carries only the client id and the new card.
 * Each of the three requests is held in its own field, cancelled before it is replaced and in
 * onPause. The expiration date comes only from a picker dialog, which stores the month and year as
 * strings.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.CreditCardHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateCCFragment extends ProfileAbstractFragment {

	private static final String TAG = ProfileUpdateCCFragment.class.getSimpleName();

	private TextView storedCCInfo;
	private EditText cardNumber;
	private EditText cardHolderName;
	private EditText cardExpirationDate;
	private EditText billingAddress;
	private EditText city;
	private EditText postalCode;
	private EditText password;
	private Button updateButton;

	private AsyncGetClientsRequest asyncGetClientsRequest;
	private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;
	private AsyncValidateLoginRequest asyncValidateLoginRequest;

	private DialogHelper dialogHelper;

	/**
	 * Set only by changeDate when a non-past date is picked, and sent with the update; the month
	 * is one-based, so a picker value of 0 becomes "1".
	 */
	private String selectedExpDateMonth;
	private String selectedExpDateYear;

	private final SimpleDateFormat formatterMMYYYY = new SimpleDateFormat("MM/yyyy");

	/**
	 * The picker delivers a zero-based month, which changeDate converts.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			changeDate(dayOfMonth, monthOfYear, year);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_update_cc,
				container, false);

		storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
		updateButton = (Button) v.findViewById(R.id.update);
		cardNumber = (EditText) v.findViewById(R.id.card_number);
		cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
		cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
		billingAddress = (EditText) v.findViewById(R.id.billing_address);
		city = (EditText) v.findViewById(R.id.city);
		postalCode = (EditText) v.findViewById(R.id.postal_code);
		password = (EditText) v.findViewById(R.id.password);

		// The field cannot take focus, so tapping it opens the date picker instead of the
		// keyboard.
		cardExpirationDate.setFocusable(false);

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateCCOnFile();
			}
		});

		cardExpirationDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogHelper.showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, mDateSetListener);
			}
		});

		FMAButtonHelper.setButtonBackgroundColor(updateButton, getResources().getColor(R.color.successAction));

		return v;
	}

	/**
	 * Prefills the name, address, city and postal code from the cached client. It blanks the card
	 * number, expiration date and password each time, so the form is reset after a successful
	 * update too.
	 */
	private void updateFieldsWithMBOClientData() {
		CredentialsManager credentialsManager = (this.getFMAApplication()).getCredentialsManager();
		Client mboClient = credentialsManager.getClient();
		this.cardHolderName.setText(String.format("%1$s %2$s",
				mboClient.getFirstName(), mboClient.getLastName()));
		this.billingAddress.setText(mboClient.getAddressLine1());
		this.city.setText(mboClient.getCity());
		this.postalCode.setText(mboClient.getPostalCode());

		this.cardNumber.setText(null);
		this.cardExpirationDate.setText(null);
		this.password.setText(null);
	}

	@Override
	public void initialSetup() {
		updateFieldsWithMBOClientData();
		// The stored-card lookup runs after the fields are filled; its result only changes the
		// stored-card text.
		asyncGetClientStoredCard();
	}

	@Override
	public void onPause() {
		super.onPause();

		// All three requests are cancelled and cleared so none is left running while the fragment
		// is paused.
		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
			asyncGetClientsRequest = null;
		}

		if (asyncValidateLoginRequest != null) {
			asyncValidateLoginRequest.cancel();
			asyncValidateLoginRequest = null;
		}

		if (asyncAddOrUpdateClientsRequest != null) {
			asyncAddOrUpdateClientsRequest.cancel();
			asyncAddOrUpdateClientsRequest = null;
		}

		dialogHelper.hideModalProgressDialog();
	}

	/**
	 * Accepts the picked month and year only if they are not in the past. Today's day of month is
	 * used for both dates, so the current month and year compare equal and are accepted, while any
	 * earlier month is rejected with an alert and leaves the stored values unchanged.
	 */
	private void changeDate(int day, int month, int year) {
		Calendar now = Calendar.getInstance();
		// Building today from year, month and day drops the time of day, so both compared dates
		// fall at midnight.
		Date today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getTime();
		Date selectedExpDate = new GregorianCalendar(year, month,
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTime();

		if (selectedExpDate.compareTo(today) < 0) {
			dialogHelper.showAlertDialog(android.R.string.dialog_alert_title, R.string.dialog_expiration_date_invalid);
		} else {
			cardExpirationDate.setText(formatterMMYYYY.format(selectedExpDate));
			selectedExpDateMonth = month + 1 + "";
			selectedExpDateYear = year + "";
		}
	}

	/**
	 * Gathers every failed check into one newline-separated message, so an empty password and an
	 * empty card number give two lines in a single dialog. The Luhn check runs only on a non-empty
	 * number. The login check starts only when no error was collected.
	 */
	protected void updateCCOnFile() {

		StringBuilder errorStringBuilder = new StringBuilder();

		if (password.getText().toString().trim().length() == 0) {
			errorStringBuilder.append(getString(R.string.profile_update_cc_password_error));
		}

		if (cardNumber.getText().toString().trim().length() == 0) {
			if (errorStringBuilder.length() > 0) {
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.profile_update_cc_card_error));
		} else if (!CreditCardHelper.luhnTest(cardNumber.getText().toString().trim())) {
			if (errorStringBuilder.length() > 0) {
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.checkout_cc_number_invalid));
		}

		// The field is only ever filled by changeDate, so empty here means no valid date was
		// picked.
		if (cardExpirationDate.getText().toString().trim().length() == 0) {			
			if (errorStringBuilder.length() > 0) {
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.dialog_expiration_date_invalid));
		}

		if (errorStringBuilder.length() > 0) {
			ApplicationException e = new ApplicationException(errorStringBuilder.toString());
			dialogHelper.showErrorDialog(getString(R.string.dialog_validation_error_title), e);
		} else {
			asyncValidateLogin();
		}	
	}

	/**
	 * Fetches the current client by id to read the card on file. The modal dialog opens before the
	 * task starts, and both listener outcomes close it.
	 */
	private void asyncGetClientStoredCard() {

		CredentialsManager credentialsManager = (this.getFMAApplication()).getCredentialsManager();
		String clientID = credentialsManager.getClient().getId();

		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
		}

		asyncGetClientsRequest = new AsyncGetClientsRequest("GetClientsRequest",
				credentialsManager, clientID, true);
		dialogHelper.showModalProgressDialog(R.string.checkout_retrieving_user_info);
		asyncGetClientsRequest.execute(this.createAsyncGetClientsRequestListener());
	}

	private ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {
		return new ServerRequestTaskListener<GetClientsResponse>() {
			@Override
			public void onServerRequestTaskComplete(GetClientsResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				asyncGetClientsRequest = null;

				ClientCreditCard clientCC = null;
				// A response that is not successful is shown the same way as a client with no
				// card.
				if (response.isSuccess()) {
					clientCC = response.getClient().getClientCreditCard();
				}

				updateStoredCCInfo(clientCC);
			}

			@Override
			public void onServerRequestTaskError(
					Exception exception, String taskTag) {
				// On a request error the no-card text is shown as well as the error dialog.
				updateStoredCCInfo(null);
				asyncGetClientsRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showErrorDialog(exception);
			}
		};
	}

	/**
	 * Shows the cardholder line above the type, last four digits and expiry, or the no-card
	 * message when given null.
	 */
	protected void updateStoredCCInfo(ClientCreditCard clientCC) {		
		if (clientCC != null) {
			String nameOnCard = getString(R.string.stored_cc_info_name_on_card, clientCC.getCardHolder());
			String storedInfo = getString(R.string.stored_cc_info, clientCC.getCardType(), clientCC.getLastFour(), clientCC.getExpMonth(), clientCC.getExpYear());
			storedCCInfo.setText(nameOnCard + "\n" + storedInfo);
		} else {
			storedCCInfo.setText(R.string.profile_update_cc_no_card);
		}
	}

	/**
	 * Confirms the password typed in the form with the server before any card change. The stored
	 * username is used when present; when it is null or empty, the cached client's email is used
	 * instead.
	 */
	protected void asyncValidateLogin() {
		if (asyncValidateLoginRequest != null) {
			asyncValidateLoginRequest.cancel();
		}

		CredentialsManager credentialsManager = (this.getFMAApplication()).getCredentialsManager();
		Client client = credentialsManager.getClient();

		String username = credentialsManager.getClientUsername();
		if ((username == null) || ("".equals(username))) {
			username = client.getEmail();
		}

		asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin", credentialsManager, username, password.getText().toString());
		asyncValidateLoginRequest.execute(new ServerRequestTaskListener<ValidateLoginResponse>() {

			@Override
			public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
				asyncValidateLoginRequest = null;
				dialogHelper.hideModalProgressDialog();	
				// Completion leads straight into the card update; failures are handled in
				// onServerRequestTaskError instead.
				execAsyncAddOrUpdateClientRequest();
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncValidateLoginRequest = null;				
				dialogHelper.hideModalProgressDialog();

				// An ApplicationException is reported as a rejected login, and any other exception
				// as a connection problem.
				if (exception instanceof ApplicationException) {
					dialogHelper.showErrorDialog(getString(R.string.dialog_invalid_login_title), exception);
				} else {
					dialogHelper.showConnectionErrorDialog();
				}
			}
		});

		// The dialog opens after the task is started; whichever callback runs closes it.
		dialogHelper.showModalProgressDialog(R.string.checkout_validating);
	}

	/**
	 * Builds a new Client holding only the cached client's id and a card made from the form fields
	 * and the picked expiration strings. It then sends that Client with a parameter map whose
	 * single key is "ClientCreditCard".
	 */
	public void execAsyncAddOrUpdateClientRequest() {
		if (asyncAddOrUpdateClientsRequest != null) {
			asyncAddOrUpdateClientsRequest.cancel();
		}

		// update client credit card
		CredentialsManager credentialsManager = (this.getFMAApplication()).getCredentialsManager();
		Client mboClient = credentialsManager.getClient();
		Client updateClientCC = new Client();
		updateClientCC.setId(mboClient.getId());
		ClientCreditCard ccInfo = new ClientCreditCard();
		ccInfo.setExpMonth(selectedExpDateMonth);
		ccInfo.setExpYear(selectedExpDateYear);
		ccInfo.setLastFour(cardNumber.getText().toString());
		ccInfo.setCardHolder(cardHolderName.getText().toString());
		ccInfo.setAddress(billingAddress.getText().toString());
		ccInfo.setCity(city.getText().toString());
		ccInfo.setPostalCode(postalCode.getText().toString());
		updateClientCC.setClientCreditCard(ccInfo);

		Map<String, String> params = new HashMap<String, String>();
		params.put("ClientCreditCard", "");
		asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest", credentialsManager, updateClientCC, params);
		asyncAddOrUpdateClientsRequest.execute(createAsyncAddOrUpdateClientRequestListener());
	}

	private ServerRequestTaskListener<AddOrUpdateClientResponse> createAsyncAddOrUpdateClientRequestListener() {
		return new ServerRequestTaskListener<AddOrUpdateClientResponse>() {
			@Override
			public void onServerRequestTaskComplete(AddOrUpdateClientResponse response, String taskTag) {
				// A failed response shows the server's merged errors and leaves the form as
				// entered.
				if (!response.isSuccess()) {
					asyncAddOrUpdateClientsRequest = null;
					dialogHelper.showErrorDialog(new ApplicationException(getString(
							R.string.profile_updatemyinfo_error_updating, response.getMergedErrors())));
					return;
				}
				dialogHelper.showSuccessDialog(getString(R.string.profile_updatemyinfo_success), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The form is reset and the stored card fetched again only when the user
						// clicks a button on the success dialog.
						updateFieldsWithMBOClientData();
						asyncGetClientStoredCard();
					}
				});

				asyncAddOrUpdateClientsRequest = null;
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncAddOrUpdateClientsRequest = null;
				dialogHelper.showErrorDialog(exception);
			}
		};
	}
}
