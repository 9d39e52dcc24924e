package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.BindAlipayAccountActivity;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.MPointsDetailsActivity;
import com.mibezo.app4w.activity.MWalletDetailsActivity;
import com.mibezo.app4w.activity.NearPeerActivity;
import com.mibezo.app4w.activity.NewOrderActivity;
import com.mibezo.app4w.activity.OrderDetailsActivity;
import com.mibezo.app4w.activity.RegisterActivity;
import com.mibezo.app4w.fragment.CustomerFragment;
import com.mibezo.app4w.fragment.FansFragment;
import com.mibezo.app4w.fragment.JsFragment;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.HxUser;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.widget.BannerWidget;
import com.mibezo.app4w.widget.xlistview.XListView;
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
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Starts the backend replacement once on a free port and points the app at it with service.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static, so it is started once for every test class in the JVM. Port 0
        // picks a free port, which is why service.url is set only after start.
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
        // commit() writes synchronously, so the next test starts with no stored token, user or
        // prefilled account.
        LocalCache.mGlobalCacheSP.edit().clear().commit();
        forgetScreens();
    }

    /**
     * What the app keeps in statics for the screens and the chat of the waiter logged in: the app resets it when the
     * waiter leaves a screen (onDestroy) or logs in anew; the screens of earlier tests are never left, so reset it here.
     */
    private static void forgetScreens() {
        CustomerFragment.listData.clear();
        CustomerFragment.listDataFans.clear();
        CustomerFragment.start = CustomerFragment.startFans = CustomerFragment.refreshCnt = CustomerFragment.refreshCntFans = 0;
        FansFragment.listDataFans.clear();
        FansFragment.start = 0;
        NearPeerActivity.list.clear();
        JsFragment.listData_liveness.clear();
        JsFragment.listData_hot.clear();
        JsFragment.listData_good.clear();
        JsFragment.listData_distance.clear();
        AccountActivity.js = null;
        MWalletDetailsActivity.walletListInfos.clear();
        MPointsDetailsActivity.pointList.clear();
        NewOrderActivity.instance = null;
        OrderDetailsActivity.instance = null;
        BindAlipayAccountActivity.isSend = false;
        RegisterActivity.isSend = false;
        LoginActivity.isLogining = false;
        Global.nearWaiter = null;
        Global.heartBeat = null;
        Global.isStopHeartBeat = true;
        Global.hxUser = null;
        // An empty map, not null, as the app keeps it after a fresh start.
        Global.hxUsers = new HashMap<String, HxUser>();
        EMChatManager.getInstance().getAllConversations().clear();
    }

    @After
    public void stopTimers() {
        // Repeating tasks are cancelled first, or the loop below would never see a quiet looper.
        HttpHelper.cancelTask();
        BannerWidget.cancelTask();
        // let the answers still on their way arrive now, not in the next test
        for (int quiet = 0, i = 0; quiet < 5 && i < 250; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException late) {
                // a screen of this test that is gone
            }
            quiet = HttpUtils.pending() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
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
        // The login screen finishes only on success. A refused login ends in the 10 s timeout.
        waitFor(() -> login.isFinishing());
    }

    /** A new waiter at the backend, registered as another phone would (for tests that change an account). */
    protected static void newWaiter(String mobile, String password) throws Exception {
        // The code has to be requested first; lastSmsCode then reads the one the backend just
        // issued. invite_code is always 1 here.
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
        // Any status but 200 fails the calling test with the path and the status.
        if (c.getResponseCode() != 200) {
            throw new AssertionError(path + " " + c.getResponseCode());
        }
        c.getInputStream().close();
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s. The main looper is drained before every check, and the 20 ms sleep
        // gives the HTTP threads time to post their answers.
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

    // small steps the job tests share: open the screen a click started, read a list's rows as laid out

    /** logs a new waiter in and returns its mid */
    protected static String freshWaiter(String mobile) throws Exception {
        // Every fresh waiter has the password 123456.
        newWaiter(mobile, "123456");
        login(mobile, "123456");
        return GlobalCacheUtils.getGlobalToken().mid;
    }

    /** the main screen, as the launcher opens it */
    protected static MainActivityByRefresh main() {
        return Robolectric.buildActivity(MainActivityByRefresh.class).setup().get();
    }

    /** builds the screen the activity has just started, from the intent it started it with */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) {
        // This takes the intent off the queue. If nothing was started the intent is null and this
        // step fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** the data rows a list shows (headers and footers left out) */
    protected static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // With headers or footers the adapter counts them too, so they are subtracted. Without an
        // adapter the list has no rows.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** the view of a data row as the list lays it out */
    protected static View row(ListView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480×4000 layout makes the list create its row views. A row outside those 4000 px
        // has no view, and the result is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children count from the first visible position, headers included, e.g. row 0 under one
        // header with nothing scrolled is child 1.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** drags the list down from its top and lets go, as a pull to refresh */
    protected static void pullDown(ListView list) {
        // The list is laid out first, so the touches land on measured rows.
        row(list, 0);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves every 60 px to 600, up after 700 ms: a drag of 590 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** clicks the list's "load more" footer */
    protected static void loadMore(ListView list) {
        ((XListView) list).getFooterView().performClick();
    }

    protected static void longClick(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // The header count is added because the listener sees list positions. The same value
        // serves as position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), position, position);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
