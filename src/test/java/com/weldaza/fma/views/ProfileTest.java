/*
 * Drives the profile screens of the main navigation activity under Robolectric against the stub
 * server, starting every test from a reset server, a cleared gym and client, the one-gym seed
 * owner and ann logged in. Each test opens a drawer entry, lets the app settle, then reads the
 * shown fragment's rows through its list adapter or presses its buttons and dialog buttons. It
 * then compares texts with the seed data or with what the server stored. The helpers share the
 * activity and credentials manager fields, and top() reads whatever fragment fills the content
 * container, so each navigation is followed by a settle before the next lookup.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateCCFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The profile screens, from the main screen with the downtown gym chosen and Ann logged in,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The application's credentials manager, which outlives a single test, so its gym and client
     * are cleared before each launch.
     */
    private CredentialsManager cm;
    private MainNavigationActivity main;

    @Before
    public void startLoggedIn() throws Exception {
        // Resets the stub server first so data changed by an earlier test, such as a stored card
        // or an edited city, does not leak into this one.
        StubServer.reset();
        cm = ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
        cm.clearGym();
        cm.setClient(null);
        // The "solo" seed owner has one gym, so the launch is followed straight through to the
        // main navigation activity that the next line casts to.
        StartApp.answerOwnerAs("solo");
        main = (MainNavigationActivity) StartApp.launch();
        logIn("ann");
    }

    /** Stores the client as a login does and shows the menu of a logged-in client. */
    private void logIn(String user) throws Exception {
        // The password follows the seed's convention of the user name plus "-pass". The client
        // comes from the stub server's login answer, and updateMenuTabs rebuilds the drawer so the
        // client entries appear.
        cm.setClient(new AsyncValidateLoginRequest("test", cm, user, user + "-pass").syncExecute().getClient());
        cm.setClientUsername(user);
        cm.setClientPassword(user + "-pass");
        main.updateMenuTabs();
    }

    @Test
    public void myAccountShowsBalanceUnpaidVisitAndPricingOptionsByMonth() throws Exception {
        // All row texts of My account, built through the adapter, are checked for the balance,
        // yesterday's unpaid visit in the short date format, the upper-case month and year header
        // of a purchase made 20 days ago, and the pack with 7 of 10 sessions left.
        List<String> rows = rows(open(R.string.menu_my_account));
        assertTrue(rows.contains("$25.00"));
        assertTrue(rows.contains("Morning Yoga " + DateFormat.getDateInstance(DateFormat.SHORT).format(day(-1))));
        assertTrue(rows.contains(new SimpleDateFormat("MMMM yyyy").format(day(-20)).toUpperCase()));
        assertTrue(rows.contains("10 class pack"));
        assertTrue(rows.contains(main.getString(R.string.profile_myaccount_item_remaining, 7, 10)));

        // A refresh whose services have come (none, so the list gets a header), left while the
        // unpaid visits are asked for: the list built after the ten-second wait must not reach
        // the left screen.
        logIn("bob");
        open(R.string.menu_my_account);
        // AsyncTask's pool is read as a ThreadPoolExecutor so its completed-task counter can be
        // watched; done records it before the pull, so the loop below waits for exactly two more
        // finished tasks.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        StartApp.pullDown(top().getView().findViewById(R.id.swipe_container));
        // The services and the balances come back, their results wait for the main thread.
        for (int i = 0; i < 3000 && pool.getCompletedTaskCount() < done + 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(pool.getCompletedTaskCount() >= done + 2);
        // Holding the stub server's lock keeps it from answering, as in leaveBeforeTheAnswer of
        // the rewards tests. The two delivered results run on the main thread, and the screen is
        // switched to My classes before the unpaid visits can be answered.
        synchronized (StubServer.start()) {
            shadowOf(Looper.getMainLooper()).idle();
            InfoTest.openMenu(main, main.getString(R.string.menu_my_classes));
        }
        // Sleeping 10.5 s outlasts the ten-second wait. The settle that follows then delivers the
        // late list, and the test only fails if that delivery throws.
        Thread.sleep(10500);
        StartApp.settle();
    }

    @Test
    public void memberCardShowsTheIdAsABarcodeOfTheGymsTypeAndTheFormattedPhone() throws Exception {
        // The member card button sits in the drawer's client group view; getGroupView with a null
        // convertView builds that view afresh, and the loop clicks it in every group holding a
        // client item.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (menu.getExpandableListAdapter().getGroup(i) instanceof MenuDrawerItemClient) {
                menu.getExpandableListAdapter().getGroupView(i, true, null, menu).findViewById(R.id.member_card_button).performClick();
            }
        }
        StartApp.settle();
        View card = top().getView();
        ImageView barcode = (ImageView) card.findViewById(R.id.member_card_barcode);
        // The barcode is drawn on a thread of its own.
        for (int i = 0; i < 200 && barcode.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(barcode.getDrawable());
        assertEquals(View.GONE, card.findViewById(R.id.member_card_loading).getVisibility());
        assertEquals("100001", text(card, R.id.member_card_id));
        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are fed to ZXing. MultiFormatReader throws when it finds no
        // barcode, so decoding alone proves the image is readable before the format and text are
        // compared.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        assertEquals(cm.getGymInfo().getSettings().getBarcodeType(), read.getBarcodeFormat());
        assertEquals("100001", read.getText());
        // The seed's phone digits are shown grouped as a US number.
        assertEquals("(415) 555-0111", text(card, R.id.profile_client_phone));
    }

    @Test
    public void myClassesListsTheUpcomingClassAndOpensIt() {
        ListView list = open(R.string.menu_my_classes);
        // Exactly one matching row shows the upcoming class is listed once, not duplicated across
        // sections.
        assertEquals(1, count(rows(list), "Morning Yoga"));
        tap(list, Visit.class);
        assertTrue(top() instanceof ScheduleClassDetail);
        // The detail screen receives the class under the "ScheduleClassDetail.ARGS_CLASS" argument
        // key; 1006 is the seed class ann is booked into.
        assertEquals(1006, ((ClassData) top().getArguments().get("ScheduleClassDetail.ARGS_CLASS")).getId().intValue());
        assertEquals(main.getString(R.string.class_cancel_button), text(top().getView(), R.id.class_button));
    }

    @Test
    public void myWaitlistListsThePlaceAndOpensTheClass() {
        ListView list = open(R.string.menu_my_waitlist);
        // The waitlist row shows the class title and ann's place in line as "#1".
        assertTrue(rows(list).containsAll(Arrays.asList("Spin Express", "#1")));
        tap(list, WaitlistEntry.class);
        assertEquals(main.getString(R.string.class_cancel_waitlist_button), text(top().getView(), R.id.class_button));
    }

    @Test
    public void myAppointmentsListsTheUpcomingAppointmentAndOpensIt() throws Exception {
        // Switches to cara, whose seed data holds the appointment this test expects.
        logIn("cara");
        ListView list = open(R.string.menu_my_appointments);
        assertTrue(rows(list).contains("Personal training"));
        tap(list, Visit.class);
        assertEquals(main.getString(R.string.appointment_cancel), text(top().getView(), R.id.appointment_button));
    }

    @Test
    public void attendanceAndPurchasesListNewestFirst() {
        // The attendance list holds three Morning Yoga visits. Days are compared in the "EEE dd"
        // row format, so yesterday must come before three days ago, and a visit three days ahead
        // must not be listed at all.
        List<String> visits = rows(open(R.string.menu_my_attendance));
        assertEquals(3, count(visits, "Morning Yoga"));
        SimpleDateFormat day = new SimpleDateFormat("EEE dd");
        assertTrue(visits.indexOf(day.format(day(-1))) < visits.indexOf(day.format(day(-3))));
        assertFalse(visits.contains(day.format(day(3))));

        List<String> purchases = rows(open(R.string.menu_my_purchases));
        // Newest purchase first: the class pack appears before the drop-in class, and the amount
        // $152.25 is shown among the rows.
        assertTrue(purchases.indexOf("10 class pack") < purchases.indexOf("Drop-in class"));
        assertTrue(purchases.contains("$152.25"));
    }

    @Test
    public void updateTheCardOnFileChecksPasswordNumberAndExpiry() throws Exception {
        clickInAccount(R.id.member_card_button);
        assertTrue(top() instanceof ProfileUpdateCCFragment);
        assertTrue(text(top().getView(), R.id.stored_cc_info).contains("1111"));
        // With every field empty, update reports the password, card and expiry errors together,
        // one per line in that order.
        click(R.id.update);
        assertEquals(main.getString(R.string.profile_update_cc_password_error) + "\n"
                + main.getString(R.string.profile_update_cc_card_error) + "\n"
                + main.getString(R.string.dialog_expiration_date_invalid), message());
        type(R.id.password, "wrong-pass");
        // This number differs from the accepted one typed next only in its last digit, and the
        // app's own check refuses it before any request.
        type(R.id.card_number, "4012888888881882");
        click(R.id.update);
        assertTrue(message().contains(main.getString(R.string.checkout_cc_number_invalid)));
        type(R.id.card_number, "4012888888881881");
        // The expiry field opens a date dialog whose neutral button accepts the current month,
        // shown as MM/yyyy.
        click(R.id.expiration_date);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(new SimpleDateFormat("MM/yyyy").format(new Date()), text(top().getView(), R.id.expiration_date));
        // With a valid card and expiry, the wrong password is refused by the server's login check,
        // shown as the invalid-login dialog.
        click(R.id.update);
        assertEquals(main.getString(R.string.dialog_invalid_login_title), title());
        type(R.id.password, "ann-pass");
        // Short numbers pass the app's check but the server refuses them.
        type(R.id.card_number, "4242");
        click(R.id.update);
        // The server's refusal is shown as the updating-error message. The stored card info still
        // ends in 1111, so a failed update leaves the shown card unchanged.
        assertTrue(message().startsWith(main.getString(R.string.profile_updatemyinfo_error_updating, "")));
        assertTrue(text(top().getView(), R.id.stored_cc_info).contains("1111"));
        type(R.id.card_number, "4012888888881881");
        click(R.id.update);
        // The neutral button dismisses the success dialog, after which the stored card info shows
        // the new number's last four digits.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(text(top().getView(), R.id.stored_cc_info).contains("1881"));
    }

    @Test
    public void updateMyInfoIsPrefilledAndSavedOnTheServer() throws Exception {
        clickInAccount(R.id.profile_edit);
        assertTrue(top() instanceof ProfileUpdateMyInfoFragment);
        ViewGroup fields = (ViewGroup) top().getView().findViewById(R.id.field_container);
        // Each form field is found by its CreateAccountFields tag, and its input is the child with
        // the widget id.
        EditText city = (EditText) fields.findViewWithTag(CreateAccountFields.City).findViewById(R.id.widget);
        assertEquals("San Francisco", city.getText().toString());
        assertTrue(((CheckBox) fields.findViewWithTag(CreateAccountFields.EmailOptIn).findViewById(R.id.widget)).isChecked());
        city.setText("Oakland");
        // Robolectric's spinners report a selection at once (a device does so at layout), so the
        // hint row set first clears the spinner fields; they are picked again as a user would.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof CreateAccountFieldSpinner) {
                ((Spinner) fields.getChildAt(i).findViewById(R.id.widget)).setSelection(1);
            }
        }
        click(R.id.create_account);
        // The positive button confirms the save dialog; the success message follows once the
        // request settles.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.profile_updatemyinfo_success), message());
        // Re-reads client 100001 from the stub server so the check is against what was saved, not
        // what the form still shows.
        Client saved = new AsyncGetClientsRequest("test", cm, "100001", false).syncExecute().getClient();
        assertEquals("Oakland", saved.getCity());
        // The opt-in comes back as a string, so it is compared case-insensitively with "true".
        assertEquals("true", saved.getEmailOptIn().toLowerCase());

        // An empty password keeps the current one; one typed later must match its confirmation.
        EditText password = (EditText) fields.findViewWithTag(CreateAccountFields.Password).findViewById(R.id.widget);
        EditText confirm = (EditText) fields.findViewWithTag(CreateAccountFields.ConfirmPassword).findViewById(R.id.widget);
        password.setText("");
        confirm.setText("");
        click(R.id.create_account);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.profile_updatemyinfo_success), message());
        password.setText("new-pass-1");
        confirm.setText("new-pass-2");
        click(R.id.create_account);
        press(DialogInterface.BUTTON_POSITIVE);
        // Mismatched passwords make the form fail validation. The message is the invalid-fields
        // text with the password error and a trailing newline inserted.
        assertEquals(main.getString(R.string.create_account_invalid_fields,
                main.getString(R.string.create_account_password_validation_error) + "\n"), message());
    }

    @Test
    public void signingOutWhileAProfileScreenIsPausedReturnsToTheDefaultScreen() {
        // A fresh activity is built through a controller so it can be paused and resumed.
        // Assigning it to main makes open() and top() act on it.
        ActivityController<MainNavigationActivity> screen = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        main = screen.get();
        open(R.string.menu_my_purchases);
        Fragment purchases = top();
        screen.pause();
        // Clearing the client while paused stands in for a sign-out elsewhere; on resume the
        // purchases fragment must be replaced by some other screen.
        cm.setClient(null);
        screen.resume();
        StartApp.settle();
        assertNotSame(purchases, top());
        assertNotNull(top());
    }

    /** Opens the menu entry and returns the screen's list once loaded. */
    private ListView open(int title) {
        // Opens the drawer entry by its shown title and settles so the screen's data has loaded
        // before the list is read.
        InfoTest.openMenu(main, main.getString(title));
        StartApp.settle();
        return (ListView) top().getView().findViewById(android.R.id.list);
    }

    /** Taps the first row holding an item of that type. */
    private void tap(ListView list, Class<?> type) {
        // performItemClick gets a null view and the row position as its id, and the loop stops at
        // the first matching row.
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        StartApp.settle();
    }

    /** Taps the view of the My account client row. */
    private void clickInAccount(int id) {
        ListView list = open(R.string.menu_my_account);
        // Row 0 of My account is taken as the client row; getView with a null convertView builds
        // it with the adapter's bindings, and the view with that id is clicked.
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        StartApp.settle();
    }

    private Fragment top() {
        // Returns null when no fragment fills the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The shown texts of every row of the list, as its adapter binds them. */
    private static List<String> rows(ListView list) {
        // Builds every row through the adapter, not from the list's laid-out children, so rows
        // beyond the visible area are included too.
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped with their whole subtree. Buttons, check boxes and
        // edit texts count as TextViews, and empty texts are added as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            // Counts exact matches only, so a row holding the text within a longer string does not
            // count.
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    private static Date day(int offset) {
        // The same time of day shifted by offset days; adding to DAY_OF_YEAR rolls into the next
        // or previous month or year. For example, -1 gives this time yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, offset);
        return day.getTime();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Clicks within the fragment currently shown, then settles so any request and the dialog
        // it opens have finished.
        top().getView().findViewById(id).performClick();
        StartApp.settle();
    }

    private static String message() {
        // Fails unless the latest alert dialog is still showing, so a message already dismissed is
        // not read by mistake.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static String title() {
        // Reads the title from the dialog's android.R.id.title view, since the shadow reads only
        // the message.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.title)).getText().toString();
    }

    private static void press(int which) {
        // Presses the button on the latest alert dialog and settles so the work it starts
        // completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        StartApp.settle();
    }
}
