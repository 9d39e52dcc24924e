package com.mibezo.app4w;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.widget.BannerWidget;

import com.mibezo.app4w.util.Global;
import com.mibezo.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        LocalCache.mGlobalCacheSP.edit().clear().commit();
    }

    @After
    public void stopTimers() {
        HttpHelper.cancelTask();
        BannerWidget.cancelTask();
        // let the answers still on their way arrive now, not in the next test
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException late) {
                // a screen of this test that is gone
            }
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Logs in through the real login screen and waits until the profile is stored. */
    protected static void login(String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.ok).performClick();
        waitFor(() -> login.isFinishing());
    }

    /** A new waiter at the backend, registered as another phone would (for tests that change an account). */
    protected static void newWaiter(String mobile, String password) throws Exception {
        post("/sms/verify_codes", "mobile=" + mobile + "&sms_type=register&passport_type=waiter");
        post("/waiters", "mobile=" + mobile + "&password=" + password + "&invite_code=1&verify_code="
                + server.lastSmsCode(mobile));
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(path + " " + c.getResponseCode());
        }
        c.getInputStream().close();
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
