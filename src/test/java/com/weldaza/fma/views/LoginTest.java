/*
 * Robolectric tests that drive the authentication screens opened from the main navigation
 * activity's login menu entry: password login and logout, social sign-in, password reset, creating
 * an account, the birth-date picker, and picking oneself from the name matches. Each test reaches
 * the main screen through startAt, then openLogin, which starts AuthenticationActivity and keeps
 * the launching intent in loginIntent. The test then works widgets by id and reads dialog messages
 * through StartApp.message. When the flow ends, returnToMain hands the activity's result code back
 * to main with that intent, so openLogin must run before returnToMain. The outcome is checked
 * through the client held by the application's CredentialsManager, the menu and the class
 * schedule.
 */
package com.weldaza.fma.views;

import static com.weldaza.fma.stubs.StartApp.message;
import static com.weldaza.fma.stubs.StartApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.views.fragments.CreateAccountFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Log in, social sign-in, reset password and create an account, from the main screen's login
 * entry against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set only by startAt; the menu, result and schedule helpers all read it, so each test calls
     * startAt before anything else.
     */
    private MainNavigationActivity main;
    /**
     * Captured by openLogin from the activity main started for a result, and passed back by
     * returnToMain so main receives the result for its own request.
     */
    private Intent loginIntent;

    @Before
    public void setUp() {
        // The credentials manager outlives a test; start without a chosen gym or client.
        StartApp.startAfresh();
        // Session holds a signed-in user and an active session across tests through static calls;
        // clearing both keeps one test's social identity out of the next.
        Session.setSignedInUser(null, null);
        Session.setActiveSession(null);
    }

    /** Starts the app and picks the gym, which opens the main screen. */
    private void startAt(String gymId) {
        // launch returns the first screen, the location chooser; choosing the gym there leads to
        // the main navigation activity, hence the two casts.
        main = (MainNavigationActivity) StartFlowTest.choose((InitLocationActivity) StartApp.launch(), gymId);
    }

    /**
     * Bad attempts are made in the order the checks report them: a blank username, then a short
     * password, then a wrong password. Only after all three does a valid login store the client.
     */
    @Test
    public void logInWithPasswordStoresClientAndShowsItInMenuThenLogOut() {
        startAt("downtown");
        AuthenticationActivity auth = openLogin();
        // A username of a single space gets the username message, so whitespace alone does not
        // pass as a username.
        logIn(auth, " ", "ann-pass");
        assertEquals(auth.getString(R.string.dialog_invalid_username_message), message());
        logIn(auth, "ann", "ann");
        // The three-letter password "ann" gets the password message, formatted with 6 as its
        // argument.
        assertEquals(auth.getString(R.string.dialog_invalid_password_message, 6), message());
        logIn(auth, "ann", "wrong-pass");
        assertEquals(auth.getString(R.string.dialog_invalid_login_message), message());
        // Failed logins leave no client in the credentials manager.
        assertNull(client());
        logIn(auth, "ann", "ann-pass");
        returnToMain(auth);
        // Both the stored client and the menu's client entry are checked: the menu is rebuilt only
        // after returnToMain delivers the result.
        assertEquals("100001", client().getId());
        assertEquals("ann@example.com", menuClient().getEmail());
        // The shown class schedule loads again, now with her waitlisted class.
        assertEquals(main.getString(R.string.class_state_waitlisted), classState(2005));

        // Logging out clears the stored client, the stored username and the menu entry. Class 2005
        // goes back from her waitlisted state to the plain wait-list state.
        InfoTest.openMenu(main, main.getString(R.string.menu_logout));
        StartApp.settle();
        assertNull(client());
        assertNull(credentials().getClientUsername());
        assertNull(menuClient());
        assertEquals(main.getString(R.string.class_wait_list), classState(2005));
    }

    /**
     * Sign-in succeeds only for an identity the server links to a client. An unlinked one gets a
     * message naming the person and stores no client.
     */
    @Test
    public void socialSignInLogsInOnlyALinkedIdentity() {
        startAt("downtown");
        AuthenticationActivity auth = openLogin();
        showLogin(auth);
        Session.setSignedInUser("fb-4242", "Zed Roe");
        // The same button is tapped twice; only the signed-in identity set before each tap
        // differs.
        click(auth, R.id.fb_login);
        assertEquals(auth.getString(R.string.dialog_invalid_facebook_user, "Zed Roe"), message());
        assertNull(client());
        Session.setSignedInUser("fb-1001", "Ann Lee");
        click(auth, R.id.fb_login);
        returnToMain(auth);
        assertEquals("Lee", client().getLastName());
    }

    /**
     * The email is checked in three stages: empty is rejected locally, an unknown address fails at
     * the server, and a known one succeeds. Dismissing the success dialog shows the login screen
     * again.
     */
    @Test
    public void resetPasswordOfKnownEmailReturnsToLogin() {
        startAt("downtown");
        AuthenticationActivity auth = openLogin();
        showLogin(auth);
        click(auth, R.id.forgot_password);
        click(auth, R.id.next);
        assertEquals(auth.getString(R.string.forgot_password_invalid_email), message());
        type(auth, R.id.user_email, "nobody@example.com");
        click(auth, R.id.next);
        assertEquals(auth.getString(R.string.forgot_password_failed), message());
        type(auth, R.id.user_email, "ann@example.com");
        click(auth, R.id.next);
        assertEquals(auth.getString(R.string.forgot_password_success), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen(auth) instanceof LoginFragment);
    }

    /**
     * The riverside gym has no match for these names, so the action button offers to create an
     * account. The form is carried from a failing submit to a successful one, and the new
     * credentials are then used to log in.
     */
    @Test
    public void createAccountWhenNotListedThenLogInWithIt() {
        startAt("riverside");
        AuthenticationActivity auth = findNames("Dan", "Park");
        click(auth, R.id.action_button);
        assertTrue(screen(auth) instanceof CreateAccountFragment);
        // The first name typed in the name lookup is carried into the form.
        assertEquals("Dan", text(auth, CreateAccountFields.FirstName));
        Spinner referral = (Spinner) widget(auth, CreateAccountFields.ReferredBy);
        // Checks the referral option at index 1 before selecting it by index.
        assertEquals("Friend", referral.getItemAtPosition(1).toString());
        referral.setSelection(1);
        ((Spinner) widget(auth, CreateAccountFields.Gender)).setSelection(1);
        fill(auth, CreateAccountFields.Email, "dan.park-at-example.com");
        fill(auth, CreateAccountFields.Username, "danpark");
        fill(auth, CreateAccountFields.Password, "secret1");
        fill(auth, CreateAccountFields.ConfirmPassword, "secret2");
        fill(auth, CreateAccountFields.Country, "US");
        fill(auth, CreateAccountFields.City, "Sacramento");
        fill(auth, CreateAccountFields.MobilePhone, "9165550199");
        // A birth year 0 years back, on the current year, is what draws the birthday error below.
        pickBirthYear(auth, 0);
        click(auth, R.id.create_account);
        // One dialog reports all three problems at once: the malformed email, the mismatched
        // passwords and the birth date.
        String errors = message();
        assertTrue(errors.contains(auth.getString(R.string.create_account_email_validation_error)));
        assertTrue(errors.contains(auth.getString(R.string.create_account_password_validation_error)));
        assertTrue(errors.contains(auth.getString(R.string.create_account_birthday_validation_error)));
        press(DialogInterface.BUTTON_NEUTRAL);
        fill(auth, CreateAccountFields.Email, "dan.park@example.com");
        fill(auth, CreateAccountFields.ConfirmPassword, "secret1");
        pickBirthYear(auth, 30);
        click(auth, R.id.create_account);
        // A confirmation whose text contains "own risk" comes before the account is created; the
        // positive button accepts it.
        assertTrue(message().contains("own risk"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(auth.getString(R.string.profile_create_account_success), message());
        press(DialogInterface.BUTTON_NEUTRAL);
        returnToMain(auth);
        Client created = client();
        // Gender position 1 selected above comes back as "Male" on the stored client.
        assertEquals("Male", created.getGender());

        // Dropping the client alone does not change the menu; updateMenuTabs brings back the login
        // entry that openLogin opens.
        credentials().setClient(null);
        main.updateMenuTabs();
        auth = openLogin();
        logIn(auth, "danpark", "secret1");
        returnToMain(auth);
        assertEquals(created.getId(), client().getId());
    }

    /**
     * The day wheel clamps to the month's length. With January's index 29, the 30th, switching to
     * February of a leap year gives index 28, the 29th. Moving to the following, non-leap year
     * leaves the 28th, which the field shows once confirmed.
     */
    @Test
    public void birthDatePickerKeepsTheDayWithinFebruaryOfTheChosenYear() {
        startAt("riverside");
        AuthenticationActivity auth = findNames("Dan", "Park");
        click(auth, R.id.action_button);
        // The latest leap year before this one; the year after it is on the wheel too.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Starting at 1 skips the current year. If this year is two years after a leap year, the
        // loop stops at yearsBack = 2.
        int yearsBack = 1;
        while (!new GregorianCalendar().isLeapYear(thisYear - yearsBack)) {
            yearsBack++;
        }
        widget(auth, CreateAccountFields.BirthDate).performClick();
        StartApp.settle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        WheelView year = (WheelView) picker.findViewById(R.id.year);
        WheelView month = (WheelView) picker.findViewById(R.id.month);
        WheelView day = (WheelView) picker.findViewById(R.id.day);
        // The year wheel opens on the current year, so stepping back yearsBack items reaches the
        // leap year.
        year.setCurrentItem(year.getCurrentItem() - yearsBack);
        month.setCurrentItem(Calendar.JANUARY);
        day.setCurrentItem(29);
        month.setCurrentItem(Calendar.FEBRUARY);
        assertEquals("the 29th", 28, day.getCurrentItem());
        year.setCurrentItem(year.getCurrentItem() + 1);
        press(DialogInterface.BUTTON_NEUTRAL);
        Date lastOfFebruary = new GregorianCalendar(thisYear - yearsBack + 1, Calendar.FEBRUARY, 28).getTime();
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(lastOfFebruary), text(auth, CreateAccountFields.BirthDate));
    }

    /**
     * Tapping a match toggles the selection, and the action button's label follows it. After
     * selecting again, the button leads to a login screen whose username is filled in and
     * disabled, so only the password is typed.
     */
    @Test
    public void thatsMeLogsInTheMatchedClientAndASecondTapUnselects() {
        startAt("downtown");
        AuthenticationActivity auth = findNames("ann", "lee");
        ListView list = (ListView) auth.findViewById(android.R.id.list);
        TextView button = (TextView) auth.findViewById(R.id.action_button);
        // The same first row is tapped three times: select, unselect, select.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(auth.getString(R.string.create_account_client_matches_thats_me), button.getText());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(auth.getString(R.string.create_account_client_matches_not_listed), button.getText());
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(auth, R.id.action_button);
        EditText username = (EditText) auth.findViewById(R.id.username);
        assertFalse(username.isEnabled());
        // A null username keeps the filled-in, disabled username.
        logIn(auth, null, "ann-pass");
        returnToMain(auth);
        assertEquals("100001", client().getId());
    }

    /** Opens the login entry of the main menu and shows the activity it starts. */
    private AuthenticationActivity openLogin() {
        // getNextStartedActivityForResult takes the intent the menu entry started; StartApp.show
        // then creates the activity from it.
        InfoTest.openMenu(main, main.getString(R.string.menu_login));
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return (AuthenticationActivity) StartApp.show(loginIntent);
    }

    /** The state that the class's row of the shown class schedule gives. */
    private String classState(int classId) {
        // Builds the row straight from the adapter, so a class below the visible rows can still be
        // read. ScheduleTest.row fails the test if the class is not listed.
        ListView list = (ListView) InfoTest.content(main).getView().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(ScheduleTest.row(list, classId), null, list);
        return ((TextView) row.findViewById(R.id.class_state)).getText().toString();
    }

    /** Goes from the options screen to the login screen. */
    private static void showLogin(Activity auth) {
        // Only the login screen has a password field. On the options screen the login button leads
        // there; on the login screen the same id submits, so it must not be clicked.
        if (auth.findViewById(R.id.password) == null) {
            click(auth, R.id.login);
        }
    }

    /** Logs in from the options or the login screen; a null username is left as shown. */
    private static void logIn(Activity auth, String username, String password) {
        // After showLogin, the login id is the submit button.
        showLogin(auth);
        if (username != null) {
            type(auth, R.id.username, username);
        }
        type(auth, R.id.password, password);
        click(auth, R.id.login);
    }

    /** Looks up the accounts with these names from the create-account entry. */
    private AuthenticationActivity findNames(String first, String last) {
        // Runs the name lookup that comes before the create-account form; the activity then shows
        // the matches, or the offer to create an account.
        AuthenticationActivity auth = openLogin();
        click(auth, R.id.create_account);
        type(auth, R.id.first_name, first);
        type(auth, R.id.last_name, last);
        click(auth, R.id.continue_button);
        return auth;
    }

    /** Hands the finished authentication activity's result back to the main screen. */
    private void returnToMain(Activity auth) {
        // The activity must have finished by itself. Its result code is handed to main with no
        // data, and settle lets main finish the work the result starts.
        assertTrue(auth.isFinishing());
        shadowOf(main).receiveResult(loginIntent, shadowOf(auth).getResultCode(), null);
        StartApp.settle();
    }

    /** Opens the birth-date picker and confirms the year that many years back. */
    private static void pickBirthYear(Activity auth, int yearsBack) {
        // The year wheel starts on the current year; 0 leaves it there.
        widget(auth, CreateAccountFields.BirthDate).performClick();
        StartApp.settle();
        WheelView year = (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() - yearsBack);
        press(DialogInterface.BUTTON_NEUTRAL);
    }

    private static CredentialsManager credentials() {
        // The application's credentials manager outlives activities, so it holds the logged-in
        // client between screens.
        return ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
    }

    private static Client client() {
        return credentials().getClient();
    }

    /** The client shown by the main menu. */
    private Client menuClient() {
        // Scans the menu's flattened items for the first client entry; it returns null when there
        // is none, as after logout.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i) instanceof MenuDrawerItemClient) {
                return ((MenuDrawerItemClient) menu.getItemAtPosition(i)).getMboClient();
            }
        }
        return null;
    }

    private static Object screen(AuthenticationActivity auth) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static View widget(Activity auth, CreateAccountFields field) {
        // Each form row is tagged with its field, and the editable view inside a row has the id
        // widget.
        return ((ViewGroup) auth.findViewById(R.id.field_container)).findViewWithTag(field).findViewById(R.id.widget);
    }

    private static String text(Activity auth, CreateAccountFields field) {
        return ((TextView) widget(auth, field)).getText().toString();
    }

    private static void fill(Activity auth, CreateAccountFields field, String text) {
        ((EditText) widget(auth, field)).setText(text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * settle after the click lets server calls and the dialogs they open finish before the test
     * asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StartApp.settle();
    }
}
