/*
 * Holds the app's single in-memory copy of the selected gym id, gym info, settings, locations,
 * schedule tabs, gym list and signed-in client. Each of these is mirrored into the "FitnessPref"
 * shared preferences as a serialized string, while the client username and password go to
 * FMASecurePreferences instead. The first getInstance call builds the singleton and loads the
 * stored gym data, and it loads client data only when a gym id was stored. Most setters update
 * their field and then commit their own key right away, so storage follows memory after each call.
 * Only the methods marked synchronized take the instance lock.
 */
package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.FMASecurePreferences;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CredentialsManager {
	private static final String TAG = CredentialsManager.class.getSimpleName();

	public static final String APPLICATION_PREFS_NAME = "FitnessPref";
	private static final String APPLICATION_PREFS_USERNAME_KEY = "username";
	private static final String APPLICATION_PREFS_PASSWORD_KEY = "password";
	public static final String APPLICATION_PREFS_GYM_ID_KEY = "gymId";
	private static final String APPLICATION_PREFS_CLIENT_STRING_KEY = "clientString";
	private static final String APPLICATION_PREFS_MBO_TABS_KEY = "mbo_tabs";
    private static final String APPLICATION_PREFS_LOCATION_INFO_STRING_KEY = "locationInfoString";
    private static final String APPLICATION_PREFS_GYMS_STRING_KEY = "gymsString";
    private static final String APPLICATION_PREFS_LOCATIONS_KEY = "mbo_locations";
	private static final String APPLICATION_PREFS_MBO_SETTINGS_KEY = "mbo_settings";

	private Context context;

	/**
	 * Created on the first getInstance call and kept for the life of the process, together with
	 * the Context given to that call.
	 */
	private static CredentialsManager instance;
	private GymInfo gymInfo;
	private Client client;
	private String gymId;
	private String clientUsername;
	private String clientPassword;
	private LocationMBOSettings locationSettings;

	private ArrayList<ClientAlert> clientAlerts;
	private ArrayList<MBOTab> scheduleTabs;
    private ArrayList<Location> mLocations;
    private ArrayList<Gym> gyms;

    /**
     * Gym data must load first, because client data and credentials are restored only when a gym
     * id was found in storage.
     */
    private CredentialsManager(Context context) {
		this.context = context;
		retrievePrefGymData();

		if (null != gymId) {
			retrievePrefClientData();
		}
	}

	/**
	 * Every later call gets the same object, and the context argument of those calls is ignored.
	 */
	public synchronized static CredentialsManager getInstance(Context context) {
		if (null == instance) {
			instance = new CredentialsManager(context);
		}

		return instance;
	}

	/**
	 * The gym info is written to preferences at once, so a later cold start restores it in
	 * retrievePrefGymData.
	 */
	public synchronized void configure(GymInfo gymInfo) {
		this.gymInfo = gymInfo;

		storePrefLocationInfoData();
	}

	/**
	 * Returns null when no gym info has been configured or restored.
	 */
	public synchronized GymCredentials getGymCredentials() {
		GymCredentials credentials = null;
		GymInfo info = getGymInfo();

		if (null != info) {
			credentials = info.getContact();
		}

		return credentials;
	}

	public synchronized GymInfo getGymInfo() {
		return gymInfo;
	}

	public synchronized Client getClient() {
		return client;
	}

	/**
	 * A null client drops the in-memory client and removes the stored username and password. A
	 * non-null client is merged into the existing object when there is one, so references already
	 * handed out see the new data. The client blob is persisted in every case.
	 */
	public synchronized void setClient(Client client) {
		if (null == client) {
			this.client = client;

			clearClientCredentials();
		}
		else {
			if (null != this.client) {
				this.client.setClient(client);
			}
			else {
				this.client = client;
			}
		}

		storePrefClientData();
	}

	/**
	 * A user is anonymous when no Client object is held, even if a username is still cached.
	 */
	public synchronized boolean isAnonymousUser() {
		return null == client;
	}

	public synchronized String getClientId() {
		String clientId = null;

		if (null != client) {
			clientId = client.getId();
		}

		return clientId;
	}

	/**
	 * Clears every key in both stores, then runs setClient(null) to reset the client field and its
	 * cached credentials. The in-memory gym id, info, settings, tabs, locations and gyms are not
	 * reset here.
	 */
	public synchronized void wipeoutPrefs() {
		SharedPreferences encryptedPrefs = new FMASecurePreferences(this.context);
		SharedPreferences.Editor encryptedEditor = encryptedPrefs.edit();
		encryptedEditor.clear();
		encryptedEditor.commit();

		SharedPreferences prefs = this.context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

		setClient(null);
	}

	/**
	 * Each setter writes its own key, so the gym id, settings, gym info and locations are all
	 * cleared in storage as well as in memory.
	 */
	public synchronized void clearGym() {
	    setGymId(null);
        setMBOSettings(null);
        configure(null);
        setLocations(null);
    }

	/**
	 * Called only from setClient, which already holds the instance lock.
	 */
	private void clearClientCredentials() {
		SharedPreferences encryptedPrefs = new FMASecurePreferences(this.context);
		SharedPreferences.Editor encryptedEditor = encryptedPrefs.edit();
		encryptedEditor.remove(APPLICATION_PREFS_PASSWORD_KEY);
		encryptedEditor.remove(APPLICATION_PREFS_USERNAME_KEY);
		encryptedEditor.commit();
		clientUsername = null;
		clientPassword = null;
	}

	public synchronized String getGymId() {
		return gymId;
	}

	public synchronized void setGymId(String gymId) {
		this.gymId = gymId;

		storePrefGymData();
	}

    /**
     * Each stored blob is read on its own, so one bad blob does not block the others. A missing
     * key leaves its field null. A failed read sets the settings and gym info to null and the
     * tabs, locations and gyms to empty lists.
     */
    private void retrievePrefGymData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		gymId = prefs.getString(APPLICATION_PREFS_GYM_ID_KEY, null);
        String gymsData = prefs.getString(APPLICATION_PREFS_GYMS_STRING_KEY, null);

        String localeSettingsData = prefs.getString(APPLICATION_PREFS_MBO_SETTINGS_KEY, null);
		String scheduleTabsData = prefs.getString(APPLICATION_PREFS_MBO_TABS_KEY, null);
        String locationsData = prefs.getString(APPLICATION_PREFS_LOCATIONS_KEY, null);
		String locationInfo = prefs.getString(APPLICATION_PREFS_LOCATION_INFO_STRING_KEY, null);

		if (null != localeSettingsData) {
			try {
				locationSettings = (LocationMBOSettings) ObjectSerializer.deserialize(localeSettingsData);
			}
			catch (IOException | ClassNotFoundException e) {
				locationSettings = null;
				Log.e(TAG, "Error while trying to load locationSettings data from preferences", e);
			}
		}

        if (null != locationInfo) {
            try {
                gymInfo = (GymInfo) ObjectSerializer.deserialize(locationInfo);
            }
            catch (IOException | ClassNotFoundException e) {
                gymInfo = null;
                Log.e(TAG, "Error while trying to load locationInfoString data from preferences", e);
            }
        }

		if (null != scheduleTabsData) {
			try {
				// The cast is unchecked, so the stored object must really be a list of MBOTab or
				// later reads of its elements fail.
				scheduleTabs = (ArrayList<MBOTab>) ObjectSerializer.deserialize(scheduleTabsData);
			}
			catch (IOException | ClassNotFoundException e) {
				scheduleTabs = new ArrayList<>();
				Log.e(TAG, "Error while trying to load scheduleTabsString data from preferences", e);
			}
		}

        if (null != locationsData) {
            try {
                mLocations = (ArrayList<Location>) ObjectSerializer.deserialize(locationsData);
            }
            catch (IOException | ClassNotFoundException e) {
                mLocations = new ArrayList<>();
                Log.e(TAG, "Error while trying to load locationsString data from preferences", e);
            }
        }

        if (null != gymsData) {
            try {
                gyms = (ArrayList<Gym>) ObjectSerializer.deserialize(gymsData);
            }
            catch (IOException | ClassNotFoundException e) {
                gyms = new ArrayList<>();
                Log.e(TAG, "Error while trying to load gymsString data from preferences", e);
            }
        }
	}

	/**
	 * If serialization fails, localeData stays null, and putString with null removes the key
	 * instead of keeping the old value.
	 */
	private void storePrefLocaleCodeData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String localeData = null;
		try {
			localeData = ObjectSerializer.serialize(locationSettings);
		}
		catch (IOException e) {
			Log.e(TAG, "Error while trying to save locationSettings data", e);
		}
		editor.putString(APPLICATION_PREFS_MBO_SETTINGS_KEY, localeData);

		editor.commit();
	}

	/**
	 * Same pattern as storePrefLocaleCodeData: a failed serialization removes the tabs key.
	 */
	private void storePrefScheduleTabsData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String tabsData = null;
		try {
			tabsData = ObjectSerializer.serialize(scheduleTabs);
		}
		catch (IOException e) {
			Log.e(TAG, "Error while trying to save locationSettings data", e);
		}
		editor.putString(APPLICATION_PREFS_MBO_TABS_KEY, tabsData);

		editor.commit();
	}


    /**
     * A failed serialization leaves locationsArray null, which removes the locations key.
     */
    private void storePrefLocationsData() {
        SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String locationsArray = null;
        try {
            locationsArray = ObjectSerializer.serialize(mLocations);
        }
        catch (IOException e) {
            Log.e(TAG, "Error while trying to save locations data", e);
        }
        editor.putString(APPLICATION_PREFS_LOCATIONS_KEY, locationsArray);

        editor.commit();
    }

	/**
	 * A serialization failure here leaves locationInfoData null, so the key is removed without any
	 * log entry.
	 */
	private void storePrefLocationInfoData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String locationInfoData = null;
		try {
			locationInfoData = ObjectSerializer.serialize(gymInfo);
		}
		catch (IOException e) {
		}
		editor.putString(APPLICATION_PREFS_LOCATION_INFO_STRING_KEY, locationInfoData);

		editor.commit();
	}

    /**
     * A null gymId removes the key, and the next cold start then skips loading client data.
     */
    private void storePrefGymData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APPLICATION_PREFS_GYM_ID_KEY, gymId);

		editor.commit();
	}

	/**
	 * The username and password are read from the encrypted store even when no client blob exists.
	 */
	private void retrievePrefClientData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		String clientData = prefs.getString(APPLICATION_PREFS_CLIENT_STRING_KEY, null);

		SharedPreferences encryptedPrefs = new FMASecurePreferences(this.context);
		clientUsername = encryptedPrefs.getString(APPLICATION_PREFS_USERNAME_KEY, null);
		clientPassword = encryptedPrefs.getString(APPLICATION_PREFS_PASSWORD_KEY, null);

		if (null != clientData) {
			try {
				client = (Client) ObjectSerializer.deserialize(clientData);
			}
			catch (IOException | ClassNotFoundException e) {
				client = null;
				Log.e(TAG, "Error while trying to load Client data from preferences", e);
			}
		}
	}

	/**
	 * A null client, or a serialization failure, stores null and so removes the client key.
	 */
	private void storePrefClientData() {
		SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String clientData = null;
		try {
			clientData = ObjectSerializer.serialize(client);
		}
		catch (IOException e) {
			Log.e(TAG, "Error while trying to save Client data", e);
		}
		editor.putString(APPLICATION_PREFS_CLIENT_STRING_KEY, clientData);

		editor.commit();
	}

	/**
	 * Writes to the encrypted store before updating the cached field. Unlike the client setters,
	 * it does not take the instance lock.
	 */
	public void setClientUsername(String clientUsername) {
		SharedPreferences encryptedPrefs = new FMASecurePreferences(this.context);
		SharedPreferences.Editor encryptedEditor = encryptedPrefs.edit();
		encryptedEditor.putString(APPLICATION_PREFS_USERNAME_KEY, clientUsername);
		encryptedEditor.commit();
		this.clientUsername = clientUsername;
	}

	public String getClientUsername() {
		return this.clientUsername;
	}

	/**
	 * Same write-then-cache order as setClientUsername.
	 */
	public void setClientPassword(String clientPassword) {
		SharedPreferences encryptedPrefs = new FMASecurePreferences(this.context);
		SharedPreferences.Editor encryptedEditor = encryptedPrefs.edit();
		encryptedEditor.putString(APPLICATION_PREFS_PASSWORD_KEY, clientPassword);
		encryptedEditor.commit();
		this.clientPassword = clientPassword;
	}

	public String getClientPassword() {
		return this.clientPassword;
	}

	/**
	 * Returns null when no MBO settings have been set or restored.
	 */
	public String getLocaleCode() {
		if (null != locationSettings) {
			return locationSettings.getStudioLocale();
		}
		return null;
	}

	public LocationMBOSettings getMBOSettings() {
		return locationSettings;
	}

	public void setMBOSettings(LocationMBOSettings locationSettings) {
		this.locationSettings = locationSettings;

		storePrefLocaleCodeData();
	}

	public ArrayList<ClientAlert> getClientAlerts() {
		return clientAlerts;
	}

	/**
	 * Alerts are kept in memory only and are never written to preferences, so they are null after
	 * a cold start until they are set again.
	 */
	public void setClientAlerts(ArrayList<ClientAlert>clientAlerts) {
		this.clientAlerts = clientAlerts;
	}

	/**
	 * Stops at the first MISSING_BILLING_INFO alert. A null or empty alert list counts as not
	 * required.
	 */
	public boolean isBillingInformationRequired() {
		boolean isRequired = false;
		if (null != clientAlerts) {
			for (ClientAlert clientAlert : clientAlerts) {
				if (clientAlert.getType() == ClientAlert.ClientAlertType.MISSING_BILLING_INFO) {
					isRequired = true;
					break;
				}
			}
		}
		return isRequired;
	}

	/**
	 * All four card fields must be non-null and non-empty. For example, a card with last four
	 * "1234", holder "A", month "07" and an empty year gives false. Anonymous users, and clients
	 * with no card, also give false.
	 */
	public boolean isClientCreditCardOnFile() {
		boolean isOnFile = false;
		if (!isAnonymousUser() && null != getClient().getClientCreditCard()) {
			ClientCreditCard clientCard = getClient().getClientCreditCard();

			boolean hasLastFour = (null != clientCard.getLastFour() && !clientCard.getLastFour().isEmpty()) ? true : false;
			boolean hasCardHolderName = (null != clientCard.getCardHolder() && !clientCard.getCardHolder().isEmpty()) ? true : false;
			boolean hasExpirationDate = null != clientCard.getExpMonth() && !clientCard.getExpMonth().isEmpty() && null != clientCard.getExpYear() && !clientCard.getExpYear().isEmpty();
			isOnFile =  hasLastFour && hasCardHolderName && hasExpirationDate;
		}
		return isOnFile;
	}

	public ArrayList<MBOTab> getScheduleTabs() {
		return scheduleTabs;
	}

	/**
	 * Copies the given list, so later changes to the caller's list neither alter nor get persisted
	 * with the stored tabs. A null argument throws in the ArrayList constructor.
	 */
	public void setScheduleTabs(List<MBOTab> scheduleTabs) {
		this.scheduleTabs = new ArrayList<>(scheduleTabs);

		storePrefScheduleTabsData();
	}

    public ArrayList<Location> getLocations() {
        return mLocations;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here but are not saved until
     * setLocations runs again.
     */
    public void setLocations(ArrayList<Location> locations) {
        mLocations = locations;

        storePrefLocationsData();
    }

	/**
	 * Both conditions must hold: the user's geofence preference in the default shared preferences,
	 * which defaults to true, and a gym setting that does not disable GPS sign-in. When gym info
	 * or its settings are missing, the gym side counts as allowed.
	 */
	public boolean isGeofenceEnabled() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String prefCalendarReminder = context.getString(R.string.preference_key_geofence);
		boolean isGeofenceEnabledPreference  = preference.getBoolean(prefCalendarReminder, true);
		boolean isGeofenceAllowedConfiguration = true;
		if (null != getGymInfo() && null != getGymInfo().getSettings()) {
			isGeofenceAllowedConfiguration = !getGymInfo().getSettings().getDisableGPSSignIn();
		}
		return  isGeofenceEnabledPreference && isGeofenceAllowedConfiguration;
	}

    public List<Gym> getGyms() {
        return gyms;
    }

    /**
     * If the currently selected gym id is not in the new list, the whole gym selection is cleared.
     * A null list counts as not containing the gym, so it clears the selection whenever an id is
     * set. The list is persisted afterwards in every case.
     */
    public void setGyms(ArrayList<Gym> gymsData) {
        gyms = gymsData;

        String gymId = getGymId();
        if (null != gymId && !containsGym(gymsData, gymId)) {
            clearGym();
        }

        storePrefGymsData();
    }

    /**
     * Matches with gymId.equals(gym.getId()), so a gym with a null id never matches. A null id or
     * a null list returns false.
     */
    private static boolean containsGym(List<Gym> gyms, String gymId) {
        boolean isPresent = false;

        if (null != gymId && null != gyms) {
            for (Gym gym : gyms) {
                if (gymId.equals(gym.getId())) {
                    isPresent = true;
                    break;
                }
            }
        }

        return isPresent;
    }

    /**
     * A serialization failure leaves gymsData null, which removes the gyms key without logging.
     */
    private void storePrefGymsData() {
        SharedPreferences prefs = context.getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String gymsData = null;
        try {
            gymsData = ObjectSerializer.serialize(gyms);
        }
        catch (IOException e) {
        }
        editor.putString(APPLICATION_PREFS_GYMS_STRING_KEY, gymsData);

        editor.commit();
    }
}
