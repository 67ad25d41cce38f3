package com.veldazo.driver;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (not a test; surefire runs it only when asked with -Dtest=AppStart): the replacement
 * server, then the app from its launcher intent, with the permission dialog answered yes and a
 * location fix from the device. Prints the first screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Activity activity = Device.launch().get();
            Device.answerPermissions(activity, true);
            Device.fix(Device.LAT, Device.LNG);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            for (String text : Device.texts(activity.getWindow().getDecorView())) {
                System.out.println(text);
            }
            Device.screenshot(activity, "target/start.png");
            System.out.println("== window written to target/start.png ==");
        } finally {
            StubServer.stop();
        }
    }
}
