package com.weldaza.fma;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.util.StorageManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Custom Application object used to maintain the lifecycle of
 * FMA application. Binding an appropriate custom application class is done by
 * setting the fully qualified classname in the android:name attribute of your application
 * element
 *
 */
public class Application extends android.app.Application {

    private static final String APPLICATION_VERSION_NAME_KEY = "com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY";
    private static final String APPLICATION_CHECK_DATE_KEY = "com.weldaza.fma.APPLICATION_CHECK_DATE_KEY";
    private static final String APPLICATION_SHOW_TUTORIAL_KEY = "com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY";
    private static final String APPLICATION_CHECK_CLEARNESS_KEY = "com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY";
    public static final String APPLICATION_PREFS_NAME = "FMAPref";
    public static final String APPLICATION_RESET_NOTIFICATION_KEY = "com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY";
    public static String  PACKAGE_NAME;
    public static String APP_VERSION;
    public static int APP_VERSION_NUMBER;
    public static String LOCALE;
    private CredentialsManager credentialsManager;

    /**
     * Sets PACKAGE_NAME as soon as the context is attached: the geofence receivers build their
     * action names from it when first loaded, and the host (Robolectric) creates the manifest's
     * receivers before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PACKAGE_NAME = base.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LOCALE = this.getResources().getConfiguration().locale.toString();
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            APP_VERSION = pInfo.versionName;
            APP_VERSION_NUMBER = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }

        credentialsManager = CredentialsManager.getInstance(this.getApplicationContext());
        StorageManager.buildInstance(this);
        FlurryAgent.init(this, ApplicationConstants.FLURRY_API_KEY);
        FlurryAgent.setCaptureUncaughtExceptions(false);

        // Language is applied before the wipe check so later getString calls use the chosen
        // locale; checkForWipeOutData needs credentialsManager set above.
        setApplicationLanguage();
        checkForWipeOutData();
        // Prepare the GA Tracker
        getTracker(TrackerName.GLOBAL_TRACKER);
    }

    /**
     * Sets the application language based on the language setting in shared prefs.
     */
    public void setApplicationLanguage() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final String lang = sharedPreferences.getString(
                getString(R.string.preference_key_language), "");

