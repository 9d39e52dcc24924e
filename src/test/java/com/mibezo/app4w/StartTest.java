/*
 * A cold-start test: the package's launcher intent is built into the main screen, which must start
 * the login screen first. Typing a seeded mobile and password and pressing OK must finish the
 * login screen and cache the token for mid 10001. After that, the main screen's banner gets its
 * dot views.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLeadsThroughLoginToMainWithBanner() throws Exception {
        // This is the intent the launcher would use to start the app, so the main screen is built
        // as a cold start would build it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mibezo.app4w");
        final MainActivityByRefresh main = (MainActivityByRefresh) Robolectric
                .buildActivity(MainActivityByRefresh.class, launch).setup().get();
        // The first screen the main screen starts has to be the login screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the intent the main screen started.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.ok).performClick();
        // The login screen finishing is the sign that the login went through.
        waitFor(() -> login.isFinishing());
        assertEquals("10001", GlobalCacheUtils.getGlobalToken().mid);

        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotsLayout);
        // The main screen was built before the login, so the dots must be added after the login
        // succeeds.
        waitFor(() -> dots.getChildCount() > 0);
    }
}
