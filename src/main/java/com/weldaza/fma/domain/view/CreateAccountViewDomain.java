/*
 * Drives an account-creation form: an enum holds each field's label, widget class, input type,
 * required flag, validator and current value, and this domain fills, checks and submits those
 * values. fetchCreateAccountInfo sets up a two-count latch and starts the liability and
 * required-fields requests. The required-fields response marks fields required and may start a
 * referral-types request; a background thread then waits up to ten seconds on the latch and posts
 * the outcome to the listener through a Handler. Field values live in the enum constants, so every
 * instance of this class shares them. Submitting sends only the fields that are currently required
 * and, on success, saves the client, username and password in the credentials manager.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.LiabilityInfo;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;
import com.weldaza.fma.model.views.createaccount.ValidateBirthDate;
import com.weldaza.fma.model.views.createaccount.ValidateEmptyText;
import com.weldaza.fma.model.views.createaccount.ValidateNull;
import com.weldaza.fma.model.views.createaccount.ValidateTextEmail;
import com.weldaza.fma.model.views.createaccount.ValidateTextPassword;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientReferralTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLiabilityInfoSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetRequiredClientFieldsRequest;
import com.weldaza.fma.views.widgets.CreateAccountFieldCheckbox;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldGender;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;
import com.weldaza.fma.views.widgets.CreateAccountFieldView;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CreateAccountViewDomain extends ViewDomain {

	private static final String TAG = CreateAccountViewDomain.class
			.getSimpleName();

	// Required client field names returned by the server
	private static final String ADDRESS_LINE = "AddressLine1";
	private static final String STATE = "State";
	private static final String CITY = "City";
	private static final String POSTAL_CODE = "PostalCode";
	private static final String HOME_PHONE = "HomePhone";
	private static final String MIDDLE_NAME = "MiddleName";
	private static final String MOBILE_PHONE = "MobilePhone";
	private static final String WORK_PHONE = "WorkPhone";
	private static final String EMERG_CONTACT = "EmergContact";
	/**
	 * EMERG_CONTACT switches on three emergency-contact fields at once, and IS_MALE switches on
	 * the Gender field, so these server names do not match the enum constant names one to one.
	 */
	private static final String IS_MALE = "IsMale";
	private static final String REFERRED_BY = "ReferredBy";

	/**
	 * Each constant keeps its value in its own CreateAccountFieldInfo, whose parameter name is the
	 * constant's name(), for example "FirstName"; that name becomes the request key when
	 * submitting. Enum constants are process-wide singletons, so setRequired changes last until
	 * resetFieldValues restores the defaults.
	 */
	public enum CreateAccountFields {
		/**
		 * The trailing boolean is the default required flag, which is kept separately so it can be
		 * restored later.
		 */
		FirstName(
				R.string.create_account_label_first_name,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS, true), 

		MiddleName(
				R.string.create_account_label_middle_name, R.string.empty_message,
					CreateAccountFieldText.class,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS, false), 

		LastName(
				R.string.create_account_label_last_name, R.string.empty_message,
					CreateAccountFieldText.class,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS, true), 

		/**
		 * The validator replaces the default empty-text check, and the last resource replaces the
		 * required message, which otherwise falls back to the label.
		 */
		Email(
				R.string.create_account_label_email,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				true,
				new ValidateTextEmail(), R.string.create_account_email_validation_error), 

		/**
		 * This checkbox has no input type, so inputType stays at -1; its value starts as "false"
		 * rather than empty after a reset.
		 */
		EmailOptIn(
				R.string.create_account_label_email_optin,
				R.string.empty_message,
				CreateAccountFieldCheckbox.class,
				true, new ValidateNull()), 

		Username(
				R.string.create_account_label_username,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT,
				true), 

		Password(
				R.string.create_account_label_password,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				true), 

		/**
		 * Password is declared above this constant, so it is already initialized when this
		 * validator is built; if it were moved below, Password would still be null here and enum
		 * initialization would throw NullPointerException.
		 */
		ConfirmPassword(
				R.string.create_account_label_confirmpassword,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				true, new ValidateTextPassword(Password.getInfo()), R.string.create_account_password_validation_error), 

		/**
		 * Its value is the home gym's id as a string, as filled in by updateFieldValuesWithClient.
		 */
		HomeLocation(
				R.string.create_account_label_homelocation,
				R.string.empty_message,
				CreateAccountFieldSpinner.class,
				true), 

		Gender(
				R.string.create_account_label_gender,
				R.string.empty_message,
				CreateAccountFieldGender.class, false), 

		AddressLine1(
				R.string.create_account_label_address_line1,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, false), 


		City(
				R.string.create_account_label_city,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				false),

		State(
				R.string.create_account_label_state,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				false),

		Country(
				R.string.create_account_label_country,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				true),

		PostalCode(
				R.string.create_account_label_postal_code,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT,
				false),

		MobilePhone(
				R.string.create_account_label_mobile_phone,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE,
                false), 

		HomePhone(
				R.string.create_account_label_home_phone,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE,
				false), 

		WorkPhone(
				R.string.create_account_label_work_phone,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE,
				false), 

		/**
		 * The final true sets hideValidation; values filled from a client use the yyyy-MM-dd
		 * pattern.
		 */
		BirthDate(
				R.string.create_account_label_birth_date,
				R.string.empty_message,
				CreateAccountFieldDate.class, true,
				new ValidateBirthDate(), R.string.create_account_birthday_validation_error, true), 

		ReferredBy(
				R.string.create_account_label_referred_by,
				R.string.empty_message,
				CreateAccountFieldSpinner.class, false), 

		EmergencyContactInfoName(
				R.string.create_account_label_emergency_contact_info_name,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PERSON_NAME
						| InputType.TYPE_TEXT_FLAG_CAP_WORDS, false), 

		EmergencyContactInfoRelationship(
				R.string.create_account_label_emergency_contact_info_relationship,
				R.string.empty_message,
				CreateAccountFieldText.class,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
				false),

		EmergencyContactInfoPhone(
				R.string.create_account_label_emergency_contact_info_phone,
				R.string.empty_message,
				CreateAccountFieldText.class, InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE,
				false),

		/**
		 * With no label, hint or widget class, createWidgetView returns null for this constant. It
		 * becomes required only when the server reports liability info as enabled.
		 */
		LiabilityRelease(0, 0, null, false,
				new ValidateNull());

		private Class<? extends CreateAccountFieldView<?>> viewTypeClass;
		private CreateAccountFieldInfo info;
		private boolean required;
		private boolean hideValidation;
		/**
		 * -1 means no input type was given; createWidgetView applies only values of zero or more.
		 */
		private int inputType = -1;
		private ValidateField<CreateAccountFieldInfo> validator;
		/**
		 * Restored by resetFieldValues, because the server responses only ever switch required on
		 * and never back off.
		 */
		private boolean originalRequiredValue;
		/**
		 * Defaults to the label resource unless a constructor overrides it.
		 */
		private int requiredMessageResource;

		/**
		 * Every other constructor chains to this one, so each constant starts with
		 * ValidateEmptyText and with the label as its required message before any overrides are
		 * applied.
		 */
		CreateAccountFields(int labelResource, int hintResource,
				Class<? extends CreateAccountFieldView<?>> viewTypeClass,
				boolean required) {
			this.required = required;
			originalRequiredValue = required;

			this.viewTypeClass = viewTypeClass;

			info = new CreateAccountFieldInfo();
			info.setHint(hintResource);
			info.setLabel(labelResource);
			info.setParameterName(name());

			validator = new ValidateEmptyText();
			this.requiredMessageResource = labelResource;
		}

		CreateAccountFields(int labelResource, int hintResource,
				Class<? extends CreateAccountFieldView<?>> viewTypeClass,
				boolean required, ValidateField<CreateAccountFieldInfo> validator) {
			this(labelResource, hintResource, viewTypeClass, required);
			this.validator = validator;
		}

		/**
		 * Typing the class as CreateAccountFieldText lets only text widgets take an input type.
		 */
		CreateAccountFields(int labelResource, int hintResource,
				Class<CreateAccountFieldText> viewTypeClass, int inputType,
				boolean required) {
			this(labelResource, hintResource, viewTypeClass, required);
			this.inputType = inputType;
		}

		CreateAccountFields(int labelResource, int hintResource,
				Class<CreateAccountFieldText> viewTypeClass, int inputType,
				boolean required, ValidateField<CreateAccountFieldInfo> validator) {
			this(labelResource, hintResource, viewTypeClass, inputType, required);
			this.validator = validator;
		}

		CreateAccountFields(int labelResource, int hintResource,
				Class<CreateAccountFieldText> viewTypeClass, int inputType,
				boolean required, ValidateField<CreateAccountFieldInfo> validator,
				int requiredMessageResource) {
			this(labelResource, hintResource, viewTypeClass, inputType, required,
					validator);
			this.requiredMessageResource = requiredMessageResource;
		}

		/**
		 * Used only by BirthDate, which is the only constant that hides its validation.
		 */
		CreateAccountFields(int labelResource, int hintResource,
				Class<? extends CreateAccountFieldView<?>> viewTypeClass,
				boolean required, ValidateField<CreateAccountFieldInfo> validator,
				int requiredMessageResource, boolean hideValidation) {
			this(labelResource, hintResource, viewTypeClass, required, validator,
					requiredMessageResource);
			this.hideValidation = hideValidation;
		}

		CreateAccountFields(int labelResource, int hintResource,
				Class<? extends CreateAccountFieldView<?>> viewTypeClass,
				boolean required, ValidateField<CreateAccountFieldInfo> validator,
				int requiredMessageResource) {
			this(labelResource, hintResource, viewTypeClass, required, validator);
			this.requiredMessageResource = requiredMessageResource;
		}

		/**
		 * Builds the widget by reflection through its public constructor that takes a Context. A
		 * null class or any failure while constructing, which is only printed, makes the method
		 * return null. The value is read first and applied last, after setInfo and the input type.
		 * The tag is set to this constant so a caller can map the view back to its field.
		 */
		@SuppressWarnings("unchecked")
		public View createWidgetView(Context ctx) {
			String value = info.getValue();

			CreateAccountFieldView<?> fieldView = null;
			if (viewTypeClass != null) {
				try {
					Constructor<?> constr = viewTypeClass
							.getConstructor(Context.class);
					fieldView = ((CreateAccountFieldView<?>) constr
							.newInstance(ctx));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (fieldView != null) {
				fieldView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				fieldView.setInfo(info);
				// The input type is applied only to text widgets and only when one was given.
				if (fieldView instanceof CreateAccountFieldText && inputType >= 0) {
					((CreateAccountFieldText) fieldView).setInputType(inputType);
				}
				fieldView.setTag(this);
				fieldView.setWidgetValue(value);
			}

			return fieldView;
		}

		public CreateAccountFieldInfo getInfo() {
			return info;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public boolean hideValidation() {
			return hideValidation;
		}

		public void setHideValidation(boolean hideValidation) {
			this.hideValidation = hideValidation;
		}

		/**
		 * Runs the validator against the shared info; with the default ValidateEmptyText, for
		 * example, the result depends on whether the stored value is empty.
		 */
		public boolean isValid() {
			return validator.validate(info);
		}

		public boolean getOriginalRequiredValue() {
			return originalRequiredValue;
		}

		public int getRequiredMessageResource() {
			return requiredMessageResource;
		}

		public void setRequiredMessageResource(int requiredMessageResource) {
			this.requiredMessageResource = requiredMessageResource;
		}
	}

	/**
	 * The two required-fields callbacks arrive either through the Handler or, on a required-fields
	 * request error, straight from that request's error callback.
	 */
	public static interface CreateAccountViewListener {

		public void requiredFieldsFetched(List<CreateAccountFields> fields);

		public void requiredFieldsEndedWithErrors(Exception e);

		public void asyncAddOrUpdateClientsRequestFinished(
				AddOrUpdateClientResponse response);

		public void asyncAddOrUpdateClientsRequestFinishedWithErrors(
				Exception exception);

	}

	private CredentialsManager credentialsManager;
	private CreateAccountViewListener listener;
	private LiabilityInfo liabilityInfo;
	/**
	 * Counts one for the liability request and one for either the required-fields response without
	 * ReferredBy or the referral-types request. It is volatile because fetchCreateAccountInfo
	 * replaces it while a waiting thread reads it.
	 */
	private volatile CountDownLatch countdown = new CountDownLatch(2);
	

	private AsyncGetRequiredClientFieldsRequest asyncGetRequiredClientFieldsRequest;
	private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;
	private AsyncGetClientReferralTypesRequest asyncGetClientReferralTypesRequest;
	private AsyncGetLiabilityInfoSQLRequest asyncGetLiabilityInfoSQLRequest;

	/**
	 * The same list instance is cleared and refilled, and getReferralOptions returns this live
	 * list rather than a copy.
	 */
	private List<String> referralOptions = new ArrayList<String>();
	private List<Gym> availableHomeLocations;

	
	
	/**
	 * A Handler built this way binds to the Looper of the thread that constructs this object, so
	 * posted work runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Resetting here wipes values and required flags left by any earlier instance, since they are
	 * stored in the enum.
	 */
	public CreateAccountViewDomain(CredentialsManager credentialsManager,
			CreateAccountViewListener listener) {
		this.credentialsManager = credentialsManager;
		this.listener = listener;

		resetFieldValues();
	}

	/**
	 * Each reference is nulled after cancelling, so a later call or a new request does not cancel
	 * the same task twice.
	 */
	public void cancelRequests(){
		if(asyncGetRequiredClientFieldsRequest != null){
			asyncGetRequiredClientFieldsRequest.cancel();
			asyncGetRequiredClientFieldsRequest = null;
		}
		
		if(asyncAddOrUpdateClientsRequest != null){
			asyncAddOrUpdateClientsRequest.cancel();
			asyncAddOrUpdateClientsRequest = null;
		}
		
		if(asyncGetClientReferralTypesRequest != null){
			asyncGetClientReferralTypesRequest.cancel();
			asyncGetClientReferralTypesRequest = null;
		}
		
		if(asyncGetLiabilityInfoSQLRequest != null){
			asyncGetLiabilityInfoSQLRequest.cancel();
			asyncGetLiabilityInfoSQLRequest = null;
		}
	}
	
	/**
	 * EmailOptIn gets "false" because it is a checkbox value; every other field becomes an empty
	 * string.
	 */
	private void resetFieldValues() {
		// Clear all values and restore the original required flags
		for (CreateAccountFields field : CreateAccountFields.values()) {
			if(CreateAccountFields.EmailOptIn.equals(field)){
				
				field.getInfo().setValue("false");
			} else {
				
				field.getInfo().setValue("");
			}

			field.setRequired(field.getOriginalRequiredValue());
		}
	}

	

	/**
	 * Uses the client stored in the credentials manager; a null client leaves the fields
	 * unchanged.
	 */
	public void updateFieldValuesWithClient() {
		Client client = credentialsManager.getClient();
		updateFieldValuesWithClient(client);
	}

	/**
	 * Only fills fields that are still null or empty, so values the user already entered are never
	 * overwritten; the e-mail opt-in, which starts at "false" rather than empty, takes the client's
	 * value. Does nothing when client is null.
	 */
	public void updateFieldValuesWithClient(Client client) {
		if (client != null) {
			for (CreateAccountFields field : CreateAccountFields.values()) {
				String valueSaved = field.getInfo().getValue();
				if (valueSaved != null && !"".equals(valueSaved) && field != CreateAccountFields.EmailOptIn) {
					continue;
				}

				// Fill with values that are known
				switch (field) {
				case FirstName:
					field.getInfo().setValue(client.getFirstName());
					break;
				case MiddleName:
					field.getInfo().setValue(client.getMiddleName());
					break;
				case LastName:
					field.getInfo().setValue(client.getLastName());
					break;
				case AddressLine1:
					field.getInfo().setValue(client.getAddressLine1());
					break;
				case City:
					field.getInfo().setValue(client.getCity());
					break;
				case Country:
					field.getInfo().setValue(client.getCountry());
					break;
				case State:
					field.getInfo().setValue(client.getState());
					break;
				case PostalCode:
					field.getInfo().setValue(client.getPostalCode());
					break;
				case HomePhone:
					field.getInfo().setValue(client.getHomePhone());
					break;
				case MobilePhone:
					field.getInfo().setValue(client.getMobilePhone());
					break;
					
				case WorkPhone:
					field.getInfo().setValue(client.getWorkPhone());
					break; 
					
				case BirthDate:
					// With no birth date the field keeps its current value; otherwise it takes a
					// four-digit year, month and day joined by hyphens.
					if(client.getBirthDate() != null){
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String dateString = formatter.format(client.getBirthDate());
						
						field.getInfo().setValue(dateString);
					}
					
					break;

				case Email:
					field.getInfo().setValue(client.getEmail());
					break;

				case Username:
					field.getInfo().setValue(client.getUsername());
					break;

				case EmailOptIn:
						// Lower-casing turns a value such as "True" into "true", which matches the
						// "false" written by resetFieldValues.
						field.getInfo().setValue(client.getEmailOptIn().toLowerCase());
					break;
					
				case ReferredBy:
						field.getInfo().setValue(client.getReferredBy());
					break;
					
				case EmergencyContactInfoName:
						field.getInfo().setValue(client.getEmergencyContactInfoName());
					break;
					
				case EmergencyContactInfoRelationship:
						field.getInfo().setValue(client.getEmergencyContactInfoRelationship());
					break;
					
				case EmergencyContactInfoPhone:
						field.getInfo().setValue(client.getEmergencyContactInfoPhone());
					break;
				
				case HomeLocation:
					// The gym id becomes a decimal string, for example 12 becomes "12"; without a
					// location or id the value is set to null.
					Integer id = client.getHomeLocation() != null ? client.getHomeLocation().getId() : null;
					
					field.getInfo().setValue(id != null ? String.valueOf(id) : null);
					break;
					
				case Gender:
					if (client.getGender() != null) {
						field.getInfo().setValue(client.getGender().toLowerCase());
					}
					break;
				// Both password fields take the stored password, so the confirmation validator
				// sees two matching values.
				case Password:
				case ConfirmPassword:
					field.getInfo().setValue(credentialsManager.getClientPassword());
					break;
				default:
					break;
				}
			}
		}
	}

	

	/**
	 * A new latch of two must exist before either request starts, so the countdowns from this
	 * round land on it rather than on a latch an earlier round used up.
	 */
	public void fetchCreateAccountInfo() {
		countdown = new CountDownLatch(2);
		lookForLiabilityInfo();
		lookForRequiredClientFields();
	}

	
	/**
	 * Called from the required-fields response when the server lists ReferredBy; this request's
	 * success or error then supplies the latch's second count.
	 */
	public void lookupReferredByFields() {
		if (asyncGetClientReferralTypesRequest != null) {
			asyncGetClientReferralTypesRequest.cancel();
		}

		asyncGetClientReferralTypesRequest = new AsyncGetClientReferralTypesRequest(
				"GetClientReferralTypes", credentialsManager);

		asyncGetClientReferralTypesRequest
				.execute(createClientReferralTypesResponseListener());
	}

	private void clientReferralRequestDone() {
		countdown.countDown();
	}

	/**
	 * Logic after AsyncRequest for client referral types completed
	 */
	private ServerRequestTaskListener<GetClientReferralTypesResponse> createClientReferralTypesResponseListener() {
		return new ServerRequestTaskListener<GetClientReferralTypesResponse>() {

			@Override
			public void onServerRequestTaskComplete(
					GetClientReferralTypesResponse response, String taskTag) {
				// The list is cleared on both paths so options from an earlier round do not
				// survive; an empty list after an error makes the waiting thread report failure
				// while ReferredBy is required.
				referralOptions.clear();
				referralOptions.addAll(response.getClientReferralTypes());
				clientReferralRequestDone();

			}

			@Override
			public void onServerRequestTaskError(Exception exception,
					String taskTag) {
				referralOptions.clear();

				clientReferralRequestDone();

			}
		};
	}

	/**
	 * Requests the liability info
	 */
	public void lookForLiabilityInfo() {

		if (asyncGetLiabilityInfoSQLRequest != null) {
			asyncGetLiabilityInfoSQLRequest.cancel();
		}

		asyncGetLiabilityInfoSQLRequest = new AsyncGetLiabilityInfoSQLRequest(
				"GetLiabilityInfo", credentialsManager);

		asyncGetLiabilityInfoSQLRequest
				.execute(createLiabilityInfoResponseListener());
	}

	private void liabilityInfoRequestDone() {
		countdown.countDown();
	}

	/**
	 * Logic after AsyncRequest for liability info completed
	 */
	private ServerRequestTaskListener<GetLiabilityInfoResponse> createLiabilityInfoResponseListener() {
		return new ServerRequestTaskListener<GetLiabilityInfoResponse>() {

			@Override
			public void onServerRequestTaskComplete(
					GetLiabilityInfoResponse response, String taskTag) {
				// When liability is enabled, LiabilityRelease becomes required, which puts it into
				// getRequiredFields and so into the submitted parameters.
				liabilityInfo = response.getLiabilityInfo();

				if (liabilityInfo.isEnabled()) {
					CreateAccountFields.LiabilityRelease.setRequired(true);
				}

				liabilityInfoRequestDone();

			}

			@Override
			public void onServerRequestTaskError(Exception exception,
					String taskTag) {
				// A null here makes the waiting thread report an error, whatever the other
				// requests returned.
				liabilityInfo = null;

				liabilityInfoRequestDone();

			}

		};
	}

	public void lookForRequiredClientFields() {
		
		if (asyncGetRequiredClientFieldsRequest != null) {
			asyncGetRequiredClientFieldsRequest.cancel();
		}
		
		// The request is created with an empty tag string, unlike the other requests here.
		asyncGetRequiredClientFieldsRequest = new AsyncGetRequiredClientFieldsRequest(
				"", credentialsManager);

		asyncGetRequiredClientFieldsRequest
				.execute(createRequiredClientFieldsResponseListener());
	}

	/**
	 * Logic after AsyncRequest for required fields completed
	 */
	private ServerRequestTaskListener<GetRequiredClientFieldsResponse> createRequiredClientFieldsResponseListener() {
		return new ServerRequestTaskListener<GetRequiredClientFieldsResponse>() {

			@Override
			public void onServerRequestTaskComplete(
					GetRequiredClientFieldsResponse response, String taskTag) {

				boolean hasToQueryReferredBy = false;

				// Names not matched below are ignored, and matched fields are only ever switched
				// on.
				for (String field : response.getRequiredClientFields()) {
					if (ADDRESS_LINE.equals(field)) {
						CreateAccountFields.AddressLine1.setRequired(true);
					} else if (STATE.equals(field)) {
						CreateAccountFields.State.setRequired(true);
					} else if (CITY.equals(field)) {
						CreateAccountFields.City.setRequired(true);
					} else if (POSTAL_CODE.equals(field)) {
						CreateAccountFields.PostalCode.setRequired(true);
					} else if (HOME_PHONE.equals(field)) {
						CreateAccountFields.HomePhone.setRequired(true);
					} else if (MIDDLE_NAME.equals(field)) {
						CreateAccountFields.MiddleName.setRequired(true);
					} else if (MOBILE_PHONE.equals(field)) {
						CreateAccountFields.MobilePhone.setRequired(true);
					} else if (WORK_PHONE.equals(field)) {
						CreateAccountFields.WorkPhone.setRequired(true);
					} else if (EMERG_CONTACT.equals(field)) {
						CreateAccountFields.EmergencyContactInfoName
								.setRequired(true);
						CreateAccountFields.EmergencyContactInfoPhone
								.setRequired(true);
						CreateAccountFields.EmergencyContactInfoRelationship
								.setRequired(true);
					} else if (IS_MALE.equals(field)) {
						CreateAccountFields.Gender.setRequired(true);
					} else if (REFERRED_BY.equals(field)) {
						// The latch is not counted down on this path; the referral-types callback
						// supplies that count instead.
						hasToQueryReferredBy = true;
						CreateAccountFields.ReferredBy.setRequired(true);

						// Get that dynamic field referredBy options
						lookupReferredByFields();
					}
				}

				// Example: liability finishes first (2 to 1), no ReferredBy is listed so this
				// brings it to 0, and the waiting thread proceeds at once.
				if (!hasToQueryReferredBy) {
					countdown.countDown();
				}

				// The wait runs on its own thread so the callback's thread is not blocked. The
				// result of await, including a timeout, is ignored; the state check after it
				// decides between success and error.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							countdown.await(10,TimeUnit.SECONDS);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Finish the setup
						if (listener != null) {
							// Posting through the Handler delivers the listener call on the thread
							// that created this domain.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Fails when ReferredBy is required but no options arrived, or
									// when liability info is null because its request failed or
									// had not finished before the ten-second timeout.
									if ((CreateAccountFields.ReferredBy
											.isRequired() && referralOptions
											.isEmpty())
											|| (liabilityInfo == null)) {
										Exception e = new Exception("");
										listener.requiredFieldsEndedWithErrors(e);
									} else {
										listener.requiredFieldsFetched(getRequiredFields());
									}
								}
							});
						}
					}
				}).start();
			}

			@Override
			public void onServerRequestTaskError(Exception exception,
					String taskTag) {

				// Reported directly without waiting on the latch, so the liability request may
				// still be running.
				if (listener != null) {
					listener.requiredFieldsEndedWithErrors(exception);
				}

			}

		};
	}

	/**
	 * The list follows enum declaration order and reflects the current required flags, including
	 * changes made by the server responses.
	 */
	public List<CreateAccountFields> getRequiredFields() {
		List<CreateAccountFields> fields = new ArrayList<CreateAccountFields>();

		for (CreateAccountFields createAccountField : CreateAccountFields
				.values()) {
			if (createAccountField.isRequired()) {
				fields.add(createAccountField);
			}
		}

		return fields;
	}

	public LiabilityInfo getLiabilityInfo() {
		return liabilityInfo;
	}

	public List<String> getReferralOptions() {
		return referralOptions;
	}

	public List<Gym> getAvailableHomeLocations() {
		return availableHomeLocations;
	}

	public void setAvailableHomeLocations(List<Gym> availableHomeLocations) {
		this.availableHomeLocations = availableHomeLocations;
	}

	public boolean validateFields() {
		boolean isValid = true;

		for (CreateAccountFields field : getRequiredFields()) {
			// &= does not short-circuit, so every required field's validator runs; with three
			// required fields where the second fails, the result is false and the third is still
			// checked.
			isValid &= field.isValid();
		}

		return isValid;
	}

	/**
	 * Executes the AsyncAddOrUpdateClientRequest to create an account.
	 */
	public void execAsyncAddOrUpdateClientRequest() {
		execAsyncAddOrUpdateClientRequest(false);
	}
	
	/**
	 * Cancels any submit still in flight, so at most one runs at a time.
	 */
	public void execAsyncAddOrUpdateClientRequest(boolean sendClient) {

		if (asyncAddOrUpdateClientsRequest != null) {
			asyncAddOrUpdateClientsRequest.cancel();
		}

		Map<String, String> params = new HashMap<String, String>();
		// Add the required fields to the parameters to send
		for (CreateAccountFields field : getRequiredFields()) {
			CreateAccountFieldInfo info = field.getInfo();
			params.put(info.getParameterName(), info.getValue());
		}
		
		// Only send the stored client when asked to
		Client client = sendClient ? credentialsManager.getClient() : null;
		if(client != null){
			client.setPassword(credentialsManager.getClientPassword());
		}
		
		asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest(
				"AddOrUpdateClientRequest", credentialsManager, client, params);

		asyncAddOrUpdateClientsRequest
				.execute(createAsyncAddOrUpdateClientRequestListener());

	}

	/**
	 * Logic after AsyncRequest for client info completed
	 */
	private ServerRequestTaskListener<AddOrUpdateClientResponse> createAsyncAddOrUpdateClientRequestListener() {
		return new ServerRequestTaskListener<AddOrUpdateClientResponse>() {

			@Override
			public void onServerRequestTaskComplete(
					AddOrUpdateClientResponse response, String taskTag) {

				Client client = response.getClient();

				if (response.isSuccess()) {

					// The returned client and the username and password typed into the form are
					// saved so they can be used for logging in later.
					credentialsManager.setClient(client);

					// If success then save the username and password to login
					// later
					credentialsManager
							.setClientUsername(CreateAccountFields.Username
									.getInfo().getValue());

					credentialsManager
							.setClientPassword(CreateAccountFields.Password
									.getInfo().getValue());

					
				}

				// The reference is cleared before the listener runs, so the listener can start
				// another submit; the listener is told on both successful and unsuccessful
				// responses.
				asyncAddOrUpdateClientsRequest = null;
				
				if (listener != null) {
					listener.asyncAddOrUpdateClientsRequestFinished(response);
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception,
					String taskTag) {
				
				// Cleared on errors as well, so cancelRequests does not cancel a finished task.
				asyncAddOrUpdateClientsRequest = null;
				
				if (listener != null) {
					listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(exception);
				}

			}

		};
	}
}
