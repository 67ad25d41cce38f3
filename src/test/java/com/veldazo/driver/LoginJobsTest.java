package com.veldazo.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldazo.driver.activities.DriverHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import taxi.gps.client.core.AbstractApplication;

/** Jobs 1 to 4: permissions at start, promo code, sign in, promo code by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String PHONE = "+375291111111";

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void newDriverGetsCodeAndSignsIn() throws Exception {
        StubServer server = StubServer.start();
        Activity home = Device.signIn(PHONE);
        assertTrue(home instanceof DriverHomeActivity);
        assertEquals("release 1.0 minsk 2016", server.license(PHONE));
        assertTrue(AbstractApplication.getApp().isUserRegistered());
    }
}
