/*
 * Round-trips the gym list, gym id, client, username and password through CredentialsManager and
 * Robolectric's working shared preferences. restart drops the cached singleton, so the next
 * getInstance builds a new manager that knows only what it reads back from storage. The test
 * writes the values, restarts, reads them back and inspects the stored password text. It then
 * wipes the preferences and restarts again, expecting every value to be gone.
 */
package com.weldaza.fma.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** What CredentialsManager stores must come back after a restart, through the real preferences. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new instance, as after a restart of the app: it reads everything from the preferences. */
    private CredentialsManager restart() {
        // Clearing the static field is what makes getInstance create a new manager; if
        // CredentialsManager had no field named "instance", the reflection call would throw
        // instead.
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
        return CredentialsManager.getInstance(context);
    }

    @After
    public void forgetInstance() {
        // Clears the singleton after each test so in-memory state cannot reach other test classes
        // that call getInstance.
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
    }

    @Test
    public void gymsClientAndCredentialsSurviveARestartUntilWipedOut() {
        CredentialsManager manager = restart();
        Gym gym = new Gym();
        gym.setId("12");
        ArrayList<Gym> gyms = new ArrayList<Gym>();
        gyms.add(gym);
        manager.setGyms(gyms);
        manager.setGymId("12");
        Client client = new Client();
        client.setId("100015");
        manager.setClient(client);
        manager.setClientUsername("jane");
        manager.setClientPassword("s3cret");

        manager = restart();
        assertEquals("12", manager.getGyms().get(0).getId());
        assertEquals("100015", manager.getClientId());
        assertEquals("jane", manager.getClientUsername());
        assertEquals("s3cret", manager.getClientPassword());

        // Reads the raw string under the "password" key of the "FMASecurePref" file. The value
        // must exist but must not contain the plain password.
        String onDisk = context.getSharedPreferences("FMASecurePref", Context.MODE_PRIVATE)
                .getString("password", null);
        assertNotNull(onDisk);
        assertFalse(onDisk.contains("s3cret"));

        // After wipeoutPrefs and a restart, each value is expected to come back null; the gym list
        // becomes null rather than an empty list.
        manager.wipeoutPrefs();
        manager = restart();
        assertNull(manager.getGymId());
        assertNull(manager.getGyms());
        assertNull(manager.getClient());
        assertNull(manager.getClientUsername());
        assertNull(manager.getClientPassword());
    }
}
