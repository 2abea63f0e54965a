/*
 * Builds a sign-up form whose fields come from a server fetch, then submits the entered client
 * data. onCreateView wires up the domain object and either restores field values from saved state
 * or seeds them from a matched client. onResume starts the field fetch while the container is
 * empty, and requiredFieldsFetched later adds one widget per returned field. A tap on the create
 * button validates the fields, may show a liability release, and then sends the request. The
 * result callbacks hide the progress dialog and log an analytics event, then finish the activity
 * with RESULT_OK or show an error. Field values are kept on the field enum constants' info
 * objects, so saving and restoring state goes through those objects rather than through the views.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateAccountFragment extends FMAFragment implements CreateAccountViewDomain.CreateAccountViewListener{
    private static final String TAG = CreateAccountFragment.class.getSimpleName();
    /**
     * Bundle key for the Client that prefills the form. It is read only on a fresh start, when
     * there is no saved state.
     */
    public static final String ARG_MATCHED_CLIENT = "CreateAccountFragment.ARG_MATCHED_CLIENT";
    public static final int ACCOUNT_CREATED = 114;

    private ViewGroup fieldContainer;
    private Button createAccount;
    private CreateAccountViewDomain domain;
    private DialogHelper dialogHelper;

    /**
     * The client is stored as a Serializable argument. onCreateView reads it back only when
     * savedInstanceState is null, so after recreation the saved field values take its place.
     */
    public static CreateAccountFragment newInstance(Client matchedClient) {
        CreateAccountFragment f = new CreateAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCHED_CLIENT, matchedClient);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_account, container, false);

        fieldContainer = (ViewGroup) v.findViewById(R.id.field_container);
        createAccount = (Button) v.findViewById(R.id.create_account);
        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAccountClick();
            }
        });

        // Every listener callback, onResume and onPause use this helper for progress and error
        // dialogs.
        dialogHelper = new DialogHelper(getActivity());
        FMAButtonHelper.setButtonBackgroundColor(createAccount, getResources().getColor(R.color.successAction));

        Application app = getFMAApplication();
        domain = new CreateAccountViewDomain(app.getCredentialsManager(), this);
        domain.setAvailableHomeLocations(app.getGymsWithSameStudioID());

        // On recreation each field's value is read back under its enum name, the same key
        // onSaveInstanceState writes. A key missing from the bundle yields null from getString.
        if(savedInstanceState != null) {
            for(CreateAccountViewDomain.CreateAccountFields field: CreateAccountViewDomain.CreateAccountFields.values()) {
                field.getInfo().setValue(savedInstanceState.getString(field.name()));
            }
        } else {
            Bundle args = getArguments();
            if(args != null && args.containsKey(ARG_MATCHED_CLIENT))  {
                Client client = (Client) args.getSerializable(ARG_MATCHED_CLIENT);
                domain.updateFieldValuesWithClient(client);
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty container means the widgets have not been built for this view, for example
        // after onCreateView inflated a fresh layout, so the fields are fetched again. Once
        // requiredFieldsFetched has added views, later resumes skip the fetch. The dialog shown
        // here is hidden by either fetch callback or by onPause.
        if(fieldContainer.getChildCount() == 0) {
            //  Remove all child views
            fieldContainer.removeAllViews();
            domain.fetchCreateAccountInfo();
            dialogHelper.showModalProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for(CreateAccountViewDomain.CreateAccountFields field: CreateAccountViewDomain.CreateAccountFields.values()) {
            outState.putString(field.name(), field.getInfo().getValue());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume and sendInfoToServer: any progress dialog they opened is hidden
        // here, and outstanding domain requests are cancelled.
        dialogHelper.hideModalProgressDialog();
        domain.cancelRequests();
    }

    private void onCreateAccountClick() {
        // Valid fields are submitted at once unless the liability release is enabled, in which
        // case the user must first agree in a dialog.
        if(domain.validateFields()) {
            if(domain.getLiabilityInfo().isEnabled()) {
                showLiability();
            } else {
                sendInfoToServer();
            }
        } else {
            //  Get all required fields that are invalid
            StringBuilder requiredMessages = new StringBuilder();
            // Walks the built widgets and uses the field enum stored as each view's tag. Views
            // whose tag is not a field enum are skipped.
            for(int i = 0; i < fieldContainer.getChildCount(); i++) {
                View v = fieldContainer.getChildAt(i);
                Object tag = v.getTag();
                if(tag instanceof CreateAccountViewDomain.CreateAccountFields) {
                    CreateAccountViewDomain.CreateAccountFields field = (CreateAccountViewDomain.CreateAccountFields)tag;
                    // A field is tinted only when it is invalid and its validation is not hidden,
                    // yet its required message below is added whenever it is invalid. Valid fields
                    // get their tint cleared, so a later tap removes earlier marks.
                    setFieldViewAsInvalid(v, !field.isValid() && !field.hideValidation());

                    if(!field.isValid()) {
                        requiredMessages.append(getString(field.getRequiredMessageResource()));
                        requiredMessages.append("\n");
                    }
                }
            }

            // The required messages, one per line, are formatted into the
            // create_account_invalid_fields string. For example, two invalid fields give
            // "msgA\nmsgB\n".
            ApplicationException appException = new ApplicationException(getString(R.string.create_account_invalid_fields, requiredMessages.toString()));
            dialogHelper.showErrorDialog(getString(R.string.create_account_invalid_fields_title), appException);
        }
    }

    /**
     * Each field view must contain a child with id widget.
     */
    private void setFieldViewAsInvalid(View v, boolean invalid) {
        // Tints the background of the child with id widget, and passing null clears an earlier
        // filter. SRC_ATOP paints the cancel colour, with alpha adjusted by the 0.6 factor, only
        // over the drawable's own pixels.
        Drawable image  = v.findViewById(R.id.widget).getBackground();
        if(image != null) {
            int tint = ColorHelper.adjustAlpha(getResources().getColor(R.color.cancelAction), .6f);
            image.setColorFilter(invalid? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP): null);
        }
    }

    private void showLiability() {
        String title = getString(R.string.create_account_label_liability_release);
        // The liability copy from the domain is HTML and is rendered as styled text.
        CharSequence message = Html.fromHtml(domain.getLiabilityInfo().getLiabilityCopy());
        SparseArray<CharSequence> buttonsLabels =
                DialogHelper.createDialogsButtonsLabelsArray(null,
                        getString(R.string.create_account_label_liability_release_agree),
                        getString(R.string.create_account_label_liability_release_decline));

        dialogHelper.showAlertYesNoDialog(title, message, buttonsLabels,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Agree records the release, as the string "true", and submits. Any
                        // other button leaves the form as it is.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            CreateAccountViewDomain.CreateAccountFields.LiabilityRelease.getInfo().setValue("true");
                            sendInfoToServer();
                        }
                    }
                }
        );
    }

    private void sendInfoToServer() {
        // The dialog opened here is hidden by one of the two add-or-update callbacks or by
        // onPause.
        dialogHelper.showModalProgressDialog();
        domain.execAsyncAddOrUpdateClientRequest();
    }

    @Override
    public void requiredFieldsFetched(List<CreateAccountViewDomain.CreateAccountFields> fields) {
        // Widgets are added in the order the fields were returned. Each branch fills in data that
        // the generic widget does not have on its own.
        for(CreateAccountViewDomain.CreateAccountFields f: fields) {
            View view = f.createWidgetView(getActivity());
            if(f.equals(CreateAccountViewDomain.CreateAccountFields.ReferredBy)) {
                CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;
                // The referral items are set first, then the stored ReferredBy value is applied to
                // the spinner.
                v.setStringItems(domain.getReferralOptions());
                v.setWidgetValue(CreateAccountViewDomain.CreateAccountFields.ReferredBy.getInfo().getValue());
            } else if(f.equals(CreateAccountViewDomain.CreateAccountFields.HomeLocation)) {
                CreateAccountFieldSpinner v = (CreateAccountFieldSpinner) view;

                List<CreateAccountFieldSpinner.FieldSpinnerItem> spinnerItems = new ArrayList<CreateAccountFieldSpinner.FieldSpinnerItem>();
                // Each gym becomes an item named by its studio, with its location ID as a string
                // value. For example, location 12 gives "12", the same string form used for the
                // selected gym below.
                for(Gym gym: domain.getAvailableHomeLocations()) {
                    CreateAccountFieldSpinner.FieldSpinnerItem spinnerItem = new CreateAccountFieldSpinner.FieldSpinnerItem();
                    spinnerItem.setName(gym.getStudio());
                    spinnerItem.setValue(String.valueOf(gym.getLocationID()));
                    spinnerItems.add(spinnerItem);
                }
                v.setItems(spinnerItems);
                // Preselects the app's currently selected gym rather than the stored HomeLocation
                // value.
                v.setWidgetValue(String.valueOf(getFMAApplication().getSelectedGym().getLocationID()));
            } else if(f.equals(CreateAccountViewDomain.CreateAccountFields.BirthDate)) {
                ((CreateAccountFieldDate) view).setDialogHelper(dialogHelper);
            } else if (f.equals(CreateAccountViewDomain.CreateAccountFields.EmergencyContactInfoName)) {
                //  Add a header before this view
                View v = getActivity().getLayoutInflater().inflate(R.layout.appointment_header_row, fieldContainer, false);
                ((TextView)v.findViewById(android.R.id.text1)).setText(R.string.create_account_label_emergency_contact_info_header);
                // The header row goes in before the field's own view, which is added at the end of
                // the loop body.
                fieldContainer.addView(v);
            }

            // createWidgetView may return null, and then nothing is added for that field.
            if (view != null) {
                fieldContainer.addView(view);
            }
        }

        // Closes the dialog opened in onResume once all widgets are in place.
        dialogHelper.hideModalProgressDialog();
    }

    @Override
    public void requiredFieldsEndedWithErrors(Exception exception) {
        dialogHelper.hideModalProgressDialog();
        dialogHelper.showErrorDialog(exception);
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response) {
        dialogHelper.hideModalProgressDialog();

        // Every response records its API status. A success adds the client ID, email and a
        // createAccount flag, and a failure adds the API message. The event is logged after the
        // dialog is shown in both cases.
        Map<String, String> parameters = getFMAApplication().getFlurryParameters();
        parameters.put("API response Status", response.getStatus());
        if(response.isSuccess()) {
            parameters.put("clientID", response.getClient().getId());
            // String concatenation stores a null email as the text "null".
            parameters.put("clientEmail", ""+ response.getClient().getEmail());
            parameters.put("createAccount", "true");

            CharSequence title = getString(R.string.dialog_success_title);
            CharSequence message = getString(R.string.profile_create_account_success);
            dialogHelper.showSuccessDialog(title, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // RESULT_OK tells the calling activity that an account was created
                            // before this one closes.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
            );
        } else {
            int stringResource = response.getHumanizedMessageResource();
            String errorMsg = response.getMergedErrors();
            // The humanized message resource is used instead of the merged server errors unless it
            // is the empty_message placeholder. With empty_message, the text from getMergedErrors
            // is shown.
            if(stringResource != R.string.empty_message)
                errorMsg = getString(stringResource);
            parameters.put("APIMsg", response.getMessage());
            ApplicationException appException = new ApplicationException(getString(R.string.create_account_error, errorMsg));
            dialogHelper.showErrorDialog(appException);
        }

        FlurryAgent.logEvent("AddOrUpdateClients", parameters);
    }

    @Override
    public void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception) {
        // A failed request only closes the progress dialog and shows the exception, and no
        // analytics event is logged.
        dialogHelper.hideModalProgressDialog();
        dialogHelper.showErrorDialog(exception);
    }
}
