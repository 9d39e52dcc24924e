/*
 * Robolectric tests that drive the waiter app's wallet, Alipay binding, withdrawal and points
 * screens through the UI and check both what the screens show and what the test server then
 * reports through server.wallet. Each test logs in first, then moves from screen to screen with
 * open or next: a view is clicked, the started intent is checked, and the target activity is built
 * from that intent. Server amounts are in cents and the screens show yuan, so yuan converts
 * between them. Answers arrive asynchronously, so checks on them go through waitFor. loadMore and
 * refresh move the main looper forward by hand.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.BindAlipayAccountActivity;
import com.mibezo.app4w.activity.ExchangedCashActivity;
import com.mibezo.app4w.activity.MPointsActivity;
import com.mibezo.app4w.activity.MPointsDetailsActivity;
import com.mibezo.app4w.activity.MWalletActivity;
import com.mibezo.app4w.activity.MWalletDetailsActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.WalletRulesActivity;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

/** Issue 15: wallet, Alipay account, withdrawals, wallet details and points (seeded waiter 10151 has money and records). */
public class WalletJobsTest extends AppTestBase {
    private static final String RICH = "13800151001", RICH_MID = "10151";

    @Test
    public void walletShowsBalanceRulesAndOpensWithdrawForBoundAccount() throws Exception {
        login(RICH, "123456");
        MWalletActivity wallet = open(personalCentre(), R.id.rl_my_wallet, MWalletActivity.class);
        TextView count = (TextView) wallet.findViewById(R.id.tv_my_wallet_count);
        // The balance is stored in cents and shown with two decimals, so 123456 must appear as
        // "1234.56".
        waitFor(() -> count.getText().toString().equals(yuan(server.wallet(RICH_MID).get("balance").getAsLong())));

        WalletRulesActivity rules = open(wallet, R.id.tv_my_wallet_rules, WalletRulesActivity.class);
        assertEquals("我的钱包规则说明", ((TextView) rules.findViewById(R.id.title)).getText().toString());
        // The shadow WebView only records the URL it was asked to load, so the rule text itself is
        // fetched over HTTP on the next line.
        assertEquals(Urls.wallet_rule, shadowOf((WebView) rules.findViewById(R.id.wv_news_detail)).getLastLoadedUrl());
        assertTrue(fetch(Urls.wallet_rule).contains("提现金额不低于10元，不超过5000元"));

        // This waiter already has a bound account, so the button goes straight to the withdrawal
        // screen. Compare the new waiter below, who is sent to the binding screen instead.
        wallet.findViewById(R.id.btn_apply_cash).performClick();
        next(wallet, ExchangedCashActivity.class);
    }

    @Test
    public void bindAlipayFromWalletStoresAccountAndWalletShowsIt() throws Exception {
        // A freshly registered waiter has no Alipay account, so the same withdraw button opens the
        // binding screen.
        newWaiter("13915000001", "123456");
        login("13915000001", "123456");
        MWalletActivity wallet = open(personalCentre(), R.id.rl_my_wallet, MWalletActivity.class);
        wallet.findViewById(R.id.btn_apply_cash).performClick();
        BindAlipayAccountActivity bind = next(wallet, BindAlipayAccountActivity.class);
        // Only the first three and last four digits of the mobile are shown.
        assertEquals("139****0001", ((TextView) bind.findViewById(R.id.tv_phone_num)).getText().toString());

        ((EditText) bind.findViewById(R.id.et_alipay_name)).setText("李支付");
        ((EditText) bind.findViewById(R.id.et_alipay_account)).setText("lizhifu@example.com");
        Button send = (Button) bind.findViewById(R.id.send);
        send.performClick();
        // After sending, the button is disabled during the countdown and its label changes to the
        // resend text.
        waitFor(() -> !send.isEnabled());
        assertTrue(send.getText().toString().startsWith("重新发送"));
        ((EditText) bind.findViewById(R.id.code)).setText(server.lastSmsCode("13915000001"));
        bind.findViewById(R.id.btn_apply_cash).performClick();
        // The screen finishes only after the server accepts the binding.
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        String mid = Global.token.mid;
        assertEquals("lizhifu@example.com", server.wallet(mid).get("alipay_account").getAsString());
        assertEquals("李支付", server.wallet(mid).get("alipay_name").getAsString());

        // The button is clicked again on the same wallet screen. Now that the account is bound, it
        // leads to the withdrawal screen, which loads the account asynchronously.
        wallet.findViewById(R.id.btn_apply_cash).performClick();
        ExchangedCashActivity cash = next(wallet, ExchangedCashActivity.class);
        TextView account = (TextView) cash.findViewById(R.id.tv_alipay_account);
        waitFor(() -> account.getText().toString().equals("lizhifu@example.com"));
        assertEquals("李支付", ((TextView) cash.findViewById(R.id.tv_alipay_name)).getText().toString());
    }

