/*
 * Drives the information screens of the app: promos, contact, the notification inbox, the in-app
 * browser and settings. Each test starts from a reset app and launches either straight to the main
 * screen or through the gym picker. It then works the screens through menu, preference and row
 * clicks. The static helpers `openMenu` and `content` are package-visible and are also used by
 * `BuyTest`. `content` settles the app before it reads the content frame, so callers see the
 * screen the last action led to. `messagesFor` asks the server directly for the inbox total,
 * checking what push registration did on the server side.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.server.api.json.AsyncGetAndroidMessagesRequest;
import com.weldaza.fma.stubs.StartApp;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.PromoFragment;
import com.weldaza.fma.views.fragments.PromosPagerFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Promos, contact, notifications, the in-app browser and settings, from the start against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Set before every test; `messagesFor` reads the gym id from it.
     */
    private CredentialsManager credentials;

    @Before
    public void setUp() {
        // Gives each test a reset app state, with no gym stored and no user logged in.
        credentials = StartApp.startAfresh();
    }

    /**
     * The promo group has two pages. Only the second carries a link, so only tapping its image
     * replaces the pager with the browser.
     */
    @Test
    public void promoGroupPagesImagesAndCaptionsAndALinkOpensTheBrowser() {
        MainNavigationActivity main = startAtMain();
        openMenu(main, "What's hot");
        ViewPager pager = (ViewPager) content(main).getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(StartApp.texts(main).contains("New: Spin Express"));
        PromoFragment first = page(main, 0);
        // A loaded image has a bitmap behind its drawable; the loading indicator is hidden once it
        // arrives.
        assertNotNull(((BitmapDrawable) image(first).getDrawable()).getBitmap());
        assertEquals(View.GONE, first.getView().findViewById(R.id.loading).getVisibility());

        // The first promo has no link: a tap stays on the pages.
        image(first).performClick();
        StartApp.settle();
        assertTrue(content(main) instanceof PromosPagerFragment);

        // The toolbar's next action moves the pager one page forward, from index 0 to index 1.
        shadowOf(main).clickMenuItem(R.id.action_next);
        StartApp.settle();
        assertEquals(1, pager.getCurrentItem());
        image(page(main, 1)).performClick();
        // `loadedUrl` also asserts that the content frame now holds the browser fragment.
        assertEquals("http://localhost:8765/fma/mobileapp/handstand.html", loadedUrl(content(main)));
    }

    /**
     * The geocoder shadow puts every looked-up address at one fixed point, which gives the marker
     * position checked below.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void contactShowsAddressOnTheMapHoursAndSendsCallMailAndLinkIntents() {
        MainNavigationActivity main = startAtMain();
        openMenu(main, main.getString(R.string.menu_contact));
        Fragment contact = content(main);
        List<String> texts = StartApp.texts(main);
        assertTrue(texts.contains("120 Market Street\nSan Francisco, CA 94105"));
        // `texts` is in screen order, so the text right after a day label is that day's hours.
        assertEquals("6:00 AM - 9:00 PM", texts.get(texts.indexOf("MON") + 1));
        assertEquals("Closed", texts.get(texts.indexOf("SUN") + 1));
        assertEquals("Towels & lockers at the front desk.", texts.get(texts.indexOf("About us") + 1));

        // A one-element array holds the map because the anonymous callback can only capture locals
        // that are effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = null;
        // Takes the map fragment from all fragments the activity manages, since it is nested
        // rather than the content fragment; the last one found wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                mapFragment = (SupportMapFragment) f;
            }
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap m) {
                map[0] = m;
            }
        });
        // The map-ready callback is delivered during the settle, so the array is filled only after
        // this call.
        StartApp.settle();
        assertEquals("Weldaza Fitness Downtown", map[0].getMarkers().get(0).getTitle());
        assertEquals(37.79, map[0].getMarkers().get(0).getPosition().latitude, 0.001);

        // Rows are addressed by position: 3 is the phone, 4 the mail, then 5 and 6 the two page
        // links.
        ViewGroup rows = (ViewGroup) contact.getView().findViewById(android.R.id.list);
        assertEquals("tel:415-555-0100", clickButton(main, rows, 3, Intent.ACTION_DIAL));
        assertEquals("mailto:hello@weldaza.example", clickButton(main, rows, 4, Intent.ACTION_VIEW));
        assertEquals("http://localhost:8765/fma/mobileapp/about.html", clickButton(main, rows, 5, Intent.ACTION_VIEW));
        assertEquals("http://localhost:8765/fma/mobileapp/etiquette.html", clickButton(main, rows, 6, Intent.ACTION_VIEW));
    }

    /**
     * Goes through the gym picker, which registers the device for push, rather than using the
     * single-gym start.
     */
    @Test
    public void gymChoiceRegistersForPushAndTheInboxPagesThroughTheDevicesMessages() {
        MainNavigationActivity main = (MainNavigationActivity) StartFlowTest.choose(
                (InitLocationActivity) StartApp.launch(), "downtown");
        // A registration id that is not empty shows that registration happened while the gym was
        // chosen.
        assertFalse("".equals(GCMHelper.getRegistrationId(main)));
        openMenu(main, main.getString(R.string.menu_notifications));
        NotificationFragment inbox = (NotificationFragment) content(main);
        assertTrue(StartApp.texts(main).contains("Spin Express starts tonight at 6:30 PM."));
        // Five messages a page: the sixth loads as the end of the list comes into view.
        inbox.getListView().setSelection(4);
        StartApp.settle();
        assertEquals(6, inbox.getListAdapter().getCount());
        assertTrue(StartApp.texts(main).contains("Holiday hours: closed on Monday."));
    }

    /**
     * Each preference link opens a separate browser activity whose content fragment loads exactly
     * the configured address.
     */
    @Test
    public void settingsLinksOpenTheBrowserOnTheirUrls() {
        MainNavigationActivity main = startAtMain();
        openMenu(main, main.getString(R.string.menu_settings));
        SettingsActivity settings = (SettingsActivity) StartApp.show(StartApp.nextStartedActivity());
        // Each row pairs a preference key with the address its browser must load.
        String[][] links = {
                {settings.getString(R.string.preference_key_termsconditions), ApplicationConstants.SETTINGS_TOS_URL},
                {settings.getString(R.string.preference_key_faq), ApplicationConstants.SETTINGS_FAQ_URL},
                {settings.getString(R.string.preference_key_privacy), ApplicationConstants.SETTINGS_PRIVACY_URL}};
        for (String[] link : links) {
            clickPreference(settings, link[0]);
            BrowserActivity browser = (BrowserActivity) StartApp.follow(settings);
            assertEquals(link[1], loadedUrl(browser.getSupportFragmentManager().findFragmentById(R.id.fragment_content)));
        }
        // Pins the FAQ address to the local test server, so the loop above really loaded a page
        // the server serves.
        assertEquals("http://localhost:8765/fma/mobileapp/faq.html", ApplicationConstants.SETTINGS_FAQ_URL);
    }

    /**
     * The language part changes an application-wide setting, so it runs last and is undone in
     * `finally`.
     */
    @Test
    public void settingsChangeLanguagePushAndCalendarReminder() throws Exception {
        MainNavigationActivity main = startAtMain();
        openMenu(main, main.getString(R.string.menu_settings));
        SettingsActivity settings = (SettingsActivity) StartApp.show(StartApp.nextStartedActivity());

        // Push is on by default; the only gym was chosen without the picker, so nothing is
        // registered until the box goes off and on again.
        String push = settings.getString(R.string.preference_key_notification);
        // Push starts out checked, so the first click turns it off and the second turns it back
        // on, which registers.
        assertTrue(((CheckBoxPreference) settings.findPreference(push)).isChecked());
        clickPreference(settings, push);
        clickPreference(settings, push);
        StartApp.settle();
        // Keeps the id that was registered so the server can be asked about it again after it is
        // cleared locally.
        String device = GCMHelper.getRegistrationId(settings);
        // The server holds six messages for the newly registered device, the same number the inbox
        // showed in the picker test.
        assertEquals(6, messagesFor(device));
        // Turning push off clears the local id and also drops the device's messages at the server.
        clickPreference(settings, push);
        StartApp.settle();
        assertEquals("", GCMHelper.getRegistrationId(settings));
        assertEquals(0, messagesFor(device));

        String reminder = settings.getString(R.string.preference_key_calendar_reminder);
        clickPreference(settings, reminder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No reminder", dialog.getListView().getAdapter().getItem(0));
        assertEquals("15 minutes before", dialog.getListView().getAdapter().getItem(3));
        shadowOf(dialog.getListView()).performItemClick(3);
        StartApp.settle();
        // Item 3 of the reminder list is stored as its minute count in string form, in the default
        // shared preferences.
        assertEquals("15", PreferenceManager.getDefaultSharedPreferences(settings).getString(reminder, null));

        try {
            clickPreference(settings, settings.getString(R.string.preference_key_language));
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Item 2 of the language list is the choice that must lead to a Spanish locale, as
            // checked below.
            shadowOf(dialog.getListView()).performItemClick(2);
            Intent restart = StartApp.nextStartedActivity();
            // Masks out the other flags, so only the clear-top bit is checked.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainNavigationActivity restarted = (MainNavigationActivity) StartApp.show(restart);
            // The restarted main screen must already use the new language in its resources.
            assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
        } finally {
            ((Application) RuntimeEnvironment.getApplication()).updateLanguage("");
        }
    }

    /** Starts the app for the seed's single-gym owner: the splash opens the main screen. */
    private static MainNavigationActivity startAtMain() {
        // This owner has a single gym, so no picker appears and the launch ends on the main
        // screen.
        StartApp.answerOwnerAs("solo");
        return (MainNavigationActivity) StartApp.launch();
    }

    /** Lets the app work until it is quiet and returns the fragment shown in the main screen's content. */
    static Fragment content(MainNavigationActivity main) {
        // Settling first makes the result reflect any fragment change that the last click set in
        // motion.
        StartApp.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Finds the page at a given index among the pager's child fragments.
     */
    private static PromoFragment page(MainNavigationActivity main, int index) {
        Fragment promos = content(main);
        ViewPager pager = (ViewPager) promos.getView().findViewById(R.id.pager);
        for (Fragment f : promos.getChildFragmentManager().getFragments()) {
            // The pager lays pages side by side, so page n starts at n times the pager's width;
            // with a width of 480, page 1 starts at 480. Checking the parent rules out page
            // fragments whose views are not in the pager.
            if (f instanceof PromoFragment && f.getView() != null
                    && pager.indexOfChild(f.getView()) >= 0 && f.getView().getLeft() == index * pager.getWidth()) {
                return (PromoFragment) f;
            }
        }
        // Fails when the page is not laid out, for example if the pager has not yet created it.
        throw new AssertionError("No page " + index);
    }

    private static ImageView image(PromoFragment page) {
        return (ImageView) page.getView().findViewById(R.id.promo_image);
    }

    /**
     * Asserts the fragment is the browser before reading the last address loaded by its web view.
     */
    private static String loadedUrl(Fragment browser) {
        assertTrue(browser instanceof BrowserFragment);
        return shadowOf((WebView) browser.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Clicks the button of a contact row and returns the data of the intent offered in the chooser. */
    private static String clickButton(MainNavigationActivity main, ViewGroup rows, int row, String action) {
        // The row's button starts a chooser; the intent the user would pick from it travels as the
        // chooser's extra.
        rows.getChildAt(row).findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The action is checked on the wrapped intent, not on the chooser itself.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, sent.getAction());
        return sent.getDataString();
    }

    /**
     * Looks the preference up by key among the settings list's items and clicks the first match.
     */
    private static void clickPreference(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                // Idles only the main looper, which is enough to show a dialog or start an
                // activity; callers settle themselves when a server call follows.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the key when no preference row has it.
        throw new AssertionError("No preference " + key);
    }

    /** The number of messages the server holds for the device of the gym, as the inbox asks. */
    private int messagesFor(String device) throws Exception {
        // Asks for the messages from offset 0 and returns the server's total count rather than the
        // size of a single page.
        return new AsyncGetAndroidMessagesRequest("test", credentials.getGymId(), device, 0).syncExecute().getTotal();
    }

    /** The device's geocoder: every address lies at one point of San Francisco. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Ignores both the name and the result limit and returns one address at the same
         * coordinates every time.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(37.79);
            address.setLongitude(-122.39);
            return Collections.singletonList(address);
        }
    }

    /** Clicks the menu entry with that title. */
    static void openMenu(MainNavigationActivity main, String title) {
        // Walks the drawer's flattened rows and clicks the first `MenuDrawerItem` whose title
        // matches exactly.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuDrawerItem && title.equals(((MenuDrawerItem) item).getTitle())) {
                // Passes the row's own item id, which the list would supply for a real tap.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                // Idles only the main looper; a caller whose screen loads data must settle
                // afterwards, as `BuyTest` does.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No menu entry " + title);
    }
}
