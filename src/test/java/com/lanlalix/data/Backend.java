/*
 * Keeps one backend server for the whole JVM, started on a port the system picks and published
 * through the ry.host property. restart replaces it with a new server built from seed data, and
 * waitFor polls the main looper until an asynchronous answer has been applied.
 */
package com.lanlalix.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lanlalix.server.BackendServer;
import java.util.function.BooleanSupplier;

/** The backend stand-in for tests: on a free loopback port, ApiConfig pointed at it. */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; the checked IOException becomes
                // unchecked so callers need no throws clause.
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ry.host", "http://localhost:" + server.port() + "/");
        }
        return server;
    }

    /** A fresh stand-in from its seed data, for each test (Robolectric makes a new application for each). */
    public static synchronized BackendServer restart() {
        if (server != null) {
            server.stop();
            server = null;
        }
        return start();
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idle first and test after, so callbacks already posted are applied before the check;
            // the deadline is looked at only after a failed test.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