    @Test
    public void bindRefusesEmptyNameAndWrongCode() throws Exception {
        login(RICH, "123456");
        // The activity is built directly rather than navigated to, which is enough for input
        // checks.
        BindAlipayAccountActivity bind = Robolectric.buildActivity(BindAlipayAccountActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_alipay_account)).setText("other@example.com");
        ((EditText) bind.findViewById(R.id.code)).setText("000000");
        // The missing name is caught locally: the toast is checked at once, without waitFor, so no
        // request is needed for it.
        bind.findViewById(R.id.btn_apply_cash).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.et_alipay_name)).setText("冒名");
        bind.findViewById(R.id.btn_apply_cash).performClick();
        // With a name present, the request reaches the server. The wrong code is refused there, so
        // the toast arrives asynchronously.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // The failed attempt must leave the seeded account unchanged.
        assertEquals("qianbao@example.com", server.wallet(RICH_MID).get("alipay_account").getAsString());
    }

    @Test
    public void withdrawLowersBalanceAndAddsRecord() throws Exception {
        login(RICH, "123456");
        MWalletActivity wallet = open(personalCentre(), R.id.rl_my_wallet, MWalletActivity.class);
        wallet.findViewById(R.id.btn_apply_cash).performClick();
        ExchangedCashActivity cash = next(wallet, ExchangedCashActivity.class);
        TextView notify = (TextView) cash.findViewById(R.id.tv_exchanged_cash_notify);
        TextView count = (TextView) cash.findViewById(R.id.tv_my_wallet_count);
        long before = server.wallet(RICH_MID).get("balance").getAsLong();
        // The limits line and the balance load separately, so the wait covers both before
        // comparing.
        waitFor(() -> notify.getText().toString().equals("(提现金额不低于10.00元，不超过5000.00元)")
                && count.getText().length() > 0);
        assertEquals(yuan(before), count.getText().toString());

        ((EditText) cash.findViewById(R.id.et_exchanged_cash_num)).setText("15");
        cash.findViewById(R.id.btn_apply_cash).performClick();
        waitFor(cash::isFinishing);
        JsonObject after = server.wallet(RICH_MID);
        assertEquals(before - 1500, after.get("balance").getAsLong());
        // The newest record sits at index 0.
        JsonObject record = after.getAsJsonArray("wallet").get(0).getAsJsonObject();
        assertEquals("提现到支付宝", record.get("title").getAsString());
        assertEquals("-1500", record.get("amount").getAsString());
    }

    @Test
    public void withdrawRefusesEmptyAmountAndAmountOutsideLimits() throws Exception {
        login(RICH, "123456");
        // The empty and "." cases are rejected locally and checked synchronously. The 5 and 6000
        // cases go through the limit check with waitFor.
        ExchangedCashActivity cash = Robolectric.buildActivity(ExchangedCashActivity.class).setup().get();
        long before = server.wallet(RICH_MID).get("balance").getAsLong();
        cash.findViewById(R.id.btn_apply_cash).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.et_exchanged_cash_num)).setText(".");
        cash.findViewById(R.id.btn_apply_cash).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        ((EditText) cash.findViewById(R.id.et_exchanged_cash_num)).setText("5");
        cash.findViewById(R.id.btn_apply_cash).performClick();
        waitFor(() -> "提现金额不低于10元，不超过5000元".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) cash.findViewById(R.id.et_exchanged_cash_num)).setText("6000");
        // This reset clears the toast left by the 5-yuan attempt, which has the same text. Without
        // it, the next waitFor would pass without a new toast.
        ShadowToast.reset();
        cash.findViewById(R.id.btn_apply_cash).performClick();
        waitFor(() -> "提现金额不低于10元，不超过5000元".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());
        // None of the refused attempts may change the stored balance.
        assertEquals(before, server.wallet(RICH_MID).get("balance").getAsLong());
    }

    @Test
    public void walletDetailsArePagedToTheEnd() throws Exception {
        login(RICH, "123456");
        MWalletActivity wallet = open(personalCentre(), R.id.rl_my_wallet, MWalletActivity.class);
        MWalletDetailsActivity details = open(wallet, R.id.text, MWalletDetailsActivity.class);
        XListView list = (XListView) details.findViewById(R.id.listView);
        // The first page holds ten rows.
        waitFor(() -> rows(list) == 10);
        JsonObject first = server.wallet(RICH_MID).getAsJsonArray("wallet").get(0).getAsJsonObject();
        // The first record is read at adapter position 1, position 0 belonging to the list's
        // header.
        TextView amount = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_amount);
        // Amounts are shown signed in yuan. A record of -1500 cents reads "-15.00元", and 2000
        // reads "+20.00元".
        assertEquals(String.format(Locale.US, "%+.2f元", first.get("amount").getAsLong() / 100.0), amount.getText().toString());

        int all = server.wallet(RICH_MID).getAsJsonArray("wallet").size();
        // The second page brings the row count up to every stored record. The next load adds
        // nothing and only shows the no-more-data toast.
        loadMore(list);
        waitFor(() -> rows(list) == all);
        loadMore(list);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, rows(list));
        // Pulling down must bring the list back to its first ten rows.
        refresh(list);
    }

    @Test
    public void pointsExchangeMovesPointsToWalletAndDetailsArePaged() throws Exception {
        login(RICH, "123456");
        MPointsActivity points = open(personalCentre(), R.id.rl_my_points, MPointsActivity.class);
        // The points screen reuses the wallet's view ids for its count and exchange button.
        TextView count = (TextView) points.findViewById(R.id.tv_my_wallet_count);
        JsonObject before = server.wallet(RICH_MID);
        // Points are shown as a plain integer.
        waitFor(() -> count.getText().toString().equals(before.get("points").getAsString()));

        WalletRulesActivity rules = open(points, R.id.tv_my_wallet_rules, WalletRulesActivity.class);
        assertEquals("我的积分规则说明", ((TextView) rules.findViewById(R.id.title)).getText().toString());
        assertEquals(Urls.points_rule, shadowOf((WebView) rules.findViewById(R.id.wv_news_detail)).getLastLoadedUrl());
        assertTrue(fetch(Urls.points_rule).contains("1积分=0.01元"));

        // The exchange converts all points at once. The count drops to 0 and the button stops
        // being clickable.
        points.findViewById(R.id.btn_apply_cash).performClick();
        waitFor(() -> count.getText().toString().equals("0"));
        assertFalse(points.findViewById(R.id.btn_apply_cash).isClickable());
        JsonObject after = server.wallet(RICH_MID);
        assertEquals("0", after.get("points").getAsString());
        // One point adds one cent, for example 250 points add 250 cents (2.50 yuan) to the
        // balance.
        assertEquals(before.get("balance").getAsLong() + before.get("points").getAsLong(), after.get("balance").getAsLong());

        MPointsDetailsActivity details = open(points, R.id.text, MPointsDetailsActivity.class);
        XListView list = (XListView) details.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 10);
        // The newest points record is the exchange just made.
        TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title);
        assertEquals("积分兑换现金", first.getText().toString());
        // The count comes from the state read after the exchange, so it includes the new record.
        int all = after.getAsJsonArray("points_log").size();
        loadMore(list);
        waitFor(() -> rows(list) == all);
        loadMore(list);
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        refresh(list);
    }

    // ---------------------------------------------------------------- steps

    /** the main screen, then its personal-centre tile */
    private static AccountActivity personalCentre() throws Exception {
        // A fresh main screen is built for each navigation, with no other screen behind it.
        MainActivityByRefresh main = Robolectric.buildActivity(MainActivityByRefresh.class).setup().get();
        return open(main, R.id.tv_personal_center, AccountActivity.class);
    }

    /** clicks a view of a screen and builds the screen it starts, from the intent it built */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        // Clearing first makes next see only the activity started by this click, not one left from
        // an earlier step.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        return next(from, cls);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Some clicks start the next screen only after a server answer, so the wait covers that
        // delay.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity itself. It is built from the captured intent so
        // that its extras arrive as in the app.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** clicks the list's footer ("load more"); the screens wait half a second before asking */
    private static void loadMore(XListView list) {
        list.getFooterView().performClick();
        // Idling 600 ms leaves 100 ms of margin over the screens' half-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** pulls the list down: it is emptied and laid out before page one is in again */
    private static void refresh(XListView list) throws Exception {
        pullDown(list);
        // Tasks run one at a time until the list is empty, capped at 100 so that a list that never
        // empties cannot loop forever.
        for (int i = 0; i < 100 && rows(list) > 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Moving the bottom edge by one pixel changes the bounds, so the list lays itself out
        // again before page one is awaited.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        waitFor(() -> rows(list) == 10);
    }

    private static String yuan(long cents) {
        // Locale.US keeps the decimal point, so 1500 cents gives "15.00".
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream, and the page is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
