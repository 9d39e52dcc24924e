package com.mibezo.app4w;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mibezo.app4w.util.Global;
import com.mibezo.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the backend replacement once on a free port and points the app at it with service.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new BackendServer("stubs/backend/seed.json");
            server.start(0);
            System.setProperty("service.url", server.baseUrl());
        }
    }

    @Before
    public void forgetLogin() {
        Global.token = null;
        Global.user = null;
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
