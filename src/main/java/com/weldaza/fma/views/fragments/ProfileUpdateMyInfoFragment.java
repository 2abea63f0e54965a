/*
 * Lets a signed-in client edit their profile, reusing the create-account layout and
 * CreateAccountViewDomain. onCreate builds the domain with this fragment as its listener.
 * onCreateView fills field values either from saved state or from the client. initialSetup asks
 * the domain for the field list and shows a progress dialog, which requiredFieldsFetched or
 * requiredFieldsEndedWithErrors later hides. Field values and required flags live on the
 * CreateAccountFields enum constants, so they are shared state. Saving goes through a confirmation
 * dialog, then required-flag adjustment, then validation, then either an async update or an error
 * listing.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountViewListener;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner.FieldSpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileUpdateMyInfoFragment extends ProfileAbstractFragment implements CreateAccountViewListener {
	
	/**
	 * Fetches field definitions, validates and sends the update, reporting back through the
	 * listener methods below.
	 */
	private CreateAccountViewDomain domain;
	protected DialogHelper dialogHelper;
	/**
	 * Holds the field widgets. Only children tagged with a CreateAccountFields constant are
	 * treated as fields by the validation pass.
	 */
	private ViewGroup fieldContainer;
	private Button updateAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = getFMAApplication();
		CredentialsManager credentialsManager = app.getCredentialsManager();
		this.dialogHelper = new DialogHelper(getActivity());
		this.domain = new CreateAccountViewDomain(credentialsManager, this);
		// These gyms become the HomeLocation spinner options in requiredFieldsFetched.
		this.domain.setAvailableHomeLocations(app.getGymsWithSameStudioID());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_account, container, false);
		
		this.fieldContainer = (ViewGroup) v.findViewById(R.id.field_container);
		this.updateAccount = (Button) v.findViewById(R.id.create_account);
		// The create-account layout is reused, so only the button label and color change.
		this.updateAccount.setText(R.string.profile_updatemyinfo_update_account);
		FMAButtonHelper.setButtonBackgroundColor(updateAccount, getResources().getColor(R.color.successAction));
		this.updateAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateAccountClick();
			}
		});
		// Values are keyed by enum name, mirroring onSaveInstanceState. A key absent from the
		// bundle yields null for that field.
		if(savedInstanceState != null) {
			for(CreateAccountFields field : CreateAccountViewDomain.CreateAccountFields.values()) {
				field.getInfo().setValue(savedInstanceState.getString(field.name()));
			}
		} else {
			// First creation: prefill every field from the current client's data.
			this.domain.updateFieldValuesWithClient();
		}
		
		return v;
	}
	
	protected void onUpdateAccountClick() {
		String title = getString(R.string.profile_updatemyinfo_update_account);
		String message = getString(R.string.profile_updatemyinfo_confirmation_message);
		this.dialogHelper.showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE) {
					// These calls change shared enum state. The password pair becomes required
					// only when a new password was typed, so a blank one skips password
					// validation.
					CreateAccountViewDomain.CreateAccountFields.LiabilityRelease.setRequired(false);
					if(CreateAccountViewDomain.CreateAccountFields.Password.getInfo().getValue() == null
							|| "".equals(CreateAccountViewDomain.CreateAccountFields.Password.getInfo().getValue())) {
						CreateAccountViewDomain.CreateAccountFields.Password.setRequired(false);
						CreateAccountViewDomain.CreateAccountFields.ConfirmPassword.setRequired(false);
					} else {
						CreateAccountViewDomain.CreateAccountFields.Password.setRequired(true);
						CreateAccountViewDomain.CreateAccountFields.ConfirmPassword.setRequired(true);
					}
					if(domain.validateFields()) {
						sendInfoToServer();
					} else {
						StringBuilder requiredMessages = new StringBuilder();
						// Header rows and other untagged children are skipped by the instanceof
						// check.
						for(int i = 0; i < fieldContainer.getChildCount(); i++) {
							View v = fieldContainer.getChildAt(i);
							Object tag = v.getTag();
							if(tag instanceof CreateAccountFields) {
								CreateAccountFields field = (CreateAccountFields) tag;
								// Fields with hideValidation are not tinted, but their required
								// message is still listed below.
								setFieldViewAsInvalid(v, !field.isValid() && !field.hideValidation());
								if(!field.isValid()) {
									requiredMessages.append(getString(field.getRequiredMessageResource())).append("\n");
								}
							}
						}
						// Every message ends in "\n", so two invalid fields produce two lines
						// inside the formatted string.
						ApplicationException appException = new ApplicationException(
								getString(R.string.create_account_invalid_fields, requiredMessages.toString()));
						ProfileUpdateMyInfoFragment.this.dialogHelper.showErrorDialog(
								getString(R.string.create_account_invalid_fields_title), appException);
					}
				}
			}
		});
	}
	
	private void setFieldViewAsInvalid(View v, boolean invalid) {
		// Each field view needs a child with id widget. Passing a null filter clears an earlier
		// red highlight.
		Drawable image = v.findViewById(R.id.widget).getBackground();
        if (image != null) {
        	int tint = ColorHelper.adjustAlpha(getResources().getColor(R.color.cancelAction), 0.6f);
        	image.setColorFilter(invalid ? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) : null);
        }
	}
	
	private void sendInfoToServer() {
		this.dialogHelper.showModalProgressDialog();
		// The progress dialog stays up until an async callback or onPause hides it.
		domain.execAsyncAddOrUpdateClientRequest(true);
	}
	
	@Override
	protected void initialSetup() {
		// Clearing first keeps a repeated setup from stacking duplicate widgets.
		this.fieldContainer.removeAllViews();
		this.domain.fetchCreateAccountInfo();
		this.dialogHelper.showModalProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.dialogHelper.hideModalProgressDialog();
		// Hiding the dialog first keeps a cancelled request from leaving it on screen, since no
		// callback will arrive.
		this.domain.cancelRequests();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for(CreateAccountFields field : CreateAccountViewDomain.CreateAccountFields.values()) {
			outState.putString(field.name(), field.getInfo().getValue());
		}
	}
	
	@Override
	public void requiredFieldsFetched(List<CreateAccountFields> fields) {
		// Widgets are added in the order the domain returns them. Spinners get their items before
		// setWidgetValue so there is something to select.
		for (CreateAccountFields field : fields) {
			View view = field.createWidgetView(getActivity());

			if (field.equals(CreateAccountFields.ReferredBy)) {
				CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
				v.setStringItems(this.domain.getReferralOptions());
				v.setWidgetValue(CreateAccountFields.ReferredBy.getInfo()
						.getValue());
			} else if (field.equals(CreateAccountFields.HomeLocation)) {
				CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
				List<FieldSpinnerItem> spinnerItems = new ArrayList<FieldSpinnerItem>();
				// Each gym becomes an item named by its studio, with its location ID as a string
				// value; for example ID 12 gives "12".
				for (Gym gym : domain.getAvailableHomeLocations()) {
					FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
					spinnerItem.setName(gym.getStudio());
					spinnerItem.setValue(String.valueOf(gym.getLocationID()));
					spinnerItems.add(spinnerItem);
				}
				v.setItems(spinnerItems);
				v.setWidgetValue(CreateAccountFields.HomeLocation.getInfo()
						.getValue());
			} else if (field.equals(CreateAccountFields.BirthDate)) {
				CreateAccountFieldDate date = (CreateAccountFieldDate) view;
				date.setDialogHelper(this.dialogHelper);
			} else if (field.equals(CreateAccountFields.EmergencyContactInfoName)) {
				// The header is added before the field's own widget below, so it appears above the
				// emergency contact section.
				View v = getActivity().getLayoutInflater().inflate(R.layout.appointment_header_row, fieldContainer, false);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(R.string.create_account_label_emergency_contact_info_header);
				fieldContainer.addView(v);
			}
			
			// createWidgetView may return null; any header added above stays in place regardless.
			if (view != null) {
				fieldContainer.addView(view);
			}
		}
		this.dialogHelper.hideModalProgressDialog();
	}
	
	@Override
	public void requiredFieldsEndedWithErrors(Exception exception) {
		this.dialogHelper.hideModalProgressDialog();
		this.dialogHelper.showErrorDialog(exception);
		
	}

	@Override
	public void asyncAddOrUpdateClientsRequestFinished(
			AddOrUpdateClientResponse response) {
		this.dialogHelper.hideModalProgressDialog();
		// A response can arrive yet still report failure; in that case its humanized message
		// resource is wrapped in the update-error text.
		if(response.isSuccess()) {
			this.dialogHelper.showSuccessDialog(getString(R.string.profile_updatemyinfo_success), null);
		} else {
			String errorMsg = getString(response.getHumanizedMessageResource());
			ApplicationException e = new ApplicationException(
					getString(R.string.profile_updatemyinfo_error_updating, errorMsg));
			this.dialogHelper.showErrorDialog(e);
		}
	}

	@Override
	public void asyncAddOrUpdateClientsRequestFinishedWithErrors(
			Exception exception) {
		this.dialogHelper.hideModalProgressDialog();
		// Any exception here is shown as a connection error, without its details.
		this.dialogHelper.showConnectionErrorDialog();
	}

}
