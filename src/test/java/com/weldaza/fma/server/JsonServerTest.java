/*
 * Runs JSON requests and a rewards redemption synchronously with syncExecute against StubServer,
 * checking the parsed results and the side effects on the application's CredentialsManager. The
 * init request is sent with an owner string that selects the server's answer. Only the single-gym
 * answer is expected to store gym info and credentials in the manager. Error answers must arrive
 * as an ApplicationException carrying the server's code and message, while rewards errors come
 * back inside the response.
 */
package com.weldaza.fma.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.InitRequestParams;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.server.api.json.AsyncInitRequest;
import com.weldaza.fma.server.api.json.perkville.AsyncPerkvilleRedeemPointsRequest;
import com.weldaza.fma.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JSON and rewards requests against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonServerTest {

    private CredentialsManager credentials;

    @Before
    public void setUp() {
        // The reset runs before each test so changes one test makes at StubServer do not reach the
        // next. The manager is the Application's own, the same one the requests receive.
        StubServer.reset();
        credentials = ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
    }

    @Test
    public void initRequestHasFourOutcomesAndConfiguresTheOnlyGymWithDecryptedCredentials() throws Exception {
        assertEquals(InitResponse.Status.API_USER_DISABLED, init("off").getStatus());
        assertEquals(InitResponse.Status.NO_GYMS_AVAILABLE, init("empty").getStatus());
        // The disabled, empty and many-gym answers leave the manager without gym info; the
        // many-gym answer returns both gyms but chooses none.
        InitResponse many = init("1");
        assertEquals(InitResponse.Status.HAS_MANY_GYMS, many.getStatus());
        assertEquals(2, many.getGyms().size());
        assertNull(credentials.getGymInfo());

        InitResponse one = init("solo");
        // With exactly one gym, the init request itself configures the manager: the gym id and the
        // site, source and user credentials come back as the expected plain values.
        assertEquals(InitResponse.Status.HAS_EXACTLY_A_GYM, one.getStatus());
        assertEquals("downtown", credentials.getGymInfo().getGymId());
        assertEquals("-99", credentials.getGymCredentials().getSiteid());
        assertEquals("WeldazaFMA", credentials.getGymCredentials().getSourcename());
        assertEquals("source-pass-99", credentials.getGymCredentials().getSourcepass());
        assertEquals("owner-pass-99", credentials.getGymCredentials().getUserpass());
    }

    @Test
    public void jsonErrorFramesBecomeApplicationExceptions() throws Exception {
        // Both an unknown gym and an unknown application owner must become an ApplicationException
        // with the code and message the server sent.
        assertError("FMA.GymNotFound", "No gym with the id nowhere.",
                new AsyncGetGymInfoRequest("GymInfo", "nowhere", credentials));
        assertError("FMA.UnexpectedServerResponse", "Unknown application ghost.",
                new AsyncInitRequest("Init", new InitRequestParams("ghost", 1), credentials));
    }

    @Test
    public void rewardsErrorsReachTheCaller() throws Exception {
        // A wrong secret does not throw: the response carries an error list, and its first code is
        // Unauthorized.
        assertEquals("Unauthorized", redeem("1", "wrong").getErrors().get(0).getCode());
    }

    private InitResponse init(String owner) throws Exception {
        // The owner string selects the init outcome; the second parameter is 1 in every call.
        return new AsyncInitRequest("Init", new InitRequestParams(owner, 1), credentials).syncExecute();
    }

    private static PKVRedeemPointsResponse redeem(String perkId, String secret) throws Exception {
        return new AsyncPerkvilleRedeemPointsRequest("Redeem", "ann@example.com", perkId, "-991", "501",
                "pkv-api", secret).syncExecute();
    }

    /**
     * Passes only if syncExecute throws an ApplicationException. fail raises an AssertionError,
     * which is an Error and so escapes catch Exception. Any other exception type fails on the
     * cast.
     */
    private static void assertError(String code, String message, AsyncServerRequestTask<?, ?> request) {
        try {
            request.syncExecute();
            fail("no error");
        } catch (Exception e) {
            assertEquals(code, ((ApplicationException) e).getErrorCode());
            assertEquals(message, ((ApplicationException) e).getErrorMessage());
        }
    }
}
