/*
 * Runs a checkout screen that charges the selected services to either a newly entered card or the
 * client's stored card, then sends the user on to the booked class, appointment or enrollment. On
 * each resume it loads the accepted card types and, until the lookup has succeeded, the client's
 * stored card; those results decide which of the stored-card, new-card and password sections are
 * shown. With the stored card, a checkout click checks the password length locally, then validates
 * the login with the server, and only on success sends the checkout; with a new card it runs a
 * Luhn check and sends the checkout directly. If the server replies with a penny difference, the
 * checkout is sent again with that amount as the total. Each in-flight request is held in a field
 * that its listener clears; onPause cancels all of them except the checkout, which only onDestroy
 * cancels.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetAcceptedCardTypeRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CreditCardHelper;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Registered as the focus listener of the four card fields, so leaving any of them trims the text
 * in every field.
 */
public class CheckoutFragment extends FMAFragment implements View.OnFocusChangeListener {
    protected static final String TAG = CheckoutFragment.class.getSimpleName();
    /**
     * These keys are read from the arguments in onCreate and are also reused as keys for the saved
     * instance state.
     */
    public static final String ARG_SERVICES = "CheckoutFragment.ARG_SERVICES";
    public static final String ARG_USE_ACCOUNT_BALANCE = "CheckoutFragment.ARG_USE_ACCOUNT_BALANCE";
    public static final String ARG_CLASS = "CheckoutFragment.ARG_CLASS";
    public static final String ARG_IS_FOR_WAITLIST = "CheckoutFragment.ARG_IS_FOR_WAITLIST";
    public static final String ARG_APPOINTMENT = "CheckoutFragment.ARG_APPOINTMENT";
    public static final String ARG_CLASS_SCHEDULE = "CheckoutFragment.ARG_CLASS_SCHEDULE";
    /**
     * Must be non-null by the time onCreateView runs, because grandTotal iterates it to show the
     * total.
     */
    private ArrayList<Service> selectedServices;
    private ClassData classToBook;
    private ClassSchedule enrollmentClassScheduleToBook;
    private Appointment appointmentToBook;
    private NumberFormat currencyFormatter;
    /**
     * Read only from the arguments, never from the saved state; it is sent to the server with each
     * checkout and lets grandTotal(true) subtract a positive account balance.
     */
    private boolean useAccountBalance;
    private boolean isForWaitlist;

    private static final String CLIENT_CC_SAVED_STATE = "CheckoutFragment.CLIENT_CC_SAVED_STATE";
    private static final String VALID_CC_SAVED_STATE = "CheckoutFragment.VALID_CC_SAVED_STATE";
    private static final String INFO_RETRIEVED_SAVED_STATE = "CheckoutFragment.INFO_RETRIEVED_SAVED_STATE";
    private static final String EXP_MONTH_SAVED_STATE = "CheckoutFragment.EXP_MONTH_SAVED_STATE";
    private static final String EXP_YEAR_SAVED_STATE = "CheckoutFragment.EXP_YEAR_SAVED_STATE";

    /**
     * Null means no stored card is known; updateUI and executeCheckout both branch on it to choose
     * between the stored-card flow and the new-card flow.
     */
    private ClientCreditCard clientCC;
    /**
     * Becomes true after a successful client lookup so later resumes skip the request; an error
     * sets it back to false so the next resume tries again.
     */
    private boolean infoRetrieved;
    private ViewGroup newBillingCCView;
    private TextView storedCCInfo;

    private CheckBox useStoredCC;
    private ViewGroup validatePasswordView;
    private EditText password;
    private ViewGroup useStoredCCView;

    /**
     * Null means the types have not been loaded or the load failed, and asyncGetAcceptedCard then
     * requests them again on the next resume.
     */
    private ArrayList<String> cardTypes;
    private TextView acceptedCards;

    private TextView grandTotal;

    /**
     * These hold the picked month as "1" to "12" with no leading zero and the year as a number
     * string, and are sent as-is with a new-card checkout; both stay null until a valid date is
     * picked.
     */
    private String selectedExpDateMonth;
    private String selectedExpDateYear;

    /**
     * Used only to show the picked expiry date in the field; the request values come from the two
     * string fields above.
     */
    private final SimpleDateFormat formatterMMYYYY = new SimpleDateFormat("MM/yyyy");

