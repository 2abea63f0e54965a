/*
 * Runs SOAP requests synchronously against a freshly reset StubServer, with the application's
 * CredentialsManager set to the gym "downtown" and no credentials configured. The tests cover
 * three cases. A failure status must become an ApplicationException. User text containing markup
 * and quotes must survive an update and a later read. Rows of a function data response must map to
 * session types and to a capacity answer.
 */
package com.weldaza.fma.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncOnlineCapacityCheckRequest;
import com.weldaza.fma.stubs.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SOAP requests against the replacement server, for the gym "downtown" (studio -99).
 */
@RunWith(RobolectricTestRunner.class)
public class SoapServerTest {

    /** Morning Yoga two days from now. */
    private static final Integer YOGA_IN_TWO_DAYS = 1005;

    private CredentialsManager credentials;

    @Before
    public void setUp() {
        StubServer.reset();
        // The manager is the application's own and outlives a test, so the gym id and
        // configuration are set again before each test.
        credentials = ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
        credentials.setGymId("downtown");
        // the first SOAP request fetches the gym's credentials itself
        credentials.configure(null);
    }

    @Test
    public void aFailureStatusRaisesTheServersError() throws Exception {
        try {
            // Client id 999 must produce a failure status, whose code becomes the exception's
            // error code.
            new AsyncGetClientsRequest("Clients", credentials, "999", false).syncExecute();
            fail("no error");
        } catch (ApplicationException e) {
            assertEquals("MindBody.InvalidParameters", e.getErrorCode());
        }
    }

    @Test
    public void markupInUserTextMakesTheRoundTrip() throws Exception {
        // The name mixes tags, an already escaped entity and both quote kinds, so missing or
        // doubled escaping on sending or parsing would change it. It must match both in the
        // update's response and in a separate read of the same client.
        String name = "Ann <b>&amp;</b> \"A'\"";
        Client ann = new Client();
        ann.setId("100001");
        Client updated = new AsyncAddOrUpdateClientRequest("Update", credentials, ann,
                Collections.singletonMap("FirstName", name)).syncExecute().getClient();
        assertEquals(name, updated.getFirstName());
        assertEquals(name, new AsyncGetClientsRequest("Clients", credentials, "100001", false)
                .syncExecute().getClient().getFirstName());
    }

    @Test
    public void functionDataXmlRowsBecomeItems() throws Exception {
        List<String> names = new ArrayList<String>();
        for (SessionType type : new AsyncGetSessionTypesSQLRequest("Types", credentials, "2")
                .syncExecute().getSessionTypes()) {
            names.add(type.getName());
        }
        // The names are compared as one joined string, so both their order and their count matter.
        assertEquals("[Personal training, Sports massage]", names.toString());
        // capacity returns the parsed OnlineSpaceAvail flag: true for the yoga class and false for
        // class 2003.
        assertTrue(capacity(YOGA_IN_TWO_DAYS));
        assertFalse(capacity(2003)); // Spin Express is full
    }

    private boolean capacity(Integer classId) throws Exception {
        return new AsyncOnlineCapacityCheckRequest("Capacity", classId, credentials).syncExecute()
                .getResponse().getOnlineSpaceAvail();
    }
}
