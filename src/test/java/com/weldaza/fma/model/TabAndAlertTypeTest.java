/*
 * Checks two mappings. The first is the icon and drawer entry type that a MenuDrawerItemMBOTab
 * derives from its MBOTab's reservation, enrollment and appointment flags. The second is whether
 * CredentialsManager reports billing information as required, based on the client alerts it holds.
 * The flags are Boolean objects, so null is tested as an input separate from false.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.views.MenuDrawerItem.MenuDrawerItemType;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TabAndAlertTypeTest {

    @After
    public void forgetCredentialsManager() {
        // CredentialsManager keeps one instance in a static field; resetting it after each test
        // keeps the alerts set here out of later tests.
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
    }

    /**
     * Wraps an MBOTab carrying the given flags, any of which may be null, in a new drawer item.
     */
    private static MenuDrawerItemMBOTab drawerItem(Boolean reservation, Boolean enrollment, Boolean appointment) {
        MBOTab tab = new MBOTab();
        tab.setIsReservation(reservation);
        tab.setIsEnrollment(enrollment);
        tab.setIsAppointment(appointment);
        MenuDrawerItemMBOTab item = new MenuDrawerItemMBOTab();
        item.setScheduleTabInfo(tab);
        return item;
    }

    @Test
    public void tabFlagsPickTheDrawerEntry() {
        assertEquals(R.drawable.ic_classes, drawerItem(true, false, false).getIconResource());
        assertEquals(R.drawable.ic_workshop, drawerItem(false, true, false).getIconResource());
        // With null reservation and enrollment flags, an appointment flag of true still gives the
        // appointments icon and a primary entry.
        assertEquals(R.drawable.ic_appts, drawerItem(null, null, true).getIconResource());
        assertEquals(MenuDrawerItemType.primary, drawerItem(null, null, true).getType());

        // With no flag true, the item must be a header and report icon resource 0.
        MenuDrawerItemMBOTab link = drawerItem(false, false, null);
        assertEquals(MenuDrawerItemType.header, link.getType());
        assertEquals(0, link.getIconResource());
    }

    @Test
    public void aStudioBillingRowRequiresBillingInformation() {
        CredentialsManager manager = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setClientAlerts(new ArrayList<ClientAlert>());
        // An empty alert list must not require billing information.
        assertFalse(manager.isBillingInformationRequired());

        ClientAlert row = new ClientAlert();
        row.setId(1);
        // The requirement follows this alert name; the id is set, but the test does not vary it.
        row.setName("StudioBillingInfoRequired");
        ArrayList<ClientAlert> alerts = new ArrayList<ClientAlert>();
        alerts.add(row);
        manager.setClientAlerts(alerts);
        assertTrue(manager.isBillingInformationRequired());
    }
}
