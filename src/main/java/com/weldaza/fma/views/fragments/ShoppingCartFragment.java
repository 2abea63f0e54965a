/*
 * Shows a cart of selected services with subtotal, tax, account credit and promo discounts, and
 * runs checkout for them. The cart and an optional class, appointment or enrollment come from the
 * fragment arguments or saved state. On each resume the totals are redrawn, and for a paid cart
 * the client's account balance is fetched once. Promo codes are looked up on the server and
 * offered to each service, which changes the prices the total helpers read. Checkout sends the
 * user to log in, sells a free cart as a comp sale, pays a covered cart from credit, or opens a
 * card checkout screen; a penny-diff reply makes it resend with the value the server returned.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetPromoForClientWithPromoCodeResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOPromo;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetPromoForClientWithPromoCodeRequest;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * List fragment whose rows are the selected services; every total is recomputed from
 * selectedServices on each redraw rather than stored.
 */
public class ShoppingCartFragment extends FMAListFragment {

    protected static final String TAG = ShoppingCartFragment.class.getSimpleName();

    /**
     * The ARG_ keys are read from the arguments in onCreate and reused as keys in
     * onSaveInstanceState, so restored values replace the argument values in onCreateView.
     */
    public static final String ARG_SERVICES = "ShoppingCart.ARG_SERVICES";
    public static final String ARG_CLASS = "ShoppingCart.ARG_CLASS";
    public static final String ARG_ENROLLMENT = "ShoppingCart.ARG_ENROLLMENT";
    public static final String ARG_IS_FOR_WAITLIST = "GetClassesFragment.ARG_IS_FOR_WAITLIST";
    public static final String ARG_APPOINTMENT = "ShoppingCart.ARG_APPOINTMENT";

    /**
     * Request code for the login screen; onActivityResult matches it to retry checkout once the
     * user has signed in.
     */
    public static final int LOGIN_CHECKOUT = 47807;

    /**
     * Keys for the three flags that must survive recreation along with the cart.
     */
    private static final String SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED = "ShoppingCartFragment.SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED";
    private static final String SAVED_INSTANCE_USE_ACCOUNT_BALANCE  = "ShoppingCartFragment.SAVED_INSTANCE_USE_ACCOUNT_BALANCE";
    private static final String SAVED_INSTANCE_PROMO_APPLIED  = "ShoppingCartFragment.SAVED_INSTANCE_APPLY_PROMO";

    protected DialogHelper dialogHelper;
    private CredentialsManager credentialsManager;
    /**
     * Currency formatter built in onCreate from the studio locale settings; every amount on screen
     * goes through it.
     */
    private NumberFormat formatter;

    private ClassData classToBook;
    private ArrayList<Service> selectedServices;
    private boolean isForWaitlist;
    /**
     * Set once a balance request succeeds so onResume does not fetch again; cleared on failure so
     * the next resume retries.
     */
    private boolean clientAccountBalanceRetrieved;
    /**
     * Whether the client's credit is subtracted in the shown total and passed on to checkout; set
     * from the balance dialog or toggled by the credit button.
     */
    private boolean useAccountBalance;
    /**
     * True when at least one service accepted the last promo offered; switches the promo button
     * between its apply and remove states.
     */
    private boolean promoApplied;
    /**
     * In-flight requests are kept so a newer request or onPause can cancel them; each listener
     * sets its field back to null when it finishes.
     */
    private AsyncCheckoutShoppingCartRequest asyncCheckoutShoppingCartRequest;
    private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;
    private AsyncGetPromoForClientWithPromoCodeRequest asyncGetPromoForClientWithPromoCodeRequest;
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    /**
     * After a successful checkout these booking targets pick the detail screen to open, checked in
     * the order class, appointment, enrollment.
     */
    private Appointment appointmentToBook;
    private ClassSchedule enrollmentClassScheduleToBook;