        updateLanguage(lang);
    }

    public CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }

    public boolean hasManyStudiosWithDifferentStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Integer> studioIDList = new ArrayList<Integer>();
        // Distinct ids are counted with a list, so this is quadratic in the number of gyms; fine
        // for short lists. getGyms is assumed non-null here, unlike in hasOneGym.
        for (Gym gym: gyms) {
            if (!studioIDList.contains(gym.getStudioID())) {
                studioIDList.add(gym.getStudioID());
            }
        }
        return studioIDList.size() > 1;
    }

    public List<Gym> getGymsWithSameStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Gym> sameStudioIDList = new ArrayList<Gym>();
        Gym selectedGym = getSelectedGym();
        for (Gym gym: gyms) {
            if (gym.getStudioID().equals(selectedGym.getStudioID())) {
                sameStudioIDList.add(gym);
            }
        }
        return sameStudioIDList;
    }

    public List<Gym> getGymsWithDifferentStudioID() {
        List<Gym> gyms = credentialsManager.getGyms();
        List<Gym> differentStudioIDList = new ArrayList<Gym>();
        Gym selectedGym = getSelectedGym();
        for (Gym gym: gyms) {
            if (!gym.getStudioID().equals(selectedGym.getStudioID())) {
                differentStudioIDList.add(gym);
            }
        }
        return differentStudioIDList;
    }

    public boolean hasOneGym() {
        List<Gym> gyms = credentialsManager.getGyms();
        return (gyms != null && gyms.size() == 1);
    }

    public Gym getSelectedGym() {
        Gym selectedGym = null;
        List<Gym> gyms = credentialsManager.getGyms();
        // Returns null when there is no gym list, no selected id or no match; the two
        // getGyms...StudioID methods call getStudioID on this result without a check.
        if (gyms != null && credentialsManager.getGymId() != null) {
            for (Gym gym : gyms) {
                if (credentialsManager.getGymId().equals(gym.getId())) {
                    selectedGym = gym;
                    break;
                }
            }
        }
        return selectedGym;
    }

    public boolean isWebPaymentsEnabledForSelectedGym() {
        GymInfo gymInfo = credentialsManager != null ? credentialsManager.getGymInfo() : null;
        GymSettings gymSettings = gymInfo != null ? gymInfo.getSettings() : null;
        return gymSettings != null ? gymSettings.getForceWebPayments() : false;
    }

    public Contact getGymContact(){
        return credentialsManager.getGymInfo() != null ?
                credentialsManager.getGymInfo().getContact() : null;
    }

    /**
     * Gets the common parameters for Flurry logging
     * @return the parameters keyed by name
     */
    public Map<String, String> getFlurryParameters(){
        Map<String, String> params =  new HashMap<String, String>();
        params.put("Package", getPackageName());
        params.put("AppName", getString(R.string.app_name));

        // Falls back to "1.0" if the package cannot be found.
        String version = "1.0";
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        params.put("AppVersion", version);
        Contact contact = getGymContact();
        if (contact != null) {
            params.put("SiteID", contact.getSiteid());
            params.put("LocationID", contact.getLocationid());
        }
        return params;
    }

    /**
     * Gets called to check if a Tutorial Screen can be shown on the Bootstrap/Landing screen.
     */
    public void showTutorialScreen() {
        final SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        boolean showTutorial = preferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);
        if (showTutorial) {
            NavigationActivityHelper.startTutorialActivity(this);
        }
    }

    /**
     * Call after the tutorial screen has already been viewed.
      */
    public void setTutorialViewed() {
        final SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        boolean showTutorial = preferences.getBoolean(APPLICATION_SHOW_TUTORIAL_KEY, true);
        if (showTutorial) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(APPLICATION_SHOW_TUTORIAL_KEY, false);
            editor.commit();
        }
    }

    /**
     * A method to check if the version change number is changing.
     * This method only clears the data based on the version of the application.
     * The new versions control can be major, significant and minor version with
     * this pattern this[0].this[1].this[2] so the changing rules are -
     *      - major version will wipe all the data
     *      - significant version will wipe all the data
     */
    private void checkForWipeOutData() {
        final SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        boolean isChangingData = false;
        boolean isChangingNotificationSettings = false;
        SharedPreferences.Editor editor = preferences.edit();
        // check for the first time
        if (!preferences.getBoolean(APPLICATION_CHECK_CLEARNESS_KEY, false)) {
            editor.putBoolean(APPLICATION_CHECK_CLEARNESS_KEY, true);
            editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
            editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
            editor.commit();
            isChangingData = true;
            PreferenceManager.setDefaultValues(this, R.xml.activity_settings, true);
        } else {
            String prefVersionNumber = preferences.getString(APPLICATION_VERSION_NAME_KEY, "");
            String[] prefVersionArray = prefVersionNumber.split("\\.");
            String[] actualVersionArray = getVersionName().split("\\.");
            SharedPreferences appPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            boolean isNotificationEnabled = appPreferences.getBoolean(getString(R.string.preference_key_notification),
                    false);
            // Only versions with at least three dot parts are compared; anything else, including a
            // stored empty string, is skipped and the stored version and date are not updated.
            // Integer.valueOf throws NumberFormatException on a non-numeric part such as
            // "3.2.1-beta".
            if (prefVersionArray.length > 2 && actualVersionArray.length > 2) {
                int prefVersionControl =  Integer.valueOf(prefVersionArray[0]);
                int actualVersionControl = Integer.valueOf(actualVersionArray[0]);
                int prefSignificantVersionControl =  Integer.valueOf(prefVersionArray[1]);
                int actualSignificantVersionControl = Integer.valueOf(actualVersionArray[1]);
                int prefChangeVersionControl =  Integer.valueOf(prefVersionArray[2]);
                int actualChangeVersionControl = Integer.valueOf(actualVersionArray[2]);
                // Check for MAJOR or SIGNIFICANT version change
                if ((prefVersionControl < actualVersionControl) ||
                    (prefVersionControl == actualVersionControl &&
                     prefSignificantVersionControl < actualSignificantVersionControl)) {
                    isChangingData = true;
                } else {
                    isChangingData = false;
                }
                // Any version change resets the notification setting unless notifications are enabled
                if ((prefVersionControl != actualVersionControl ||
                        prefSignificantVersionControl != actualSignificantVersionControl ||
                        prefChangeVersionControl != actualChangeVersionControl) &&
                        !isNotificationEnabled) {
                    isChangingNotificationSettings = true;
                } else {
                    isChangingNotificationSettings = false;
                }
                editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
                editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
                editor.commit();
            }
        }
        // Wiping runs after the editor commit, so the stored version is already the current one
        // even if the wipe fails.
        if (isChangingData) {
            credentialsManager.wipeoutPrefs();
        }
        if (isChangingNotificationSettings) {
            editor.putBoolean(APPLICATION_RESET_NOTIFICATION_KEY, true);
            editor.commit();
        }
    }

    private String getVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Name not found", e);
        }
        return version;
    }

    /**
     * Updates the app's Locale
     */
    private void updateAppLocale(Locale locale) {
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        Resources res = getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Updates the app language to the language being passed in
     */
    public void updateLanguage(String language) {

        // if an empty string is passed in the setting was set to the default, so update to system default
        if (language == null || "".equals(language)) {

            Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            updateAppLocale(systemLocale);
            return;
        }

        Locale locale = null;

        // Check for special cases

        if (language.equals("zh_CN")) {

            locale = Locale.SIMPLIFIED_CHINESE;

        } else if (language.equals("zh_TW")) {

            locale = Locale.TRADITIONAL_CHINESE;

        } else if (language.equals("fr_CA")) {

            locale = Locale.CANADA_FRENCH;

        } else if (language.equals("de_CH")) {

            locale = new Locale("de", "CH");

        } else if (language.equalsIgnoreCase("pt_br")) {

            locale = new Locale("pt", "BR");

        } else {

            locale = new Locale(language);

        }

        updateAppLocale(locale);
    }


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        GLOBAL_TRACKER // Tracker used across the application
    }


    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Synchronized so concurrent callers get the same tracker; each tracker is created once
        // per application instance and then reused.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            switch (trackerId) {
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(R.xml.global_tracker);
                    break;
                default:
                    t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

}
