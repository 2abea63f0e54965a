/*
 * Builds the app's preferences screen from an XML resource and wires behavior onto individual
 * entries. These cover the ringtone summary, push notification registration, the version line, web
 * links, a feedback email, the language choice and the calendar reminder labels. Everything is set
 * up once in onCreate, and each change listener returns true so the new value is stored. Push
 * registration is tied to the signed-in client from the credentials manager, and a language change
 * restarts the main navigation.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.view.MenuItem;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Suppresses the deprecation warnings from the activity-level preference methods such as
 * addPreferencesFromResource and findPreference.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).setApplicationLanguage();
        addPreferencesFromResource(R.xml.activity_settings);

        // Every findPreference result below is cast or used without a check. Each key must
        // therefore exist in activity_settings, with the matching preference type.
        RingtonePreference ringtonePref = (RingtonePreference) findPreference(getString(R.string.preference_key_notification_sound));

        SharedPreferences sp = ringtonePref.getSharedPreferences();
        // An empty default means no sound has been chosen; setSummaryForRingtone shows that as no
        // sound.
        String savedValue = sp.getString(getString(R.string.preference_key_notification_sound),
                "");

        setSummaryForRingtone(ringtonePref, savedValue);

        Resources res = getResources();

        // Play services availability is checked once; any result other than SUCCESS disables the
        // notification checkbox.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        ringtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The summary is built from the incoming value because the preference has not
                // stored it yet during this callback.
                setSummaryForRingtone(preference, (String) newValue);
                return true;
            }
        });

        CheckBoxPreference checkPref = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notification));

        if (status != ConnectionResult.SUCCESS) {
            checkPref.setEnabled(false);
        }

        checkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Checking the box registers this device for push messages under the signed-in
                // client's ID; unchecking unregisters it.
                if (Boolean.TRUE.equals(newValue)) {
                    /** 
                     * Access Application Credential Manager to retrieve user ID
                     * 
                     */
                    String clientID = "";

                    CredentialsManager credentialsManager = ((Application) getApplication())
                            .getCredentialsManager();

                    // Without a credentials manager or a signed-in client, registration still
                    // runs, with an empty client ID.
                    if (credentialsManager != null && credentialsManager.getClient() != null) {
                        clientID = credentialsManager.getClient().getId();
                    }

                    GCMHelper.registerDevice(SettingsActivity.this, clientID, true);
                } else {
                    GCMHelper.unregisterDevice(SettingsActivity.this);
                }
                return true;
            }
        });

        Preference prefVersion = findPreference(getString(R.string.preference_key_version));
        // N/A stays in the summary if the package lookup fails.
        String versionName = "N/A";
        String versionCode = "N/A";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
        }
        // Shown as the version name followed by the code in parentheses, e.g. "2.1 (34)".
        prefVersion.setSummary(String.format("%1$s (%2$s)", versionName, versionCode));

        /** Add terms and conditions link */
        Preference termsandCond = findPreference(getString(R.string.preference_key_termsconditions));
        // Each link preference opens its URL through a browser intent when tapped.
        termsandCond.setIntent(NavigationActivityHelper.getBrowserIntent(this, ApplicationConstants.SETTINGS_TOS_URL));

        /** Add FAQ link */
        Preference faqPref = findPreference(getString(R.string.preference_key_faq));
        faqPref.setIntent(NavigationActivityHelper.getBrowserIntent(this, ApplicationConstants.SETTINGS_FAQ_URL));

        /** Add Privacy link */
        Preference privacyPref = findPreference(getString(R.string.preference_key_privacy));
        privacyPref.setIntent(NavigationActivityHelper.getBrowserIntent(this, ApplicationConstants.SETTINGS_PRIVACY_URL));


        Preference feedbackEmail = findPreference(getString(R.string.preference_key_feedback));
        // Feedback is disabled when no feedback address is configured for the gym.
        Intent emailIntent = getSendEmailIntent();
        /** Add feedback from intent */
        if (emailIntent != null) {
            feedbackEmail.setEnabled(true);
            feedbackEmail.setIntent(emailIntent);
        } else {
            feedbackEmail.setEnabled(false);
        }

        /** Change the application language on selection */
        ListPreference languagePref = (ListPreference) findPreference(getString(R.string.preference_key_language));

        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Application app = (Application) getApplication();

                // The new language is taken from newValue because the list has not stored it yet.
                // The main navigation is then restarted so screens reload with it.
                app.updateLanguage((String) newValue);
                // restart the main navigation once the language has changed
                restartToMainActivity();
                return true;
            }
        });

        /** Changing calendar reminder options */
        ListPreference calendarReminderPref = (ListPreference) findPreference(getString(R.string.preference_key_calendar_reminder));
        // The reminder array holds the raw option values, and the displayed labels are built from
        // them. Index 0 always becomes the no-reminder label whatever its value. Every other
        // entry, e.g. "15", is formatted into the minutes label. The array needs at least one
        // element, since index 0 is written unconditionally.
        String[] reminderArrayEntries = res.getStringArray(R.array.settings_calendar_reminder);
        String[] reminderPrefEntries = new String[reminderArrayEntries.length];

        // special case, first entry means 'no reminder', not a number of minutes
        reminderPrefEntries[0] = res.getString(R.string.preference_calendar_reminder_none);
        for (int i = 1; i < reminderArrayEntries.length; i++) {
            String entry = reminderArrayEntries[i];
            reminderPrefEntries[i] = res.getString(R.string.preference_calendar_reminder_min, entry);
        }

        // Only the displayed entries are replaced; the entry values of the list are left as they
        // were.
        calendarReminderPref.setEntries(reminderPrefEntries);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        // Up/home closes the settings screen; other items get the default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * returns a chooser intent to email the feedback address from the gym
     * settings, or null if none is configured
     */
    private Intent getSendEmailIntent() {

        Intent returnIntent = null;

        Application app = (Application) getApplication();

        GymInfo gymInfo = app.getCredentialsManager().getGymInfo();
        GymSettings settings = (gymInfo != null) ? gymInfo.getSettings() : null;


        String toEmail = null;

        // An empty address is treated like a missing one, so the feedback entry ends up disabled.
        if (settings != null && !"".equals(settings.getFeedbackEmail())) {
            toEmail = settings.getFeedbackEmail();
        }


        if (toEmail != null) {
            // ACTION_SENDTO with a mailto: URI limits handlers to email apps; the chooser titled
            // "Send Email" lets the user pick one.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
                    + toEmail));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.preference_feedback_subject));
            returnIntent = Intent.createChooser(emailIntent, "Send Email");
        }

        return returnIntent;
    }

    /**
     * A null or empty URI string means silent; otherwise the URI is resolved through
     * RingtoneManager and its title shown.
     */
    private void setSummaryForRingtone(Preference preference, String ringtoneUriString) {
        String summary;
        if (ringtoneUriString == null || "".equals(ringtoneUriString)) {
            summary = getString(R.string.preference_notification_no_sound);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this,
                    Uri.parse(ringtoneUriString.toString()));

            // RingtoneManager may not resolve the saved URI; an unresolvable one gives a
            // null ringtone here, which is shown as no sound.
            summary = (ringtone != null) ? ringtone.getTitle(this)
                    : getString(R.string.preference_notification_no_sound);
        }

        preference.setSummary(summary);
    }

    /** Bring the user back to the main navigation activity */
    private void restartToMainActivity() {
        NavigationActivityHelper.startMainNavigationActivityClearTop(this);
    }

}
