/*
 * Robolectric tests that drive the nearby-peer list, the tabbed peer list, a peer's page, a
 * waiter's page opened by mid, and the settings, blacklist, contact and about screens against the
 * test backend held in server. Every screen is built through build, which records its
 * ActivityController in screens so that leaveScreens can tear them down in reverse order after
 * each test. open and next follow the Intent a click started, check that it names the expected
 * class, and build that screen from the same Intent, so extras reach it as the app would send
 * them. Position comes from the Session singleton: at writes it before the main screen is built,
 * and leaveScreens resets it to zero.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibezo.app4w.activity.AboutAPP4W;
import com.mibezo.app4w.activity.AboutAppActivity;
import com.mibezo.app4w.activity.AccountJsActivity;
import com.mibezo.app4w.activity.BlackListActivity;
import com.mibezo.app4w.activity.CommentActivity;
import com.mibezo.app4w.activity.ContactUsActivity;
import com.mibezo.app4w.activity.ImagePagerActivity;
import com.mibezo.app4w.activity.JListActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.NearPeerActivity;
import com.mibezo.app4w.activity.SystemSettingActivity;
import com.mibezo.app4w.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.widget.xlistview.XListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 16: nearby peers, the peer lists, a peer's page, and the settings and about screens.
 * Peers: seeded waiter 10160 in Shenzhen views the seeded Shenzhen waiters 10161-10171 (read only).
 * Settings: seeded waiter 10159 (its secret switch and blacklist change; no other test reads them).
 */
public class SettingsJobsTest extends AppTestBase {
    /**
     * Login mobiles of the two seeded waiters: the Shenzhen viewer and the waiter whose settings
     * are changed. Both log in with the same password.
     */
    private static final String VIEWER = "13800160000", SETTINGS = "13800159000";
    /** where the viewer stands: a step north of the spot 小雪 (10004) is seeded at, so 深圳技师4 is the nearest peer */
    private static final double LAT = 22.5443, LNG = 114.060;
    /**
     * Controllers of every screen built during the current test, in creation order. JUnit creates
     * a new test instance for each test method, so the list starts empty each time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void leaveScreens() {
        // Walks from the end so that screens opened later, which sit on top of the screens that
        // opened them, are paused, stopped and destroyed first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Zeroes the coordinates set by at, so a later test that never calls at does not inherit a
        // Shenzhen position from the Session singleton.
        Session.getInstance().setLatitude(0);
        Session.getInstance().setLongitude(0);
    }

    /**
     * Loads the nearby list and checks that a pull-down reload gives a new adapter with the same
     * first-page count. It then applies a filter, switches between the three sort tabs, and
     * follows the top row to the peer's page.
     */
    @Test
    public void nearPeersSortByTabAndFilterThenOpenPeer() throws Exception {
        NearPeerActivity near = nearPeers();
        XListView list = (XListView) near.findViewById(R.id.listView);
        waitFor(() -> rows(list) > 0);
        int firstPage = rows(list);
        // The adapter is kept so the refresh can be detected: the reload only counts as done once
        // a different adapter instance is attached.
        ListAdapter loaded = list.getAdapter();
        pullDown(list);                                          // 下拉刷新 reloads the first page
        // Moves the main looper's clock ahead so that work the refresh posted with a delay gets to
        // run before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An unchanged row count shows that the refresh replaced the first page rather than
        // appending a second copy to it.
        waitFor(() -> list.getAdapter() != loaded && rows(list) == firstPage);
        filter(near, R.id.female, R.id.type1, R.id.distance3);
        waitFor(() -> "小雅".equals(rowName(list, 0)));          // 人气: most orders first
        for (int i = 0; i < rows(list); i++) {
            // Adapter positions run one ahead of the row index used by row and rowName, so row i
            // is read at position i + 1. The item click further down uses position 1 for row 0 for
            // the same reason.
            NearWaiter w = (NearWaiter) list.getAdapter().getItem(i + 1);
            assertEquals("female", w.gender);
            // Each filtered row must be female and must not be the viewer herself.
            assertNotEquals("10160", w.mid);
        }
        near.findViewById(R.id.good_lin).performClick();
        waitFor(() -> "深圳技师3".equals(rowName(list, 0)));      // 好评: the only one with a good comment
        near.findViewById(R.id.distance_lin).performClick();
        waitFor(() -> "深圳技师4".equals(rowName(list, 0)));      // 距离: nearest first
        assertEquals("0.2km", ((TextView) row(list, 0).findViewById(R.id.distance)).getText().toString());

        // Clears activities the screen started earlier, so the intent read after the click is the
        // one this click started.
        shadowOf(near).clearNextStartedActivities();
        list.performItemClick(row(list, 0), 1, 1);
        Intent peer = shadowOf(near).getNextStartedActivity();
        assertEquals(JsInfoWithRefreshActivity.class.getName(), peer.getComponent().getClassName());
        // The peer's page receives the peer's mid as the string extra "id".
        assertEquals("10164", peer.getStringExtra("id"));
    }

