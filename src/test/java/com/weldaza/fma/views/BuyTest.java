/*
 * Drives the app through its buying screens and checks what they show, with Robolectric running
 * the activities and the StubServer class answering the app's requests. Each test starts from
 * `gymStored`, which resets the app and stores the gym. It then either logs in and launches the
 * main screen through `start`, or also opens the store through `openStore`, and walks the UI with
 * the private helpers. Every helper that acts calls `StartApp.settle` afterwards, so server
 * replies and fragment changes land before the next lookup. `view`, `text` and `click` all search
 * the fragment currently in the content frame, so they only see the screen that is on top at that
 * moment.
 */
package com.weldaza.fma.views;

import static com.weldaza.fma.stubs.StartApp.message;
import static com.weldaza.fma.stubs.StartApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Buying pricing options, the shopping cart, card checkout and web payments, from the start
 * against the replacement server, with the downtown gym stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * Created fresh in `gymStored` before every test; `start` logs the user in through it.
     */
    private CredentialsManager cm;
    /**
     * Left unset until `start` launches the activity; every helper that reaches a view goes
     * through it.
     */
    private MainNavigationActivity main;

    @Before
    public void gymStored() throws Exception {
        // Storing the gym before any launch makes the app open with that gym already chosen rather
        // than at the gym picker.
        cm = StartApp.startAfresh();
        StartApp.storeGym(cm, "downtown");
    }

    /**
     * Shows that the general store takes more than one option, unlike the booking path in the card
     * test.
     */
    @Test
    public void theStoreTakesSeveralPricingOptionsIntoTheCart() {
        ListView list = openStore("ann");
        // The store reached from the menu keeps the almost-there banner hidden; only the
        // class-booking path shows it.
        assertEquals(View.GONE, view(R.id.almost_there).getVisibility());
        tap(list, "Drop-in class");
        tap(list, "10 class pack");
        checkout();
        assertTrue(top() instanceof ShoppingCartFragment);
        // The $25.00 is the user's account balance; the negative button dismisses the offer so the
        // cart shows the full total.
        assertEquals(main.getString(R.string.shoppingcart_account_balance_available_alert, "$25.00"), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Drop-in class", "10 class pack"), names((ListView) view(android.R.id.list)));
        // 18.00 + 140.00, with 8.75% tax truncated to cents per option: 1.57 + 12.25
        assertEquals("$171.82", text(R.id.shoppingcart_total));
    }

    /**
     * Balance arithmetic: drop-in is 18.00 plus 1.575 tax truncated to 1.57, giving 19.57. After
     * the code, 16.20 plus 1.4175 truncated to 1.41 gives 17.61. Applying the balance leaves 25.00
     * - 17.61 = 7.39.
     */
    @Test
    public void theCartTakesCreditAndPromoCodesAndPaysFromTheBalance() {
        tap(openStore("ann"), "Drop-in class");
        checkout();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("$19.57", text(R.id.shoppingcart_total));

        // An unknown code raises an alert, and pressing its neutral button lets the next code be
        // tried.
        promo("NOPE");
        assertEquals(main.getString(R.string.shoppingcart_promo_code_not_found), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        promo("SPRING10");
        // 16.20 is the 18.00 subtotal less 10%; the total adds tax recomputed on the reduced
        // amount.
        assertEquals("$16.20", text(R.id.shoppingcart_subtotal));
        assertEquals("$17.61", text(R.id.shoppingcart_total));

        // Here `remove_button` applies the account balance as credit; the applied credit exactly
        // covers the total, bringing it to zero.
        click(R.id.remove_button);
        assertEquals("-$17.61", text(R.id.shoppingcart_appliedcredit));
        assertEquals("$0.00", text(R.id.shoppingcart_total));
        click(R.id.checkout_button);
        assertEquals(main.getString(R.string.checkout_success), message());
        press(DialogInterface.BUTTON_NEUTRAL);

        // The purchase must show up both in My purchases and, after the balance, in the account
        // history.
        InfoTest.openMenu(main, main.getString(R.string.menu_my_purchases));
        StartApp.settle();
        assertTrue(StartApp.texts(main).contains("Drop-in class"));
        InfoTest.openMenu(main, main.getString(R.string.menu_my_account));
        StartApp.settle();
        assertTrue(StartApp.texts(main).contains("$7.39"));
        ListView account = (ListView) view(android.R.id.list);
        // Scrolling to the last row brings the history's end into view so its rows are bound
        // before the texts are read.
        account.setSelection(account.getCount() - 1);
        StartApp.settle();
        assertTrue(StartApp.texts(main).contains("Drop-in class"));
    }

    /**
     * With a zero total, checkout succeeds straight from the cart without opening the card form.
     */
    @Test
    public void aFreeCartChecksOutWithoutPayment() {
        tap(openStore("bob"), "Intro week");
        checkout();
        assertEquals("$0.00", text(R.id.shoppingcart_total));
        click(R.id.checkout_button);
        assertEquals(main.getString(R.string.checkout_success), message());
    }

    /**
     * Books class 1004 from the schedule. Booking without a matching pricing option leads to the
     * store, then through the card form, to a confirmed booking.
     */
    @Test
    public void aCardPaymentIsCheckedDeclinedOrAcceptedAndTheClassIsThenBooked() {
        start("bob");
        ListView schedule = (ListView) view(android.R.id.list);
        for (int i = 0; i < schedule.getCount(); i++) {
            Object item = schedule.getItemAtPosition(i);
            // Every row whose `ClassData` id is 1004 is clicked; rows of other types such as
            // headers are skipped.
            if (item instanceof ClassData && ((ClassData) item).getId() == 1004) {
                schedule.performItemClick(null, i, i);
            }
        }
        StartApp.settle();
        click(R.id.class_button);
        assertTrue(top() instanceof BuyServicesFragment);
        // Reached from a class, the store shows the almost-there banner.
        assertEquals(View.VISIBLE, view(R.id.almost_there).getVisibility());
        ListView list = (ListView) view(android.R.id.list);
        tap(list, "10 class pack");
        tap(list, "Drop-in class");
        // Tapping a second option replaces the first here, so only the drop-in remains chosen.
        assertEquals(1, list.getCheckedItemCount());
        checkout();
        // Because this cart's total is not zero, checkout opens the card form instead of
        // finishing.
        click(R.id.checkout_button);
        assertTrue(top() instanceof CheckoutFragment);

        ((EditText) view(R.id.card_number)).setText("4111111111111112");
        // The app rejects this number itself and shows its invalid-number alert.
        click(R.id.checkout);
        assertEquals(main.getString(R.string.checkout_cc_number_invalid), message());
        press(DialogInterface.BUTTON_NEUTRAL);

        Calendar now = Calendar.getInstance();
        // Month indices start at 0, so in January there is no earlier month this year and the
        // expired-date check is skipped.
        if (now.get(Calendar.MONTH) > 0) {
            expiry(now.get(Calendar.MONTH) - 1, 0);
            assertEquals(main.getString(R.string.dialog_expiration_date_invalid), message());
            press(DialogInterface.BUTTON_NEUTRAL);
        }
        // A card expiring this month is still good.
        expiry(now.get(Calendar.MONTH), 0);
        // The field shows a one-based, two-digit month: index 2 (March) yields "03/" followed by
        // the four-digit year.
        assertEquals(String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)), text(R.id.expiration_date));

        ((EditText) view(R.id.card_number)).setText("4111111111111111");
        // Now the number passes the app's check, but the server still declines the payment.
        click(R.id.checkout);
        assertEquals("The card payment was declined by the billing service.", message());
        press(DialogInterface.BUTTON_NEUTRAL);

        // Switches the server to accept cards; the same filled form is then submitted again.
        StubServer.setCardPaymentsAccepted(true);
        click(R.id.checkout);
        assertEquals(main.getString(R.string.checkout_success), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The class button now offers cancelling, which shows that the class was booked once
        // payment went through.
        assertEquals(main.getString(R.string.class_cancel_button), text(R.id.class_button));
    }

    @Test
    public void aGymForcingWebPaymentsOpensItsPaymentPageWithItsScriptBridge() {
        start("ann");
        // The setting is changed on the already loaded gym info after launch, so opening the store
        // picks the web-payment path.
        cm.getGymInfo().getSettings().setForceWebPayments(true);
        openStore();
        assertTrue(top() instanceof WebPaymentsFragment);
        WebView web = (WebView) view(R.id.webview);
        // The page address carries the gym's site id and location number as query parameters.
        assertEquals("http://localhost:8765/web/payment?studioid=-99&location=1", shadowOf(web).getLastLoadedUrl());
        // The page's script reaches only the bridge's methods that are marked for it.
        int exposed = 0;
        // Counts the public methods, inherited ones included, that carry `@JavascriptInterface` on
        // the object registered under the name "fma".
        for (Method method : shadowOf(web).getJavascriptInterface("fma").getClass().getMethods()) {
            exposed += method.isAnnotationPresent(JavascriptInterface.class) ? 1 : 0;
        }
        assertEquals(4, exposed);
    }

    /**
     * Exercises `getPennyDiff` directly, without the UI: a plain decline gives 0, while the
     * amount-mismatch wording yields the amount it quotes.
     */
    @Test
    public void onlyARefusalForAnAmountNotMatchingTheTotalRetriesWithThatTotal() {
        CheckoutShoppingCartResponse refusal = new CheckoutShoppingCartResponse();
        refusal.setSuccess(false);
        refusal.setMessage("The card payment was declined for the total of 25.00");
        assertEquals(0, refusal.getPennyDiff(), 0);
        // The server's own wording for a payment that is not the cart total.
        refusal.setMessage("Payment amount does not match the cart total of 25.00");
        assertEquals(25, refusal.getPennyDiff(), 0);
    }

    private void logIn(String user) {
        // Logs the user in through the shared credentials manager before anything is launched.
        StartApp.logIn(cm, user);
    }

    /** Logs in and starts the app at its main screen. */
    private void start(String user) {
        logIn(user);
        // Settles the owner question so the splash leads straight to the main screen.
        StartApp.answerOwnerAs("solo");
        // Starts from the splash; the cast assumes the launch ends on the main navigation
        // activity.
        main = (MainNavigationActivity) StartApp.launch();
    }

    /** Starts the app and opens the store from the menu; returns its list. */
    private ListView openStore(String user) {
        start(user);
        return openStore();
    }

    private ListView openStore() {
        // Reuses the menu helper from `InfoTest`, which idles only the main looper, so the settle
        // below waits for the store's data.
        InfoTest.openMenu(main, main.getString(R.string.menu_buy_services));
        StartApp.settle();
        return (ListView) view(android.R.id.list);
    }

    /** Taps the row of the pricing option with that name. */
    private static void tap(ListView list, String name) {
        // Only `Service` rows count; the first row whose name matches is clicked and the search
        // stops there.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Service && name.equals(((Service) item).getName())) {
                list.performItemClick(null, i, i);
                StartApp.settle();
                return;
            }
        }
        // Fails the test immediately if no option has that name, rather than letting a later
        // assertion fail for an unclear reason.
        throw new AssertionError("No option " + name);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Collects option names in list order, so the assertion also checks the order in which
            // items were added.
            if (list.getItemAtPosition(i) instanceof Service) {
                names.add(((Service) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    /** Clicks the checkout item of the action mode the chosen options opened. */
    private void checkout() {
        // The checkout item belongs to the action mode in the window's decor, not the fragment's
        // view, so `view` could not find it.
        main.getWindow().getDecorView().findViewById(R.id.getclasses_checkout).performClick();
        StartApp.settle();
    }

    private void promo(String code) {
        ((EditText) view(R.id.shoppingcart_promo_code)).setText(code);
        // The code is read from the field when the apply button is clicked, so it must be set
        // first.
        click(R.id.apply_promo_button);
    }

    /** Picks the month (0 = January) that many years ahead in the expiry wheels. */
    private void expiry(int month, int yearsAhead) {
        // Opens the expiry picker dialog, then sets its two wheels directly; index 0 of the year
        // wheel is the current year.
        click(R.id.expiration_date);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month);
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(yearsAhead);
        // The neutral button confirms the picked date, which either fills the field or raises the
        // expired-date alert.
        press(DialogInterface.BUTTON_NEUTRAL);
    }

    private Fragment top() {
        // Returns whichever fragment now fills the content frame; it changes as the user moves
        // from store to cart to card form.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private View view(int id) {
        // Searches only the top fragment's view tree, so ids from screens underneath are not
        // found.
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        // Assumes the id names a `TextView` or a subclass such as `EditText`.
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // Settles after the click because most clicks here send a request or switch fragments.
        view(id).performClick();
        StartApp.settle();
    }
}
