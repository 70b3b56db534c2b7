/*
 * Prepares the test application before the real start-up: SoLoader goes into test mode and the
 * backend restarts, both before super.onCreate, so start-up already runs against the new server's
 * ry.host value.
 */
package com.lanlalix.data.base;

import com.facebook.soloader.SoLoader;
import com.lanlalix.data.Backend;

/**
 * The application Robolectric runs in tests (it picks "Test" + the manifest's application class by name):
 * SoLoader in test mode so that Fresco starts on the JVM, and a fresh backend stand-in up before the app.
 */
public class TestRYApplication extends RYApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Backend.restart();
        super.onCreate();
    }
}
