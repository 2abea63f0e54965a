/*
 * Drives the app's start under Robolectric against StubServer, reading what the start stored back
 * from the CredentialsManager. StartApp launches the launcher activity, and the tests check which
 * screen opens for each owner answer and gym count. They then load a gym through the picker and
 * use the main menu. choose is the shared step that selects a gym, saves it and follows to the
 * next screen. The offline flag of StubServer is global, so a test that sets it must clear it
 * before launching again.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.SpinnerAdapter;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.stubs.StubServer;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start from the launcher activity against the replacement server: the gym list, the gym
 * picker and the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Shared manager returned by startAfresh; assertions read the gym list, chosen gym and loaded
     * gym data from it.
     */
    private CredentialsManager credentials;

    @Before
    public void setUp() {
        // The manager outlives a test; start without a chosen gym or client.
        credentials = StartApp.startAfresh();
    }

    @Test
    public void startLeadsToThePickerTheMainScreenOrAMessage() throws Exception {
        // With the default owner answer the start lands on the picker after fetching both of that
        // owner's gyms.
        assertTrue(StartApp.launch() instanceof InitLocationActivity);
        assertEquals(2, credentials.getGyms().size());

        // After the owner answer becomes "solo", launching skips the picker and stores "downtown"
        // by itself.
        StartApp.answerOwnerAs("solo");
        assertTrue(StartApp.launch() instanceof MainNavigationActivity);
        assertEquals("downtown", credentials.getGymId());
        // Once the only gym is chosen the splash goes straight to the main screen.
        StartApp.show(StartApp.launcherIntent());
        assertEquals(MainNavigationActivity.class.getName(), StartApp.nextStartedActivity().getComponent().getClassName());

        // With "off" the splash shows the disabled message, and its dialog's neutral button must
        // close the splash once pending work has settled.
        StartApp.answerOwnerAs("off");
        Activity splash = StartApp.launch();
        assertTrue(StartApp.texts(splash).contains(splash.getString(R.string.splash_user_disabled)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.settle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pickerLoadsTheChosenGymAndOpensTheMainScreen() {
        // Without a connection the error's OK closes the picker.
        InitLocationActivity picker = (InitLocationActivity) StartApp.launch();
        // The flag is cleared right after the failed save, so only that save sees the outage and
        // the later launch in this test reaches the server again.
        StubServer.setOffline(true);
        choose(picker, "riverside");
        StubServer.setOffline(false);
        StartApp.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(picker.isFinishing());

        // Online, one save fills the gym info, back-end settings, schedule tabs and alerts, and
        // exactly one location for "riverside".
        assertTrue(choose((InitLocationActivity) StartApp.launch(), "riverside") instanceof MainNavigationActivity);
        assertEquals("riverside", credentials.getGymId());
        assertEquals("riverside", credentials.getGymInfo().getGymId());
        assertNotNull(credentials.getMBOSettings());
        assertFalse(credentials.getScheduleTabs().isEmpty());
        assertNotNull(credentials.getClientAlerts());
        assertEquals(1, credentials.getLocations().size());
    }

    @Test
    public void menuOpensScreensGoesBackSwitchesStudioAndOffersLogin() {
        MainNavigationActivity main = (MainNavigationActivity) choose((InitLocationActivity) StartApp.launch(), "downtown");
        InfoTest.openMenu(main, main.getString(R.string.menu_contact));
        assertTrue(InfoTest.content(main) instanceof ContactFragment);
        assertEquals(main.getString(R.string.menu_contact), main.getTitle());

        // The default screen is read from the gym settings when switchToDefaultScreen runs, so
        // changing the setting first makes it show notifications.
        credentials.getGymInfo().getSettings().setDefaultScreen(DefaultScreenEnum.NOTIFICATIONS);
        main.switchToDefaultScreen();
        assertTrue(InfoTest.content(main) instanceof NotificationFragment);

        // Home opens the menu; a back press then only closes it, leaving the activity open.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        StartApp.settle(main);
        assertTrue(main.isMenuOpen());
        main.onBackPressed();
        StartApp.settle(main);
        assertFalse(main.isMenuOpen() || main.isFinishing());

        InfoTest.openMenu(main, main.getString(R.string.menu_login));
        assertEquals(AuthenticationActivity.class.getName(), StartApp.nextStartedActivity().getComponent().getClassName());

        // Choosing navigation item 1 reopens the picker, and a second gym chosen there replaces
        // the loaded gym info.
        main.getActionBar().setSelectedNavigationItem(1);
        assertTrue(choose((InitLocationActivity) StartApp.follow(main), "riverside") instanceof MainNavigationActivity);
        assertEquals("riverside", credentials.getGymInfo().getGymId());
    }

    /** Picks the gym in the picker, saves and follows the app to the screen it opens. */
    static Activity choose(InitLocationActivity picker, String gymId) {
        SmartSpinner studios = (SmartSpinner) picker.findViewById(R.id.studio);
        SpinnerAdapter items = studios.getAdapter();
        // Items whose tag is null are skipped. If several items match, the last one is selected;
        // if none match, the selection stays as it was and the save is still clicked.
        for (int i = 0; i < items.getCount(); i++) {
            Object gym = ((SelectionItem) items.getItem(i)).getTag();
            if (gym != null && gymId.equals(((Gym) gym).getId())) {
                studios.setSelection(i);
            }
        }
        // Settling before the click lets the new selection take effect before the save reads it.
        StartApp.settle();
        picker.findViewById(R.id.save_location).performClick();
        return StartApp.follow(picker);
    }
}