    /**
     * Checks the first tab of the tabbed peer list: one page without the viewer, a footer tap that
     * loads the rest, and a footer that shrinks to zero height once nothing more can be loaded. It
     * then checks that the distance tab puts the nearest peer first.
     */
    @Test
    public void peerListTabsArePaged() throws Exception {
        login(VIEWER, "123456");
        at(LAT, LNG);
        FragmentActivity jlist = build(JListActivity.class, new Intent());
        XListView liveness = tabList(jlist, 0);
        waitFor(() -> rows(liveness) == 9);          // the viewer's own row of the first page is left out
        // A tap on the footer asks for the next page of the same tab.
        liveness.getFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> rows(liveness) > 9);             // the rest of the city's waiters: less than a page
        // A zero layout height on the footer content means the list no longer offers to load more.
        assertEquals(0, liveness.getFooterView().findViewById(R.id.xlistview_footer_content).getLayoutParams().height);

        jlist.findViewById(R.id.distance).performClick();
        // Clicking the distance header shows the pager's page 3. tabList waits until that page's
        // fragment exists and has a view.
        XListView distance = tabList(jlist, 3);
        waitFor(() -> "深圳技师4".equals(rowName(distance, 0)));
    }

    /**
     * Filters the nearby list down to one male peer and opens his page. It checks the profile
     * fields, the album, the comment list, the QR code dialog, and that a report is stored at the
     * backend and answered with an alert.
     */
    @Test
    public void peerPageShowsProfileAlbumCommentsQrcodeAndStoresReport() throws Exception {
        NearPeerActivity near = nearPeers();
        XListView list = (XListView) near.findViewById(R.id.listView);
        waitFor(() -> rows(list) > 0);
        filter(near, R.id.male, R.id.type3, R.id.distance2);
        // This filter must leave exactly one row, so row 0 below is that peer.
        waitFor(() -> rows(list) == 1 && "阿杰".equals(rowName(list, 0)));
        shadowOf(near).clearNextStartedActivities();
        list.performItemClick(row(list, 0), 1, 1);
        JsInfoWithRefreshActivity peer = next(near, JsInfoWithRefreshActivity.class);
        // Waits on both the name and the count, so the field checks below run on a page that has
        // been filled.
        waitFor(() -> "阿杰".equals(text(peer, R.id.name_white)) && "1".equals(text(peer, R.id.count)));
        assertEquals("按摩", text(peer, R.id.type));
        assertEquals("800162", text(peer, R.id.no));
        assertEquals("B07", text(peer, R.id.job_number));
        assertEquals("福田足道", text(peer, R.id.location));
        assertEquals("5.0", text(peer, R.id.rate));
        assertEquals("10160", LocalCache.getGlobalUser().mid);   // the viewer's own stored profile stays hers

        peer.findViewById(R.id.photo1).performClick();
        ImagePagerActivity album = next(peer, ImagePagerActivity.class);
        // photo1 is the second thumbnail, so the pager opens on picture 2 of 2.
        assertEquals("2/2", text(album, R.id.indicator));

        peer.findViewById(R.id.comment_layout).performClick();
        CommentActivity comments = next(peer, CommentActivity.class);
        ListView commentList = (ListView) comments.findViewById(R.id.listView);
        waitFor(() -> rows(commentList) == 1);
        assertEquals("泰式按摩很到位", ((TextView) row(commentList, 0).findViewById(R.id.content)).getText().toString());

        peer.findViewById(R.id.ll_code2).performClick();
        // The latest dialog is dismissed so the next ShadowDialog.getLatestDialog call reads the
        // menu opened by the more button.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WxmpFollowingQrcodeDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The more menu is itself a dialog. Its report entry opens a second dialog of reasons,
        // which is why the latest dialog is read again before item1 is clicked.
        peer.findViewById(R.id.more_point).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((TextView) reasons.findViewById(R.id.item1)).performClick();
        // The backend records the report as viewer mid, then reported peer mid.
        waitFor(() -> server.reported("10160", "10162"));
        // Both the title and the first item of the resulting alert are checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "已举报".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("感谢你帮助我们维护健康的氛围", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }

    /**
     * Reports the same waiter twice from the page opened by mid. The first answer thanks the
     * viewer and the second refuses a repeat report, while the backend still holds the report
     * afterwards.
     */
    @Test
    public void waiterPageByMidReportsOnceAndShowsRefusalTheSecondTime() throws Exception {
        login(VIEWER, "123456");
        Activity page = build(AccountJsActivity.class, new Intent().putExtra("mid", "10161"));
        waitFor(() -> "小雅".equals(text(page, R.id.name)));
        // The ID label on this page keeps its prefix.
        assertEquals("ID：800161", text(page, R.id.no));
        for (String answer : Arrays.asList("感谢你帮助我们维护健康的氛围", "您已经举报过了，我们会尽快处理")) {
            // The reset clears the previous round's alert, so each wait sees only the alert raised
            // by this round's report.
            ShadowAlertDialog.reset();
            page.findViewById(R.id.report_js_info).performClick();
            // item2 picks a different reason from the one the peer page test uses.
            ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(answer, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        }
        assertTrue(server.reported("10160", "10161"));
    }

    /**
     * Turns the secret switch on and checks it at the backend and on a freshly opened settings
     * screen. It then shows that a tap the backend refuses leaves the switch unchanged.
     */
    @Test
    public void settingsSecretSwitchIsStoredAtBackend() throws Exception {
        login(SETTINGS, "123456");
        MainActivityByRefresh main = build(MainActivityByRefresh.class, new Intent());
        SystemSettingActivity settings = open(main, R.id.tv_setting, SystemSettingActivity.class);
        ImageView secret = (ImageView) settings.findViewById(R.id.is_allow_photo);
        // The drawable's source resource id is how the test tells the on state from the off state.
        assertEquals(R.drawable.off, shadowOf(secret.getDrawable()).getCreatedFromResId());
        secret.performClick();
        waitFor(() -> shadowOf(secret.getDrawable()).getCreatedFromResId() == R.drawable.on);
        assertEquals("1", server.waiterProfile("10159").get("profile_is_secret").getAsString());

        // A newly built settings screen proves the on state is read back, not just kept in the
        // first screen's view.
        SystemSettingActivity again = open(main, R.id.tv_setting, SystemSettingActivity.class);
        ImageView shown = (ImageView) again.findViewById(R.id.is_allow_photo);
        assertEquals(R.drawable.on, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // a switch the backend refuses (the login is stale) is not taken: the next tap still turns it off
        String token = Global.token.token;
        // Replacing the token makes the backend refuse the request. The real token is put back
        // before the next tap.
        Global.token.token = "stale";
        shown.performClick();
        waitFor(() -> "网络错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        Global.token.token = token;
        shown.performClick();
        // Reaching off on this tap shows that the refused tap left the switch on.
        waitFor(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.off);
        assertEquals("0", server.waiterProfile("10159").get("profile_is_secret").getAsString());
    }

    @Test
    public void settingsChecksUpdateDialsHotlineAndContactUs() throws Exception {
        // settings() logs in the settings waiter and opens the settings screen from the main
        // screen.
        SystemSettingActivity settings = settings();
        // The update check reports no newer version through a toast.
        settings.findViewById(R.id.check_updata_rl).performClick();
        waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.rl_7_phone).performClick();
        // The hotline row raises the dial prompt. dial accepts it and checks the call intent.
        dial(settings, "tel:4001234567");

        // The contact screen shows the same hotline, and its own phone row dials it too.
        ContactUsActivity contact = open(settings, R.id.contact_us, ContactUsActivity.class);
        assertEquals("4001234567", text(contact, R.id.tv_phone_num));
        contact.findViewById(R.id.rl_7_phone).performClick();
        dial(contact, "tel:4001234567");
    }

    @Test
    public void settingsBlacklistRemovesCustomer() throws Exception {
        // Opens the settings waiter's blacklist, removes its second entry, and checks the screen,
        // the toast and the backend's remaining list.
        SystemSettingActivity settings = settings();
        BlackListActivity black = open(settings, R.id.blacklist_rl, BlackListActivity.class);
        ListView list = (ListView) black.findViewById(R.id.lv_balck_list);
        waitFor(() -> rows(list) == 2);
        // Row 1 is the second entry, whose delete button is pressed below.
        View li = row(list, 1);
        assertEquals("李先生", ((TextView) li.findViewById(R.id.tv_name)).getText().toString());
        li.findViewById(R.id.delete).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        assertEquals("王女士", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        // The backend keeps only the remaining customer's id.
        assertEquals(Arrays.asList("20002"), server.blacklist("10159"));
    }

    @Test
    public void aboutShowsVersionPagesAndRatingLink() throws Exception {
        // Checks the about screen's version text and rating link, then the guide pages it opens.
        SystemSettingActivity settings = settings();
        AboutAPP4W about = open(settings, R.id.about_app, AboutAPP4W.class);
        assertTrue(text(about, R.id.version_tv).startsWith("7点钟技师版  "));

        about.findViewById(R.id.goscore).performClick();
        // The rating button opens the app's market page with ACTION_VIEW.
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.mibezo.app4w", market.getDataString());

        // The about screen has its own view with the about_app id, which opens the guide pages.
        AboutAppActivity pages = open(about, R.id.about_app, AboutAppActivity.class);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.vp_guide);
        // On the first page there is nothing before it, so the previous arrow is hidden.
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.previous_iv).getVisibility());
        pages.findViewById(R.id.next_iv).performClick();
        // After one tap on next, the pager is on page index 1 and the previous arrow shows.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pages.findViewById(R.id.previous_iv).getVisibility());
    }

    // ---------------------------------------------------------------- steps

    /** the viewer, standing in Shenzhen, opens 附近同行 from the main screen */
    private NearPeerActivity nearPeers() throws Exception {
        // The order matters: login first, then the position is set before the main screen is
        // built, so the nearby screen can read the location.
        login(VIEWER, "123456");
        at(LAT, LNG);
        MainActivityByRefresh main = build(MainActivityByRefresh.class, new Intent());
        return open(main, R.id.tv_NearPeerActivity, NearPeerActivity.class);
    }

    private SystemSettingActivity settings() throws Exception {
        // The settings waiter needs no location, so at is not called.
        login(SETTINGS, "123456");
        MainActivityByRefresh main = build(MainActivityByRefresh.class, new Intent());
        return open(main, R.id.tv_setting, SystemSettingActivity.class);
    }

    /** the device's location, as the location service stores it */
    private static void at(double lat, double lng) {
        // leaveScreens writes zero to both values after each test.
        Session.getInstance().setLatitude(lat);
        Session.getInstance().setLongitude(lng);
    }

    /**
     * Opens the filter dialog, checks one radio button in each group (gender, type, distance) and
     * confirms. Each id must belong to the dialog's layout, otherwise findViewById returns null
     * and the cast call fails.
     */
    private static void filter(Activity near, int gender, int type, int distance) {
        near.findViewById(R.id.filter).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        for (int id : new int[]{gender, type, distance}) {
            ((RadioButton) dlg.findViewById(id)).setChecked(true);
        }
        dlg.findViewById(R.id.ok).performClick();
    }

    /** answers 确认 to the dial prompt; the screen then calls the number */
    private static void dial(Activity from, String tel) {
        // Reads the latest alert, so dial must be called straight after the click that raised the
        // prompt.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打此号码？", shadowOf(ask).getTitle().toString());
        shadowOf(from).clearNextStartedActivities();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the call intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
    }

    /** the list of one tab of a JsTabPagerActivity (FragmentPagerAdapter tags its pages) */
    private static XListView tabList(FragmentActivity a, int index) throws Exception {
        // A one-element array lets the lambda keep the fragment it found, since a lambda cannot
        // assign a local variable.
        final Fragment[] f = new Fragment[1];
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>". The wait also
        // needs the fragment's view, because a fragment can be added before its view exists.
        waitFor(() -> (f[0] = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index)) != null
                && f[0].getView() != null);
        return (XListView) f[0].getView().findViewById(R.id.listView);
    }

    private <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views are laid out and
        // its loading has begun.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recording the controller lets leaveScreens destroy this screen after the test.
        screens.add(c);
        return c.get();
    }

    /** clicks a view of a screen and builds the screen it starts, from the intent it built */
    private <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        // Without this clear, next could pick up an intent started before the click.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A screen of a different class fails here, before anything is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    /**
     * Returns null while the list has fewer rows than asked for, so a waitFor on the name keeps
     * waiting instead of failing on a missing row.
     */
    private static String rowName(ListView list, int i) {
        if (rows(list) <= i) {
            return null;
        }
        TextView name = (TextView) row(list, i).findViewById(R.id.name);
        assertNotNull(name);
        return name.getText().toString();
    }
}
