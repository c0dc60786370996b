/*
 * Checks that RegistrationManagerImpl gets a serial number's registration state from the
 * RegistrationServer that the app's setting names. setUp starts the server on port 0, so the
 * system picks a free port, and useForApp points the app at it. tearDown stops the server and
 * clears RegistrationManagerImpl.BASE_URL_PROPERTY, so the address does not carry over into later
 * tests in the same JVM.
 */
package net.grandcentrix.iqairatem.registration;

import static org.junit.Assert.assertEquals;

import net.grandcentrix.iqairatem.purifier.enums.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.registration.RegistrationServer;

/**
 * The registration state comes from the server the setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerImplTest {

    private RegistrationServer server;

    @Before
    public void setUp() throws Exception {
        server = RegistrationServer.start(0);
        server.useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RegistrationManagerImpl.BASE_URL_PROPERTY);
    }

    @Test
    public void asksTheServerForTheSerialsState() {
        // getRegistrationState returns an Observable, and toBlocking().single() waits for its one
        // value. The first serial is one the server knows as approved. The second is unknown to
        // the server and must map to DOES_NOT_EXIST rather than to an error.
        assertEquals(Registration.APPROVED,
                RegistrationManagerImpl.instance.getRegistrationState("SN-2024-0001").toBlocking().single());
        assertEquals(Registration.DOES_NOT_EXIST,
                RegistrationManagerImpl.instance.getRegistrationState("SN-2024-0999").toBlocking().single());
    }
}