    private TextView taxTotal;
    private TextView total;
    private TextView subtotal;
    private TextView subtotalTaxIncluded;
    private TextView appliedCredit;
    private Button applyPromoCode;
    private TextView appliedCreditLabel;
    private View taxContainer;
    private Button removeBalance;
    private Button checkout;
    private EditText promoCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the cart and booking fields keep their defaults.
        Bundle args = getArguments();
        if(args != null){
            @SuppressWarnings("unchecked")
            ArrayList<Service> serializable = (ArrayList<Service>) args.getSerializable(ARG_SERVICES);
            selectedServices = serializable;

            classToBook = (ClassData) args.getSerializable(ARG_CLASS);
            isForWaitlist = args.getBoolean(ARG_IS_FOR_WAITLIST);

            appointmentToBook = (Appointment) args.getSerializable(ARG_APPOINTMENT);
            enrollmentClassScheduleToBook = (ClassSchedule) args.getSerializable(ARG_ENROLLMENT);
        }

        dialogHelper = new DialogHelper(getActivity());
        credentialsManager = getFMAApplication().getCredentialsManager();

        LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
        // The formatter depends on the MBO settings already being held by credentialsManager when
        // the fragment is created.
        formatter = CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shoppingcart, container, false);

        taxContainer = (View) v.findViewById(R.id.shoppingcart_taxcontainer);
        taxTotal = (TextView) v.findViewById(R.id.shoppingcart_taxes);
        total = (TextView) v.findViewById(R.id.shoppingcart_total);
        subtotalTaxIncluded = (TextView) v.findViewById(R.id.shoppingcart_tax_included);
        appliedCredit = (TextView) v.findViewById(R.id.shoppingcart_appliedcredit);
        subtotal = (TextView) v.findViewById(R.id.shoppingcart_subtotal);
        appliedCreditLabel = (TextView) v.findViewById(R.id.shoppingcart_appliedcredit_label);
        promoCode = (EditText) v.findViewById(R.id.shoppingcart_promo_code);
        applyPromoCode = (Button) v.findViewById(R.id.apply_promo_button);
        applyPromoCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a promo is applied the button acts as remove: the empty string makes
                // checkForPromoCode clear promos from every service instead of looking a code up.
                checkForPromoCode(promoApplied ? "" : promoCode.getText().toString());
            }
        });
        checkout = (Button) v.findViewById(R.id.checkout_button);
        checkout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkoutPressed();
            }
        });
        removeBalance = (Button) v.findViewById(R.id.remove_button);
        // Initial color only; updateUI recolors this button to match useAccountBalance.
        FMAButtonHelper.setButtonBackgroundColor(removeBalance, getResources().getColor(R.color.cancelAction));
        removeBalance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles credit use and redraws, and checkoutPressed later reads the same flag.
                useAccountBalance = !useAccountBalance;
                updateUI();
            }
        });

        FMAButtonHelper.setButtonBackgroundColor(checkout, getResources().getColor(R.color.successAction));

        // Saved state takes precedence over the arguments read in onCreate, restoring the flags
        // together with the same cart and booking target after recreation.
        if(savedInstanceState != null) {
            clientAccountBalanceRetrieved = savedInstanceState.getBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED);
            useAccountBalance = savedInstanceState.getBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE);
            promoApplied = savedInstanceState.getBoolean(SAVED_INSTANCE_PROMO_APPLIED);

            @SuppressWarnings("unchecked")
            ArrayList<Service> serializable = (ArrayList<Service>) savedInstanceState.getSerializable(ARG_SERVICES);
            selectedServices = serializable;

            classToBook = (ClassData) savedInstanceState.getSerializable(ARG_CLASS);
            isForWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
            enrollmentClassScheduleToBook = (ClassSchedule) savedInstanceState.getSerializable(ARG_ENROLLMENT);
            appointmentToBook = (Appointment) savedInstanceState.getSerializable(ARG_APPOINTMENT);
        }

        promoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                // Done on the keyboard always looks up the typed text, even while a promo is
                // applied; returning false leaves the action unconsumed so the default handling
                // still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    String promoText = view.getText().toString();
                    checkForPromoCode(promoText);
                }
                return false;
            }
        });

        return v;
    }

    protected void checkForPromoCode(String promoCode) {
        // A non-empty code starts a server lookup; an empty one clears promos at once through
        // applyPromoToServices(null), which also redraws.
        if( promoCode.length() > 0){
            getPromosWithPromoCode(promoCode);
        } else {
            applyPromoToServices(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_INSTANCE_CLIENT_ACCOUNT_BALANCE_RETRIEVED, clientAccountBalanceRetrieved);
        outState.putBoolean(SAVED_INSTANCE_USE_ACCOUNT_BALANCE, useAccountBalance);
        outState.putBoolean(SAVED_INSTANCE_PROMO_APPLIED, promoApplied);

        // The cart and booking target are saved with the flags so the restore in onCreateView
        // needs nothing from the arguments.
        outState.putSerializable(ARG_SERVICES, selectedServices);
        outState.putSerializable(ARG_CLASS, classToBook);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);
        outState.putSerializable(ARG_APPOINTMENT, appointmentToBook);
        outState.putSerializable(ARG_ENROLLMENT, enrollmentClassScheduleToBook);
    }

    /**
     * Branches are tried in order: an anonymous user logs in first and onActivityResult calls this
     * again; a cart totalling exactly zero is a comp sale; a cart fully covered by credit is
     * charged against it only if the user chose to use credit; otherwise the card checkout screen
     * is pushed when card payments are enabled, else an insufficient balance error is shown.
     * Example: total 30 and balance 50 with credit on goes to the credit path; with balance 20 it
     * goes to the card screen.
     */
    private void checkoutPressed(){
        Application application = (Application) getActivity().getApplication();
        GymSettings settings = application.getCredentialsManager().getGymInfo().getSettings();
        boolean disableCCPayments = settings.getDisableCCPayments();

        if(credentialsManager.isAnonymousUser()) {
            NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CHECKOUT);
        } else if(isCompSale()){
            executeCompSale();
        } else if(isCreditEnough() && useAccountBalance) {
            executeCheckoutWithEnoughCredit();
        } else if(!disableCCPayments){
            FragmentActivity parent = getActivity();
            ((MainNavigationActivity) parent).addFragmentToStack(NavigationActivityHelper.getCheckoutFragment(selectedServices, useAccountBalance, classToBook ,appointmentToBook ,enrollmentClassScheduleToBook));
        } else {
            Exception appException = new ApplicationException(getString(R.string.shoppingcart_account_balance_not_enough));
            dialogHelper.showErrorDialog(appException);
        }
    }

    private void executeCheckoutWithEnoughCredit() {
        // Sends the computed grand total as the amount, with no override.
        asyncCheckoutShoppingCartCard(false);

    }

    private void executeCompSale() {
        // A comp sale is sent without any amount.
        asyncCheckoutShoppingCartCard(true);

    }

    /**
     * Rebuilds the adapter and every figure from selectedServices, so it has to run after any
     * change to promos, credit choice or the stored balance.
     */
    private void updateUI() {
        if (selectedServices != null) {
            setListAdapter(new ServicesArrayAdapter(getActivity(),
                    credentialsManager, selectedServices));

            double taxGrandTotal = getTaxTotal();
            double subtotal = getSubTotal();
            double grandTotal = subtotal + taxGrandTotal;
            double accountBalance = 0;
            double taxIncluded = getTaxIncluded();
            // Credit counts only when a client is loaded and the user opted in.
            if(credentialsManager.getClient() != null && useAccountBalance) {
                accountBalance = credentialsManager.getClient().getAccountBalance();
            }

            // With included tax the subtotal label gets the tax-included text appended, otherwise
            // the plain subtotal label is used.
            if(taxIncluded > 0){
                String subtotalString = String.format("%1$s  %2$s", getString(R.string.shoppingcart_subtotal),getString(R.string.shoppingcart_taxes_included, formatter.format(taxIncluded)));
                subtotalTaxIncluded.setText(subtotalString);
            } else {
                subtotalTaxIncluded.setText(R.string.shoppingcart_subtotal);
            }
            // Credit is capped at the grand total so the shown total never goes below zero: total
            // 25.00 with balance 40.00 applies 25.00 and shows 0.00, while balance 10.00 applies
            // 10.00 and shows 15.00.
            double appliedCredit = accountBalance > grandTotal ? grandTotal : accountBalance;
            taxContainer.setVisibility(taxGrandTotal > 0 ? View.VISIBLE : View.INVISIBLE);
            taxTotal.setText(formatter.format(taxGrandTotal));
            this.subtotal.setText(formatter.format(subtotal));
            total.setText(formatter.format(grandTotal - appliedCredit));
            // Shown whenever the client has a positive balance, even when it is not applied, so
            // the user can switch credit back on.
            removeBalance.setVisibility(credentialsManager.getClient() != null && credentialsManager.getClient().getAccountBalance() > 0 ? View.VISIBLE : View.INVISIBLE);

            Resources res = getResources();
            int successActionColor = res.getColor(R.color.successAction);
            int cancelActionColor = res.getColor(R.color.cancelAction);

            // Applied credit gets a cancel-colored remove button and success-colored credit
            // labels; otherwise the button offers to apply and the labels use the normal color.
            if (useAccountBalance) {

                FMAButtonHelper.setButtonBackgroundColor(removeBalance, cancelActionColor);
                removeBalance.setText(R.string.shoppingcart_remove_applied_credit);

                appliedCreditLabel.setTextColor(successActionColor);
                this.appliedCredit.setTextColor(successActionColor);
            } else {
                int normalLabelColor = res.getColor(R.color.serviceLabelNormal);
                FMAButtonHelper.setButtonBackgroundColor(removeBalance, successActionColor);
                removeBalance.setText(R.string.shoppingcart_apply_credit);

                appliedCreditLabel.setTextColor(normalLabelColor);
                this.appliedCredit.setTextColor(normalLabelColor);
            }
            // Shown negated, as a deduction from the subtotal and tax.
            this.appliedCredit.setText(formatter.format(-appliedCredit));

            // The promo button uses the same remove and apply strings as the credit button;
            // clearing a promo also empties the code field.
            if(promoApplied){
                FMAButtonHelper.setButtonBackgroundColor(applyPromoCode, cancelActionColor);
                applyPromoCode.setText(R.string.shoppingcart_remove_applied_credit);
            } else {
                FMAButtonHelper.setButtonBackgroundColor(applyPromoCode, successActionColor);
                applyPromoCode.setText(R.string.shoppingcart_apply_credit);
                promoCode.setText("");
            }
        } else {
            // With no cart, only the tax and total fields are reset to a formatted zero.
            taxTotal.setText(formatter.format(0));
            total.setText(formatter.format(0));
        }
    }

    /**
     * Sums each service's included tax after truncating it toward zero at two decimals, so 1.239
     * counts as 1.23; a positive sum switches the subtotal label text in updateUI.
     */
    private double getTaxIncluded() {
        double result = 0;
        for (Service service : selectedServices) {
            double number = service.getTaxIncluded();
            result += new BigDecimal(number).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
        }

        return result;
    }

    private boolean isCompSale(){
        // A promo-adjusted subtotal plus tax of exactly zero marks the cart as free.
        return (getSubTotal() + getTaxTotal()) == 0;
    }

    /**
     * Reads the stored balance whether or not the user opted in; checkoutPressed adds that check.
     * True when the capped credit covers the whole total, e.g. total 30 and balance 30 gives 30 -
     * 30 == 0.
     */
    private boolean isCreditEnough(){
        double grandTotal = getSubTotal() + getTaxTotal();
        double accountBalance = 0;
        if(credentialsManager.getClient() != null) {
            accountBalance = credentialsManager.getClient().getAccountBalance();
        }

        double appliedCredit = accountBalance > grandTotal ? grandTotal : accountBalance;

        return (grandTotal - appliedCredit == 0);
    }

    /**
     * For each service takes the promo price when a promo is applied, else the online price,
     * multiplies by its tax rate and truncates to cents before summing, so 19.99 at rate 0.08
     * gives 1.5992, counted as 1.59.
     */
    private double getTaxTotal() {
        float result = 0;
        for (Service service : selectedServices) {
            double appliedPrice = service.getOnlinePrice();
            if(service.getAppliedPromo() != null){
                appliedPrice = service.getPriceWithPromo();
            }
            double number = appliedPrice * service.getTaxRate();

            BigDecimal bdNumber = new BigDecimal(number).setScale(2, BigDecimal.ROUND_DOWN);
            result += bdNumber.doubleValue();
        }

        return result;
    }

    /**
     * Sums each service's promo price when it has a promo, else its online price, with no
     * rounding.
     */
    private double getSubTotal() {
        float result = 0;
        for (Service service : selectedServices) {
            double appliedPrice = service.getOnlinePrice();
            if(service.getAppliedPromo() != null){
                appliedPrice = service.getPriceWithPromo();
            }
            result += appliedPrice;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws before any fetch so the cart shows behind the balance progress dialog.
        updateUI();

        // The balance is fetched only once it is not yet retrieved and only for a cart with a
        // positive subtotal.
        if(!clientAccountBalanceRetrieved && this.getSubTotal() > 0) {
            getAsyncGetClientAccountBalancesRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the balance, class-booking and promo requests and clears their fields so the
        // next resume starts new ones, then hides the progress dialog.
        if( asyncGetClientAccountBalancesRequest != null){
            asyncGetClientAccountBalancesRequest.cancel();
            asyncGetClientAccountBalancesRequest = null;
        }
        if( asyncAddClientsToClassesRequest != null){
            asyncAddClientsToClassesRequest.cancel();
            asyncAddClientsToClassesRequest = null;
        }
        if( asyncGetPromoForClientWithPromoCodeRequest != null){
            asyncGetPromoForClientWithPromoCodeRequest.cancel();
            asyncGetPromoForClientWithPromoCodeRequest = null;
        }


        dialogHelper.hideModalProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login started from checkoutPressed, the navigation tabs are refreshed
        // and checkout is retried as the signed-in user; any other result leaves the cart as it
        // was.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            case LOGIN_CHECKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    activity.updateMenuTabs();
                    checkoutPressed();
                }
                break;
            default:
                break;
        }
    }

    private void getAsyncGetClientAccountBalancesRequest() {
        // Cancels any earlier balance request so only one is live; the modal dialog shown next is
        // hidden by the listener on success or error.
        if( asyncGetClientAccountBalancesRequest != null){
            asyncGetClientAccountBalancesRequest.cancel();
        }

        asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest(
                "GetClientAccountBalancesRequest", credentialsManager,
                credentialsManager.getClientId());

        dialogHelper.showModalProgressDialog(R.string.getclasses_retrieving_account_balance);
        asyncGetClientAccountBalancesRequest.execute(createAsyncGetClientAccountBalancesRequestListener());
    }

    /*
     * CALLBACK HANDLERS
     */
    private ServerRequestTaskListener<GetClientAccountBalancesResponse> createAsyncGetClientAccountBalancesRequestListener() {
        return new ServerRequestTaskListener<GetClientAccountBalancesResponse>() {

            @Override
            public void onServerRequestTaskComplete(final GetClientAccountBalancesResponse response, String taskTag) {
                dialogHelper.hideModalProgressDialog();
                asyncGetClientAccountBalancesRequest = null;

                // On success the fetched balance is written to the stored client, or the
                // response's client is stored when none was held, so updateUI and isCreditEnough
                // read it.
                if(response.isSuccess()) {
                    Client storedClient = credentialsManager.getClient();
                    Double balance = response.getClient().getAccountBalance();
                    String balanceString = formatter.format(balance);
                    clientAccountBalanceRetrieved = true;

                    if(storedClient != null){
                        storedClient.setAccountBalance(balance);
                    } else {
                        credentialsManager.setClient(response.getClient());
                    }

                    // A positive balance asks the user whether to use it: the positive button
                    // turns credit on, any other turns it off, then totals redraw; a zero or
                    // negative balance just turns credit off.
                    if( balance > 0){
                        String title = getString(R.string.shoppingcart_account_balance_available_title);
                        String message = getString(R.string.shoppingcart_account_balance_available_alert, balanceString);
                        dialogHelper.showAlertYesNoDialog(title, message, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                useAccountBalance = (which == DialogInterface.BUTTON_POSITIVE);
                                updateUI();
                            }
                        });
                    } else {
                        useAccountBalance = false;
                    }
                } else {
                    // A failed response leaves the flag false so the next onResume asks again.
                    clientAccountBalanceRetrieved = false;
                }
            }

            @Override
            public void onServerRequestTaskError(final Exception exception, String taskTag) {
                // A connection error likewise allows a retry on the next resume, and tells the
                // user the request failed.
                clientAccountBalanceRetrieved = false;
                asyncGetClientAccountBalancesRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    protected void asyncCheckoutShoppingCartCard(boolean isCompSale) {
        // The progress dialog is shown only here; a penny-diff resend calls the two-argument
        // overload directly, so the dialog stays up across it.
        dialogHelper.showModalProgressDialog(R.string.progress_dialog_loading_message);
        asyncCheckoutShoppingCartCard(isCompSale, 0);

    }

    /**
     * A positive overrideCalculatedValue replaces the computed total, so the penny-diff retry sends
     * the value the server needs. A comp sale sends no amount, while a credit checkout sends the
     * grand total as a string.
     */
    protected void asyncCheckoutShoppingCartCard(boolean isCompSale, double overrideCalculatedValue) {
        Application application = (Application) getActivity().getApplication();
        GymSettings settings = application.getCredentialsManager().getGymInfo().getSettings();
        // The location flag comes from gym settings and email confirmation from a preference that
        // counts as true when unset.
        boolean sendLocationIDOnCheckout = settings.getSendLocationIDOnCheckout();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String prefCalendarReminder = getString(R.string.preference_key_email_confirmation);
        boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);
        Runnable postCheckout = null;
        if(isCompSale){
            asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart",
                    application.getCredentialsManager(),
                    selectedServices,
                    sendLocationIDOnCheckout,
                    sendEmailPreference);
        } else {
            double taxGrandTotal = getTaxTotal();
            double grandTotal = getSubTotal() + taxGrandTotal;
            // An override replaces the computed total outright, so a penny diff of 21.59 is sent
            // as the string "21.59".
            if (overrideCalculatedValue > 0) {
                grandTotal = overrideCalculatedValue;
            }
            asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart",
                    application.getCredentialsManager(),
                    selectedServices,
                    String.valueOf(grandTotal),
                    sendLocationIDOnCheckout,
                    sendEmailPreference);
        }

        // Builds the navigation that runs after the success dialog: clear the back stack, then
        // open the booked class, appointment or enrollment; with none of these set it stays null.
        if(classToBook != null){
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getClassDetailFragment(classToBook));
                }
            };
        } else if(appointmentToBook != null){
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(appointmentToBook));
                }
            };
        } else if(enrollmentClassScheduleToBook != null){
            postCheckout = new Runnable() {
                @Override
                public void run() {
                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                    parent.popFragmentStackToRoot();
                    parent.addFragmentToStack(NavigationActivityHelper.getEnrollmentDetailFragment(enrollmentClassScheduleToBook));
                }
            };
        }

        // The client id is captured now for the analytics event logged in the listener.
        asyncCheckoutShoppingCartRequest.execute(createCheckoutShoppingCartListener(application.getCredentialsManager().getClientId(), isCompSale, postCheckout));
    }

    private ServerRequestTaskListener<CheckoutShoppingCartResponse> createCheckoutShoppingCartListener(final String clientId, final boolean isCompSale, final Runnable postCheckout) {
        return new ServerRequestTaskListener<CheckoutShoppingCartResponse>() {

            @Override
            public void onServerRequestTaskComplete(CheckoutShoppingCartResponse response, String taskTag) {
                asyncCheckoutShoppingCartRequest = null;
                // A detached fragment has no activity for analytics or dialogs, so the reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // Logs the outcome to Flurry; UseAccountBalance is recorded as the opposite of the
                // comp flag because the only non-comp checkout sent from this screen is the credit
                // one.
                Map<String, String> parameters = ((Application) getActivity().getApplication()).getFlurryParameters();
                parameters.put("clientID", clientId);
                parameters.put("API response Status", response.getStatus());
                parameters.put("UseAccountBalance", String.valueOf(!isCompSale));
                parameters.put("isComp-a-Sale", String.valueOf(isCompSale));
                FlurryAgent.logEvent("CheckoutShoppingCartWithClient", parameters);


                // Only the neutral button of the success dialog navigates: it runs postCheckout,
                // or pops to the root when there is no booking target.
                if (response.isSuccess()) {
                    dialogHelper.hideModalProgressDialog();
                    dialogHelper.showSuccessDialog(getString(R.string.checkout_success), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                if (postCheckout != null) {
                                    postCheckout.run();
                                } else {
                                    MainNavigationActivity parent = (MainNavigationActivity) getActivity();
                                    parent.popFragmentStackToRoot();
                                }
                            }
                        }
                    });
                } else if (response.getHumanizedMessageResource() != R.string.empty_message) {
                    dialogHelper.hideModalProgressDialog();
                    ApplicationException appException = new ApplicationException(
                            getString(response.getHumanizedMessageResource()));
                    dialogHelper.showErrorDialog(appException);
                } else {
                    // With no humanized message, a positive penny diff resends the same cart with
                    // that value as the amount while the progress dialog stays up; every reply is
                    // handled the same way, so a further diff resends again.
                    if (response.getPennyDiff() > 0) {
                        double valueNeeded = response.getPennyDiff();
                        asyncCheckoutShoppingCartCard(isCompSale, valueNeeded);
                    } else {
                        // Failure, display error
                        dialogHelper.hideModalProgressDialog();
                        ApplicationException appException = new ApplicationException(
                                response.getMessage());
                        dialogHelper.showErrorDialog(appException);
                    }
                }

            }

            @Override
            public void onServerRequestTaskError(Exception e, String taskTag) {
                // Hides the dialog here because a failed checkout never reaches the resend path.
                asyncCheckoutShoppingCartRequest = null;
                dialogHelper.hideModalProgressDialog();
                dialogHelper.showConnectionErrorDialog();
            }
        };
    }

    /**
     * Offers the promo to every service, or null to clear them, and records whether any accepted
     * it; putting applyPromo before || makes it run for each service even after one succeeds.
     * Always redraws. Example: three services where only the second accepts gives true.
     */
    private boolean applyPromoToServices(MBOPromo promo){
        promoApplied = false;
        if (selectedServices != null) {
            for (Service service : selectedServices) {
                promoApplied = service.applyPromo(promo) || promoApplied;
            }
        }
        updateUI();
        return promoApplied;
    }

    /**
     * Requests the promos available for the current client with the given promo code.
     * @param promoCode the promo code
     */
    private void getPromosWithPromoCode(String promoCode) {
        String clientID = credentialsManager.getClientId();

        // Cancels an earlier lookup so only the latest code's reply is handled.
        if( asyncGetPromoForClientWithPromoCodeRequest != null){
            asyncGetPromoForClientWithPromoCodeRequest.cancel();
        }
        asyncGetPromoForClientWithPromoCodeRequest = new AsyncGetPromoForClientWithPromoCodeRequest(
                TAG, credentialsManager, promoCode, clientID);

        dialogHelper.showModalProgressDialog();
        asyncGetPromoForClientWithPromoCodeRequest.execute(new ServerRequestTaskListener<GetPromoForClientWithPromoCodeResponse>(){

            @Override
            public void onServerRequestTaskComplete(
                    GetPromoForClientWithPromoCodeResponse response,
                    String taskTag) {

                dialogHelper.hideModalProgressDialog();
                asyncGetPromoForClientWithPromoCodeRequest=null;

                // Promos are offered in turn until one is accepted; the ternary skips the rest
                // once the local promoApplied, which shadows the field, is true, while
                // applyPromoToServices updates the field itself.
                if(response.isSuccess() && response.getMBOPromos().size() > 0){
                    boolean promoApplied = false;
                    for(MBOPromo p: response.getMBOPromos()){
                        promoApplied = promoApplied ? promoApplied : applyPromoToServices(p);
                    }
                    // No promo matched any service, so the user is told the code does not apply to
                    // this cart.
                    if(!promoApplied){
                        Exception appException = new ApplicationException(getString(R.string.shoppingcart_promo_code_no_matched));
                        dialogHelper.showErrorDialog(appException);
                    }
                } else {
                    // A failed or empty lookup reports the code as not found and clears any promo
                    // already on the services.
                    Exception appException = new ApplicationException(getString(R.string.shoppingcart_promo_code_not_found));
                    dialogHelper.showErrorDialog(appException);
                    applyPromoToServices(null);
                }
            }

            @Override
            public void onServerRequestTaskError(
                    Exception exception, String taskTag) {
                dialogHelper.hideModalProgressDialog();
                asyncGetPromoForClientWithPromoCodeRequest=null;
                dialogHelper.showErrorDialog(exception);
                // A request error also clears promos so the totals never keep a discount that
                // could not be confirmed.
                applyPromoToServices(null);
            }
        });
    }
}
