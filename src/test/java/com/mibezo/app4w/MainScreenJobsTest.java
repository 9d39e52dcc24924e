/*
 * Drives the main screen under Robolectric against the test server from AppTestBase. It checks
 * that the banner and tiles start the right screens, and that badges, daily sign-in, the profile
 * prompt, the heartbeat and the order reminder follow server state. It also checks that banner
 * pages and the peer list work while logged out, that closed activities leave the application's
 * list, and that a location fix reaches the session and the server. Most tests log in or create a
 * waiter, build MainActivityByRefresh, then wait on conditions rather than asserting at once.
 * Started activities and services are read back from the application shadow's queues, which each
 * read consumes.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.BannerBrowseActivity;
import com.mibezo.app4w.activity.CustomerActivity;
import com.mibezo.app4w.activity.JListActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.NearPeerActivity;
import com.mibezo.app4w.activity.NewOrderActivity;
import com.mibezo.app4w.activity.SettingInfoActivity;
import com.mibezo.app4w.activity.SystemSettingActivity;
import com.mibezo.app4w.dialog.CompleteInfoPromptDialog;
import com.mibezo.app4w.fragment.JsFragment;
import com.mibezo.app4w.im.ChatHistoryActivity;
import com.mibezo.app4w.lib.BaseApplication;
import com.mibezo.app4w.lib.JavaScriptObject;
import com.mibezo.app4w.lib.UriResolveToJump;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Banner;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.service.GeoService;
import com.mibezo.app4w.service.OrderRemindService;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.widget.BannerWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.Arrays;

/** Issue 10: the main screen (banner, tiles, badges, sign-in, profile check, heartbeat, order reminder) and the location. */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so a
     * test can later drive pause and resume on the same instance.
     */
    private static ActivityController<MainActivityByRefresh> mainScreen() {
        return Robolectric.buildActivity(MainActivityByRefresh.class).setup();
    }

    /**
     * Pops the oldest activity start recorded on the application and fails unless it targets cls.
     * Because the entry is consumed, two calls check two successive starts. If nothing was
     * started, the null intent fails with a NullPointerException rather than an assertion message.
     */
    private static Intent next(Class<?> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Member id from the cached global token. It keys the test server's per-waiter records such as
     * orders, points, heartbeats and location.
     */
    private static String mid() {
        return GlobalCacheUtils.getGlobalToken().mid;
    }

    /**
     * Matches the latest toast exactly. An earlier toast with the same text would already satisfy
     * it, so callers rely on the texts differing between steps.
     */
    private static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bannerOpensItsLinkAndTilesOpenTheirScreens() throws Exception {
        login("13800000001", "123456");
        MainActivityByRefresh main = mainScreen().get();
        // One dot is added per banner page, and the seeded data has a single banner, so exactly
        // one dot is expected once the image view exists.
        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotsLayout);
        waitFor(() -> dots.getChildCount() > 0 && main.findViewById(R.id.image_view) != null);
        assertEquals(1, dots.getChildCount());
        // Drops activity starts queued during start-up so next() sees only the start caused by the
        // banner click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        main.findViewById(R.id.image_view).performClick();
        Intent browse = next(BannerBrowseActivity.class);
        assertEquals("明星技师", browse.getStringExtra("title"));
        // Building the browse screen with the intent the banner produced resolves the banner's
        // link to a peer info page, which must carry id 10001.
        Robolectric.buildActivity(BannerBrowseActivity.class, browse).setup();
        assertEquals("10001", next(JsInfoWithRefreshActivity.class).getStringExtra("id"));

        // tiles and screens are parallel arrays: tiles[i] must start screens[i]. Each started
        // screen is also set up, so a crash on opening fails the test.
        int[] tiles = {R.id.tv_NearPeerActivity, R.id.tv_CustomerActivity, R.id.tv_NewOrderActivity,
                R.id.tv_ChatHistoryActivity, R.id.tv_personal_center, R.id.tv_setting};
        Class<?>[] screens = {NearPeerActivity.class, CustomerActivity.class, NewOrderActivity.class,
                ChatHistoryActivity.class, AccountActivity.class, SystemSettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], next(screens[i])).setup();
        }
    }

    @Test
    public void bannerTurnsOnOneTimerOnly() throws Exception {
        login("13800000001", "123456");
        MainActivityByRefresh main = mainScreen().get();
        BannerWidget banner = (BannerWidget) main.findViewById(R.id.banner);
        // BannerWidget.task is static, so it is shared by every widget and test. The wait ends
        // once the first fill has started a task.
        waitFor(() -> BannerWidget.task != null);
        banner.fillData(Arrays.asList(new Banner(), new Banner()));   // two banners turn
        banner.setVisibility(View.INVISIBLE);   // the screen hidden and shown again
        banner.setVisibility(View.VISIBLE);
        // The task started when the widget became visible again. Below, it must have been stopped
        // by the refetch.
        TimerTask shown = BannerWidget.task;
        main.sendBroadcast(new Intent("com.mibezo.getinfodata"));   // the profile changed: the banner is fetched again
        // Requires a task that is both new and non-null, so the refetch actually replaced the
        // captured one rather than just clearing it.
        waitFor(() -> BannerWidget.task != shown && BannerWidget.task != null);
        assertFalse(shown.cancel());   // the timer started on showing was stopped, not left running beside the new one
    }

    @Test
    public void badgesShowNewOrdersAndUnreadMessages() throws Exception {
        newWaiter("13991100001", "pass01");
        login("13991100001", "pass01");
        // One new order before the screen opens, so the order badge should read 1.
        server.addOrder(mid(), "20001");
        ActivityController<MainActivityByRefresh> mc = mainScreen();
        final TextView orderNew = (TextView) mc.get().findViewById(R.id.order_new);
        waitFor(() -> orderNew.getVisibility() == View.VISIBLE);
        assertEquals("1", orderNew.getText().toString());

        server.addOrder(mid(), "20003");
        // Pausing and resuming the same screen makes it count again, now seeing the second order.
        mc.pause().resume();
        waitFor(() -> "2".equals(orderNew.getText().toString()));

        // A text message from the customer account is fed straight into the chat manager. The
        // badge is compared with the manager's own unread count, not a fixed number.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        msg.setFrom("c20001");
        msg.addBody(new TextMessageBody("你好"));
        EMChatManager.getInstance().receiveMessage(msg);
        final View msgNew = mc.get().findViewById(R.id.msg_new);
        waitFor(() -> msgNew.getVisibility() == View.VISIBLE);
        assertEquals("" + EMChatManager.getInstance().getUnreadMsgsCount(),
                ((TextView) mc.get().findViewById(R.id.msg_num)).getText().toString());
    }

    @Test
    public void signInOncePerDay() throws Exception {
        newWaiter("13991100002", "pass02");
        login("13991100002", "pass02");
        MainActivityByRefresh main = mainScreen().get();
        // The first sign-in of the day grants 10 points.
        main.findViewById(R.id.sign).performClick();
        waitToast("签到成功");
        assertEquals(10, server.points(mid()));

        // A second click on the same day shows the already-signed-in toast and must not add
        // points, so the total stays 10.
        main.findViewById(R.id.sign).performClick();
        waitToast("今天已经签到过了");
        assertEquals(10, server.points(mid()));
    }

    @Test
    public void incompleteProfileIsPromptedAndGoOpensSettingInfo() throws Exception {
        // The freshly created waiter has an incomplete profile, so opening the main screen raises
        // CompleteInfoPromptDialog.
        newWaiter("13991100003", "pass03");
        login("13991100003", "pass03");
        mainScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CompleteInfoPromptDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The go button must both dismiss the prompt and start SettingInfoActivity, which next()
        // then checks.
        prompt.findViewById(R.id.go_complete).performClick();
        assertFalse(prompt.isShowing());
        Robolectric.buildActivity(SettingInfoActivity.class, next(SettingInfoActivity.class)).setup();
    }

    @Test
    public void completeProfileIsNotPrompted() throws Exception {
        login("13800000001", "123456");
        // The screen replaces Global.user when it reloads the profile. A different object is taken
        // as the sign that the check which could raise the prompt has run.
        final User before = Global.user;
        mainScreen();
        waitFor(() -> Global.user != before);
        // Scans every dialog shown so far, not only the latest, so a later dialog cannot hide a
        // prompt shown earlier.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CompleteInfoPromptDialog);
        }
    }

    @Test
    public void heartbeatRunsWhileLoggedInAndStopsOnLogout() throws Exception {
        newWaiter("13991100004", "pass04");
        login("13991100004", "pass04");
        final String mid = mid();
        MainActivityByRefresh main = mainScreen().get();
        // At least two beats shows the heartbeat repeats rather than firing once. The interval the
        // server set is then read back as "60".
        waitFor(() -> server.heartbeats(mid) >= 2);
        assertEquals("60", Global.heartBeat.time_interval);

        main.findViewById(R.id.tv_setting).performClick();
        final SystemSettingActivity setting = Robolectric
                .buildActivity(SystemSettingActivity.class, next(SystemSettingActivity.class)).setup().get();
        setting.findViewById(R.id.logout).performClick();
        // Confirms the logout question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> setting.isFinishing());
        assertTrue(Global.isStopHeartBeat);
        // Snapshot of the beat count after logout. After 1.5 s and one more pass of waitFor, the
        // count must be unchanged.
        int beats = server.heartbeats(mid);
        Thread.sleep(1500);
        waitFor(() -> true);
        assertEquals(beats, server.heartbeats(mid));
    }

    @Test
    public void acceptedOrderIsRemindedWithTheCustomersNickname() throws Exception {
        newWaiter("13991100005", "pass05");
        login("13991100005", "pass05");
        // The order is accepted directly on the server with the waiter's token, so the app finds
        // an already accepted order when the main screen starts.
        String orderId = server.addOrder(mid(), "20002");
        post("/waiters/" + mid() + "/orders/" + orderId + "/state", "state=accepted");
        mainScreen();
        // The main screen starts several services. This takes the reminder's intent, whose
        // OrderInfo must be this order; the confirmation delay is set globally to 7200 s.
        Intent remind = waitForService(OrderRemindService.class);
        assertEquals(orderId, ((OrderInfo) remind.getSerializableExtra("orderInfo")).order_id);
        assertEquals(7200, Global.confirmation_delay_seconds);

        // Runs the reminder service by hand with that intent: flags 0, startId 1.
        Robolectric.buildService(OrderRemindService.class, remind).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        long booked = Long.parseLong(server.order(orderId).get("booked_time").getAsString());
        // The alarm is due the delay after the booked time, in milliseconds. For example, booked
        // 1000 s gives (1000 + 7200) * 1000 = 8200000.
        assertEquals((booked + 7200) * 1000, alarm.triggerAtTime);
        // Firing the alarm's PendingIntent must show a toast whose text is exactly the customer's
        // nickname.
        alarm.operation.send();
        waitToast("王女士");
    }

    @Test
    public void bannerPagesAndPeerListsOpenWhileLoggedOut() throws Exception {
        String host = server.baseUrl().replaceFirst("^(https?://[^/]+).*$", "$1");
        // A page on the app's own host gets the "android" JavaScript interface, whose token is
        // null while logged out.
        WebView own = bannerPage(host + "/html/app_waiter_points_rule.html");
        assertNull(((JavaScriptObject) shadowOf(own).getJavascriptInterface("android")).getToken());
        // A page on another host gets no JavaScript interface at all.
        assertNull(shadowOf(bannerPage("http://pages.example/a.html")).getJavascriptInterface("android"));
        assertEquals(host, shadowOf(bannerPage(host)).getLastLoadedUrl());
        // Neither the backend path nor the bare host may open a native screen, whether loaded in
        // the browse screen or resolved without a WebView. The started-activity queue must stay
        // empty.
        bannerPage(host + "/waiters");
        UriResolveToJump.uriResolveWithOutWebView(RuntimeEnvironment.getApplication(), host);
        UriResolveToJump.uriResolveWithOutWebView(RuntimeEnvironment.getApplication(), "/waiters");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The peer list loads without a login. Its static liveness data turning non-empty shows
        // the list fetch returned.
        Robolectric.buildActivity(JListActivity.class).setup();
        waitFor(() -> !JsFragment.listData_liveness.isEmpty());
    }

    private static WebView bannerPage(String link) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BannerBrowseActivity.class).putExtra("bannerUri", link);
        return (WebView) Robolectric.buildActivity(BannerBrowseActivity.class, i).setup().get().findViewById(R.id.wv_news_detail);
    }

    @Test
    public void closedScreensAreLetGo() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The application's private activity list is read by reflection. The login screen must be
        // in it after setup and gone after destroy.
        Field screens = BaseApplication.class.getDeclaredField("mActivityList");
        screens.setAccessible(true);
        assertTrue(((List<?>) screens.get(RuntimeEnvironment.getApplication())).contains(login.get()));
        login.pause().stop().destroy();
        assertFalse(((List<?>) screens.get(RuntimeEnvironment.getApplication())).contains(login.get()));
    }

    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州市");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationGoesToSessionAndBackend() throws Exception {
        newWaiter("13991100006", "pass06");
        login("13991100006", "pass06");
        final String mid = mid();
        mainScreen();
        // Runs the GeoService the main screen started, using its own intent.
        Robolectric.buildService(GeoService.class, waitForService(GeoService.class)).create().startCommand(0, 1);

        // The coordinates are exact doubles, so the server's stored latitude is compared with ==
        // and the session values with a delta of 0.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        try {
            shadowOf(lm).simulateLocation(here);
            waitFor(() -> "杭州".equals(Session.getInstance().getCity()) && server.location(mid)[0] == 30.27);
            assertEquals(30.27, Session.getInstance().getLatitude(), 0);
            assertEquals(120.15, Session.getInstance().getLongitude(), 0);
            assertEquals(120.15, server.location(mid)[1], 0);
        } finally {
            // Session is a singleton that outlives this test, so its location and city are reset
            // even when an assertion fails.
            Session.getInstance().setLatitude(0);
            Session.getInstance().setLongitude(0);
            Session.getInstance().setCity(null);
        }
    }

    /** The started service of that class (the main screen starts several). */
    private static Intent waitForService(final Class<?> cls) throws Exception {
        // A one-element array lets the lambda hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the started-service queue in order, discarding non-matching intents until one
            // matches. Discarded intents are no longer available to later calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A request the waiter made earlier on this phone (with its token). */
    private static void post(String path, String body) throws Exception {
        // POSTs a form body with the cached token as a bearer header; setDoOutput makes the
        // connection send the body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + GlobalCacheUtils.getGlobalToken().token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Fails unless the server answers 200. The response stream is then closed to end the
        // exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