    /**
     * Each handle is non-null only while its request is in flight, so the cancel calls in onPause
     * and onDestroy can tell what is still running.
     */
    private AsyncGetClientsRequest asyncGetClientsRequest;
    private AsyncCheckoutShoppingCartRequest asyncCheckoutShoppingCartRequest;
    private AsyncGetAcceptedCardTypeRequest asyncGetAcceptedCardRequest;
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    private AsyncValidateLoginRequest asyncValidateLoginRequest;

    private EditText cardHolderName;
    private EditText cardNumber;
    private EditText cardExpirationDate;
    private EditText postalCode;
    private Button checkout;
    private DialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first, and the saved-state block below overwrites the same fields
        // when the fragment is being recreated.
        Bundle args = getArguments();
        if (args != null) {
            selectedServices = (ArrayList<Service>) args.getSerializable(ARG_SERVICES);
            useAccountBalance = args.getBoolean(ARG_USE_ACCOUNT_BALANCE);

            classToBook = (ClassData) args.getSerializable(ARG_CLASS);
            isForWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);

            appointmentToBook = (Appointment) args.getSerializable(ARG_APPOINTMENT);

            enrollmentClassScheduleToBook = (ClassSchedule) args.getSerializable(ARG_CLASS_SCHEDULE);
        }

        if (savedInstanceState != null) {
            // Restoring clientCC, cardTypes and infoRetrieved lets onResume skip both server
            // lookups after a rotation.
            clientCC = (ClientCreditCard) savedInstanceState.get(CLIENT_CC_SAVED_STATE);
            cardTypes = savedInstanceState.getStringArrayList(VALID_CC_SAVED_STATE);
            infoRetrieved = savedInstanceState.getBoolean(INFO_RETRIEVED_SAVED_STATE);
            selectedExpDateMonth = savedInstanceState.getString(EXP_MONTH_SAVED_STATE);
            selectedExpDateYear = savedInstanceState.getString(EXP_YEAR_SAVED_STATE);

            selectedServices = (ArrayList<Service>) savedInstanceState.getSerializable(ARG_SERVICES);
            classToBook = (ClassData) savedInstanceState.getSerializable(ARG_CLASS);
            isForWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);

            enrollmentClassScheduleToBook = (ClassSchedule) savedInstanceState.getSerializable(ARG_CLASS_SCHEDULE);

            appointmentToBook = (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
        }

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();

        // The formatter follows the studio's locale and currency setting, not the device's, so the
        // totals match the studio's currency.
        currencyFormatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
    }

    /**
     * DatePicker passes a zero-based month, and changeDate depends on that when it builds the
     * calendar and the month string.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            changeDate(dayOfMonth, monthOfYear, year);
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkout, container, false);

        newBillingCCView = (ViewGroup) v.findViewById(R.id.new_credit_card);

        checkout = (Button) v.findViewById(R.id.checkout);

        cardNumber = (EditText) v.findViewById(R.id.card_number);
        cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
        cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
        postalCode = (EditText) v.findViewById(R.id.postal_code);

        cardNumber.setOnFocusChangeListener(this);
        cardHolderName.setOnFocusChangeListener(this);
        cardExpirationDate.setOnFocusChangeListener(this);
        postalCode.setOnFocusChangeListener(this);

        grandTotal = (TextView) v.findViewById(R.id.grand_total);

        acceptedCards = (TextView) v.findViewById(R.id.checkout_accepted_cards);

        useStoredCCView = (ViewGroup) v.findViewById(R.id.stored_credit_card);
        storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
        useStoredCC = (CheckBox) v.findViewById(R.id.use_stored_cc);

        validatePasswordView = (ViewGroup) v.findViewById(R.id.confirm_password_container);
        password = (EditText) v.findViewById(R.id.password);

        // Each hint takes its field's default text colour at 70% alpha, so hints stay readable on
        // whatever theme colour the text uses.
        cardNumber.setHintTextColor(ColorHelper.adjustAlpha(cardNumber.getTextColors().getDefaultColor(), 0.7f));
        cardHolderName.setHintTextColor(ColorHelper.adjustAlpha(cardHolderName.getTextColors().getDefaultColor(), 0.7f));
        cardExpirationDate.setHintTextColor(ColorHelper.adjustAlpha(cardExpirationDate.getTextColors().getDefaultColor(), 0.7f));
        postalCode.setHintTextColor(ColorHelper.adjustAlpha(postalCode.getTextColors().getDefaultColor(), 0.7f));
        password.setHintTextColor(ColorHelper.adjustAlpha(password.getTextColors().getDefaultColor(), 0.7f));

        dialogHelper = new DialogHelper(getActivity());

        // Both sections stay hidden until updateUI runs after the stored-card lookup, so the form
        // does not briefly show the wrong one.
        newBillingCCView.setVisibility(View.GONE);
        validatePasswordView.setVisibility(View.GONE);

        // Toggling the box switches between the stored-card summary with the password field and
        // the new-card form. setChecked calls made in code also fire this listener.
        useStoredCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUI(isChecked);
            }
        });

        // Because the field cannot take focus, its text can only be set through the date picker,
        // which goes through changeDate's expiry check.
        cardExpirationDate.setFocusable(false);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeCheckout();
            }
        });

        cardExpirationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, mDateSetListener);
            }
        });

        acceptedCards.setText("");
        // The shown total has the account balance taken off. The checkout request instead sends
        // grandTotal(false) together with the useAccountBalance flag.
        grandTotal.setText(currencyFormatter.format(grandTotal(true)));

        FMAButtonHelper.setButtonBackgroundColor(checkout, getResources().getColor(R.color.successAction));

        updateFieldStates();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The name and postal code are refilled from the stored client on every resume, which
        // replaces anything typed into those two fields before a pause.
        updateClientInfo();
        asyncGetAcceptedCard();
        asyncGetClientStoredCard();
    }

    private void updateClientInfo() {
        CredentialsManager cm = CredentialsManager.getInstance(getActivity());
        Client client = cm.getClient();

        // Joins first and last name with a single space, for example "First Last".
        cardHolderName.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
        postalCode.setText(client.getPostalCode());
    }

    @Override
    public void onPause() {
        super.onPause();

        // The checkout request is left running here, so its listener can still fire after a pause,
        // and the success dialog or navigation may then appear.
        if (asyncValidateLoginRequest != null) {
            asyncValidateLoginRequest.cancel();
            asyncValidateLoginRequest = null;
        }

        if (asyncGetAcceptedCardRequest != null) {
            asyncGetAcceptedCardRequest.cancel();
            asyncGetAcceptedCardRequest = null;
        }

        if (asyncGetClientsRequest != null) {
            asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = null;
        }

        if (asyncAddClientsToClassesRequest != null) {
            asyncAddClientsToClassesRequest.cancel();
            asyncAddClientsToClassesRequest = null;
        }

        // Hides any progress dialog still showing from a request that was just cancelled, since a
        // cancelled request may never reach the listener that would hide it.
        dialogHelper.hideModalProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (asyncCheckoutShoppingCartRequest != null) {
            asyncCheckoutShoppingCartRequest.cancel();
            asyncCheckoutShoppingCartRequest = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Card, card types and retrieval flag are saved with the booking targets so that a
        // recreated fragment does not need to query the server again.
        outState.putSerializable(CLIENT_CC_SAVED_STATE, clientCC);
        outState.putStringArrayList(VALID_CC_SAVED_STATE, cardTypes);
        outState.putBoolean(INFO_RETRIEVED_SAVED_STATE, infoRetrieved);
        outState.putString(EXP_MONTH_SAVED_STATE, selectedExpDateMonth);
        outState.putString(EXP_YEAR_SAVED_STATE, selectedExpDateYear);

        outState.putSerializable(ARG_SERVICES, selectedServices);
        outState.putSerializable(ARG_CLASS, classToBook);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);

        outState.putSerializable(ARG_APPOINTMENT, appointmentToBook);
        outState.putSerializable(ARG_CLASS_SCHEDULE, enrollmentClassScheduleToBook);
    }

    private void asyncGetClientStoredCard() {
        // Queries only when no card is known and no lookup has succeeded yet; in every other case
        // it just redraws the sections from the current state.
        if (clientCC == null && !infoRetrieved) {
            CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
            String clientID = credentialsManager.getClient().getId();
            // Cancels any earlier lookup before it is replaced, so only one listener can write to
            // clientCC.
            if (asyncGetClientsRequest != null)
                asyncGetClientsRequest.cancel();
            asyncGetClientsRequest = new AsyncGetClientsRequest("GetClientsRequest", credentialsManager, clientID, true);

            // The modal dialog stops any checkout until the lookup finishes; both listener
            // callbacks hide it.
            dialogHelper.showModalProgressDialog(R.string.checkout_retrieving_user_info);
            asyncGetClientsRequest.execute(createAsyncGetClientsRequestListener());
        } else {
            updateUI(useStoredCC.isChecked());
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetClientsResponse response, String taskTag) {
                dialogHelper.hideModalProgressDialog();
                asyncGetClientsRequest = null;

                // A successful reply may still carry a null card, which leaves only the new-card
                // form visible.
                if (response.isSuccess()) {
                    clientCC = response.getClient().getClientCreditCard();

                    boolean wasChecked = useStoredCC.isChecked();
                    // Ticking the box by default when a card exists makes the stored card the
                    // preselected choice. If setChecked changes the state, the checkbox listener
                    // already calls updateUI.
                    useStoredCC.setChecked(clientCC != null);

                    // For example, if wasChecked is false and no card is found, setChecked(false)
                    // changes nothing and fires no listener, so updateUI is called here instead.
                    if ((clientCC != null) == wasChecked) {
                        // you need to call update when whether using stored cards or not did not change
                        updateUI(wasChecked);
                    }

                    infoRetrieved = true;
                } else {
                    // A failed lookup leaves infoRetrieved false, so the next resume queries
                    // again, while the form is still drawn now.
                    updateUI(useStoredCC.isChecked());
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                infoRetrieved = false;
                asyncGetClientsRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    private void updateUI(boolean useStoredCC) {
        // With no stored card, only the new-card form can be used, whatever the checkbox says.
        if (clientCC == null) {
            useStoredCCView.setVisibility(View.GONE);
            newBillingCCView.setVisibility(View.VISIBLE);
            validatePasswordView.setVisibility(View.GONE);
        } else {
            useStoredCCView.setVisibility(View.VISIBLE);
            // The two sections are exclusive: using the stored card shows the password field in
            // place of the new-card form.
            newBillingCCView.setVisibility(useStoredCC ? View.GONE : View.VISIBLE);
            validatePasswordView.setVisibility(useStoredCC ? View.VISIBLE : View.GONE);

            if (useStoredCC) {
                // The summary string is filled with card type, last four digits, expiry month and
                // expiry year, in that order.
                storedCCInfo.setText(getString(R.string.stored_cc_info, clientCC.getCardType(), clientCC.getLastFour(), clientCC.getExpMonth(), clientCC.getExpYear()));
            }
        }
    }

    /**
     * An override of 0 tells the two-argument form to compute the total from the services.
     */
    private double grandTotal(boolean applyAccountBalance) {
        return grandTotal(applyAccountBalance, 0);
    }

    /**
     * Each service uses its promo price when a promo is applied, otherwise its online price, and
     * adds tax cut to cents toward zero. For example, a price of 19.99 at rate 0.0825 gives tax
     * 1.649175, cut to 1.64, for a line total of 21.63.
     */
    private double grandTotal(boolean applyAccountBalance, double overridenValue) {
        double sum = 0.0;

        // Because 0 is the sentinel, an override of exactly 0 cannot be used and always falls back
        // to the computed sum.
        if (overridenValue == 0) {
            for (Service service : selectedServices) {
                double appliedPrice = service.getOnlinePrice();
                if (service.getAppliedPromo() != null){
                    appliedPrice = service.getPriceWithPromo();
                }
                double number = appliedPrice * service.getTaxRate();
                // BigDecimal with ROUND_DOWN truncates the tax of each service before the next one
                // is added, so fractions of a cent never build up across services.
                sum += new BigDecimal(number)
                        .setScale(2, BigDecimal.ROUND_DOWN).doubleValue()
                        + appliedPrice;
            }
        } else {
            sum = overridenValue;
        }

        // Only a positive balance is subtracted, with no floor, so a balance of 30 against a sum
        // of 21.63 gives -8.37.
        if (useAccountBalance && applyAccountBalance) {
            Client c = getFMAApplication().getCredentialsManager().getClient();
            if(c.getAccountBalance() > 0){
                sum -= c.getAccountBalance();
            }
        }

        return sum;
    }

    protected void asyncGetAcceptedCard() {
        // Requests the list only while cardTypes is null; once loaded it is kept, including across
        // recreation through the saved state.
        if (cardTypes == null) {
            asyncGetAcceptedCardRequest = new AsyncGetAcceptedCardTypeRequest("GetServices", getFMAApplication().getCredentialsManager());
            asyncGetAcceptedCardRequest.execute(createGetAcceptedCardListener());
        } else {
            updateCreditCardTypes();
        }
    }

    private void updateCreditCardTypes() {
        // An empty or missing list shows nothing rather than an empty "accepted" line; two types
        // show as "A, B".
        if (cardTypes != null && cardTypes.size() > 0) {
            String cards = TextUtils.join(", ", cardTypes);

            acceptedCards.setText(getString(R.string.checkout_cards_accepted, cards));
        } else {
            acceptedCards.setText("");
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetAcceptedCardTypeResponse> createGetAcceptedCardListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetAcceptedCardTypeResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetAcceptedCardTypeResponse response, String taskTag) {
                asyncGetAcceptedCardRequest = null;
                if (response.isSuccess()) {
                    // Copies the response list, so later changes made to the response do not reach
                    // cardTypes.
                    cardTypes = new ArrayList<String>(response.getCards());
                } else {
                    // A failed reply clears the list, so the next resume asks again.
                    cardTypes = null;
                }

                updateCreditCardTypes();
                updateFieldStates();
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                cardTypes = null;
                updateFieldStates();
                asyncGetAcceptedCardRequest = null;
            }
        };
    }

    private void updateFieldStates() {
        // Trims surrounding whitespace from all four card fields. It runs when a field loses
        // focus, after a date pick, after the card-type reply and after a checkout connection
        // error.
        cardNumber.setText(cardNumber.getText().toString().trim());
        cardHolderName.setText(cardHolderName.getText().toString().trim());
        cardExpirationDate.setText(cardExpirationDate.getText().toString().trim());
        postalCode.setText(postalCode.getText().toString().trim());
    }

    private void changeDate(int day, int month, int year) {
        // Both dates are the 1st of their month at midnight, so a card expiring this month is
        // still accepted and only an earlier month counts as expired.
        Calendar now = Calendar.getInstance();
        // The zero-based month from Calendar matches the zero-based month the picker passes in, so
        // both dates can be compared directly.
        Calendar today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);

        Calendar selectedExpDate = new GregorianCalendar(year, month, 1);
        // A rejected date leaves the field text and the stored month and year unchanged.
        if (selectedExpDate.before(today)) {
            ApplicationException e = new ApplicationException(getString(R.string.dialog_expiration_date_invalid));
            dialogHelper.showErrorDialog(e);
        } else {
            cardExpirationDate.setText(formatterMMYYYY.format(selectedExpDate.getTime()));
            // Converts the zero-based month to a calendar month: a picked month of 2 is stored as
            // "3", while the field shows "03/" followed by the year.
            selectedExpDateMonth = "" + (month + 1);
            selectedExpDateYear = "" + year;
        }

        updateFieldStates();
    }

    private boolean validateNewCCFields() {
        // Only the card number is checked here, with the Luhn checksum. Holder name, postal code
        // and expiry date are sent as they are, and the expiry values are still null if no date
        // was picked.
        boolean result = CreditCardHelper.luhnTest(cardNumber.getText().toString());

        return result;
    }

    protected void asyncCheckoutShoppingCartCard() {
        // Starts a checkout using the computed total instead of an override amount.
        asyncCheckoutShoppingCartCard(0);
    }

    /**
     * A positive override, such as a penny-difference amount from the server, replaces the
     * computed total; 0 or less uses grandTotal(false).
     */
    protected void asyncCheckoutShoppingCartCard(final double overrideCalculatedValue) {
        Runnable postCheckout = null;

        Application application = getFMAApplication();

        GymSettings settings = application.getCredentialsManager().getGymInfo().getSettings();
        // Gym settings decide whether the location ID goes with the checkout; the flag is passed
        // unchanged to the request.
        boolean sendLocationIDOnCheckout = settings.getSendLocationIDOnCheckout();

        double grandTotal;
        if (overrideCalculatedValue > 0) {
            grandTotal = overrideCalculatedValue;
        } else {
            // The charged amount leaves out the account balance; the useAccountBalance flag sent
            // next to it tells the server about the balance.
            grandTotal = grandTotal(false);
        }

        boolean execute = true;

        // load preferences and check if the user wants an email confirmation.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        // If the user has never set the email-confirmation preference, it counts as on.
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        // The checkbox decides the payment source here; executeCheckout has already sent
        // stored-card checkouts through password validation.
        if (!useStoredCC.isChecked()) {
            boolean isValid = validateNewCCFields();

            if (isValid) {
                dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
                // The new-card request carries the full number, holder name, postal code and
                // expiry month and year, with the total sent as a string produced by
                // String.valueOf.
                asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart",
                        application.getCredentialsManager(),
                        cardNumber.getText().toString(),
                        cardHolderName.getText().toString(),
                        postalCode.getText().toString(),
                        selectedExpDateMonth,
                        selectedExpDateYear,
                        selectedServices,
                        String.valueOf(grandTotal),
                        useAccountBalance,
                        sendLocationIDOnCheckout, sendEmailPreference);
            } else {
                // Clearing execute stops the request below, and no progress dialog has been shown
                // on this path.
                execute = false;
                ApplicationException e = new ApplicationException(getString(R.string.checkout_cc_number_invalid));
                dialogHelper.showErrorDialog(e);
            }
        } else {
            dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
            // The stored-card request identifies the card only by its last four digits.
            String lastFourCC = clientCC.getLastFour();
            asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart", application.getCredentialsManager(),
                    lastFourCC,
                    selectedServices,
                    String.valueOf(grandTotal),
                    useAccountBalance,
                    sendLocationIDOnCheckout, sendEmailPreference);
        }

        // The navigation target is the first non-null one among class, appointment and enrollment;
        // if all are null, postCheckout stays null and success returns to the root.
        if (classToBook != null) {
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    // return to the root and show the detail screen of the class
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(classToBook));
                }
            };
        } else if (appointmentToBook != null) {
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(appointmentToBook));
                }
            };
        } else if (enrollmentClassScheduleToBook != null) {
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getEnrollmentDetailFragment(enrollmentClassScheduleToBook));
                }
            };
        }

        // When execute is true, asyncCheckoutShoppingCartRequest has been assigned in the branch
        // above, so it is not null here.
        if (execute) {
            asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId(), postCheckout));
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse> createCheckoutShoppingCartListener(final String clientId, final Runnable postCheckout) {
        return new AsyncServerRequestTask.ServerRequestTaskListener<CheckoutShoppingCartResponse>() {
            @Override
            public void onServerRequestTaskComplete(CheckoutShoppingCartResponse response, String taskTag) {
                // Every reply clears the handle first, so a penny-difference retry can assign a
                // new request without cancelling this one.
                asyncCheckoutShoppingCartRequest = null;

                // The shared analytics parameter map from the application is filled in place and
                // logged once at the end of this callback.
                Map<String, String> parameters = getFMAApplication().getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("UseAccountBalance", String.valueOf(useAccountBalance));
                parameters.put("API response Status", response.getStatus());

                if (response.isSuccess()) {
                    dialogHelper.hideModalProgressDialog();
                    dialogHelper.showSuccessDialog(getString(R.string.checkout_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the neutral button navigates; any other way of closing the
                            // dialog leaves the user on this screen.
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                if (postCheckout != null) {
                                    postCheckout.run();
                                } else {
                                    ((MainNavigationActivity) getActivity()).popFragmentStackToRoot();
                                }
                            }
                        }
                    });
                } else {
                    // A reply that maps to a localised message resource shows that message; the
                    // empty resource falls through to the penny-difference check.
                    if (response.getHumanizedMessageResource() != R.string.empty_message) {
                        dialogHelper.hideModalProgressDialog();
                        String message = getString(response.getHumanizedMessageResource());
                        ApplicationException e = new ApplicationException(message);
                        dialogHelper.showErrorDialog(e);
                        parameters.put("ErrorMessage", response.getMessage());
                    } else {
                        // a penny difference is retried with the amount the server asks for
                        if (response.getPennyDiff() > 0) {
                            // The retry runs the whole checkout method again, including the Luhn
                            // check for a new card, but not the password validation, and the
                            // progress dialog stays up.
                            double valueNeeded = response.getPennyDiff();
                            asyncCheckoutShoppingCartCard(valueNeeded);
                        } else {
                            // by default, the checkout failed, so show the error message
                            dialogHelper.hideModalProgressDialog();
                            // The server's raw message is shown when there is neither a localised
                            // message nor a penny difference.
                            ApplicationException e = new ApplicationException(response.getMessage());
                            dialogHelper.showErrorDialog(e);
                            parameters.put("ErrorMessage", response.getMessage());
                        }
                    }
                }
                // The analytics event is logged for every completed reply, including one that
                // leads to a retry, which then logs its own event later.
                FlurryAgent.logEvent("CheckoutShoppingCartWithClient", parameters);
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                // A connection error keeps the typed card data, only trimmed, so the user can try
                // again.
                updateFieldStates();
                asyncCheckoutShoppingCartRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Trims the fields only when focus leaves a field, not when it arrives.
        if (!hasFocus) {
            updateFieldStates();
        }
    }

    private void executeCheckout() {
        // The stored card needs a password: the local length check throws before any request is
        // sent, and only after server validation does the checkout start.
        if (clientCC != null && useStoredCC.isChecked()) {
            try {
                validatePassword(password.getText().toString());
                asyncValidateLogin();
            } catch (ApplicationException e) {
                dialogHelper.showErrorDialog(getString(R.string.dialog_validation_error_title), e);
            }
        } else if (clientCC == null || !useStoredCC.isChecked()) {
            // With no stored card or the box unticked, the new-card checkout runs straight away
            // without any password.
            asyncCheckoutShoppingCartCard();
        }
    }

    protected void asyncValidateLogin() {
        // Cancelling any earlier validation makes sure only one listener can start a checkout.
        if (asyncValidateLoginRequest != null)
            asyncValidateLoginRequest.cancel();

        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        Client client = credentialsManager.getClient();

        String username = credentialsManager.getClientUsername();
        // When no username is stored, or it is empty, the client's email is used as the login
        // name.
        if (username == null || "".equals(username)) {
            username = client.getEmail();
        }

        asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin", credentialsManager,
                username,
                password.getText().toString());
        asyncValidateLoginRequest.execute(createAysncValidateLoginListener());

        // The dialog stays up on success, because asyncCheckoutShoppingCartCard shows it again and
        // the checkout listener hides it.
        dialogHelper.showModalProgressDialog(R.string.checkout_validating);
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse> createAysncValidateLoginListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {
            @Override
            public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
                asyncValidateLoginRequest = null;
                // A null reply is treated like a failed one, so the user sees the invalid-login
                // dialog.
                if (response != null && response.isSuccess()) {
                    asyncCheckoutShoppingCartCard();
                } else {
                    dialogHelper.hideModalProgressDialog();
                    ApplicationException e = new ApplicationException(getString(R.string.checkout_validation_error));
                    String title = getString(R.string.dialog_invalid_login_title);
                    dialogHelper.showErrorDialog(title, e);
                }
            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
                asyncValidateLoginRequest = null;
                dialogHelper.hideModalProgressDialog();

                // An ApplicationException is shown as invalid credentials and wrapped as the
                // cause; any other exception is reported as a connection problem.
                if (exception instanceof ApplicationException) {
                    ApplicationException e = new ApplicationException(getString(R.string.checkout_validation_error), exception);
                    String title = getString(R.string.dialog_invalid_login_title);
                    dialogHelper.showErrorDialog(title, e);
                } else {
                    dialogHelper.showConnectionErrorDialog();
                }
            }
        };
    }

    private void validatePassword(String password) throws ApplicationException {
        // Only the length is checked locally, against the minimum login length, and that minimum
        // is put into the message; the server decides whether the password is correct.
        if (password.length() < ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH) {
            throw new ApplicationException(getString(R.string.dialog_invalid_password_message,
                    ApplicationConstants.MIN_LOGIN_PASSWORD_LENGTH));
        }
    }
}
