/*
 * Robolectric tests that walk the account screens end to end. Each step fills fields with type,
 * clicks a view, and builds the next activity from the intent the previous one started, using
 * next, which also checks the target class. Expected values come from the `server` object of
 * AppTestBase, such as SMS codes and tokens. Results are checked in the global cache, the chat
 * manager's current user and shown toasts or dialogs. Steps that wait on a backend reply use
 * waitFor with a visible outcome: an activity finishing, a toast text, a filled field or a dialog.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.mibezo.app4w.activity.AgreementActivity;
import com.mibezo.app4w.activity.LoginActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.NewOrderActivity;
import com.mibezo.app4w.activity.RegisterActivity;
import com.mibezo.app4w.activity.SystemSettingActivity;
import com.mibezo.app4w.dialog.CompleteInfoPromptDialog;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Issue 9: register, log in, reset password, log out, log in again after 401. */
public class AccountJobsTest extends AppTestBase {

    /** The main screen without a login opens LoginActivity; returns it built from that intent. */
    private static LoginActivity loginFromMain() {
        // Without a stored login, setting up the main screen is expected to start LoginActivity,
        // and next asserts that.
        MainActivityByRefresh main = Robolectric.buildActivity(MainActivityByRefresh.class).setup().get();
        // LoginActivity is built from the captured intent, so it gets whatever extras main put on
        // it.
        return Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
    }

    private static Intent next(Activity from, Class<?> cls) {
        // Takes the next queued started intent from the shadow, so each start can be read only
        // once.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong target fail with both names shown.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The id must belong to an EditText on that activity, or the cast throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From LoginActivity's link (注册 or 忘记密码) to RegisterActivity, with the SMS code the backend sent filled in. */
    private static RegisterActivity registerScreen(LoginActivity login, int link, String mobile) throws Exception {
        // link is either regist_button or forget. Both are expected to open RegisterActivity.
        login.findViewById(link).performClick();
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class))
                .setup().get();
        type(reg, R.id.account, mobile);
        // Cleared so the wait below reacts only to a toast from this send request.
        ShadowToast.reset();
        reg.findViewById(R.id.send).performClick();
        // The wait ends on either outcome: a filled code on success, or a toast such as a refusal.
        // Each caller asserts which one it expected.
        waitFor(() -> !text(reg, R.id.code).isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        return reg;
    }

    /** a text message as the phone hands it to receivers: one GSM deliver PDU with a UCS-2 body */
    private static Intent sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // Writes the sender's digit count, which is the original length and not the padded one.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd-length number is padded with F so the digits pair up.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its two digits swapped. For example, "10086" becomes
            // "10086F" and then the bytes 0x01, 0x80, 0xF6.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // UTF-16BE gives two bytes per character. The single length byte written next only holds
        // up to 255 bytes, so the body must stay within 127 characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The last of these ten bytes is the body length in bytes.
        pdu.write(new byte[]{0, 8, 0x42, 0x10, 0x10, 0x21, 0, 0, 0, (byte) text.length}, 0, 10);
        pdu.write(text, 0, text.length);
        // The broadcast carries an Object[] of PDU byte arrays under "pdus", the form in which SMS
        // receivers get messages.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()});
    }

    private static void clickLogin(LoginActivity login, String mobile, String pwd) {
        type(login, R.id.account, mobile);
        type(login, R.id.pwd, pwd);
        login.findViewById(R.id.ok).performClick();
    }

    /**
     * Matches only the latest toast, and only exactly.
     */
    private static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerLogsInAndOpensMain() throws Exception {
        LoginActivity login = loginFromMain();
        final RegisterActivity reg = registerScreen(login, R.id.regist_button, "13991090001");
        // The code field was filled automatically with the code the server last issued for this
        // number.
        assertEquals(server.lastSmsCode("13991090001"), text(reg, R.id.code));
        reg.sendBroadcast(sms("10086", "您本月话费余额为12.5元"));     // an unrelated message leaves the code as it is
        // Idling the main looper delivers the broadcast to the screen's receiver before the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastSmsCode("13991090001"), text(reg, R.id.code));
        // The code is cleared so the next assert can only pass if the receiver fills it from the
        // message.
        type(reg, R.id.code, "");
        reg.sendBroadcast(sms("106900", "您的验证码是" + server.lastSmsCode("13991090001")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastSmsCode("13991090001"), text(reg, R.id.code));
        reg.findViewById(R.id.serve).performClick();
        // Building the agreement screen only checks that it starts. The test then goes back to
        // reg.
        Robolectric.buildActivity(AgreementActivity.class, next(reg, AgreementActivity.class)).setup();

        type(reg, R.id.pwd, "abc123");
        type(reg, R.id.invitation_code, "7788");
        reg.findViewById(R.id.ok).performClick();
        // Registration finishes reg once the server accepts it.
        waitFor(() -> reg.isFinishing());

        String mid = GlobalCacheUtils.getGlobalToken().mid;
        assertEquals(server.token(mid), GlobalCacheUtils.getGlobalToken().token);
        // The chat login uses "w" followed by the member id.
        assertEquals("w" + mid, EMChatManager.getInstance().getCurrentUser());
        final MainActivityByRefresh main = Robolectric
                .buildActivity(MainActivityByRefresh.class, next(reg, MainActivityByRefresh.class)).setup().get();
        final ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotsLayout);
        // A fresh account ends with the main screen's dots filled in and the complete-info prompt
        // dialog shown.
        waitFor(() -> dots.getChildCount() > 0 && ShadowDialog.getLatestDialog() instanceof CompleteInfoPromptDialog);
        assertEquals(mid, GlobalCacheUtils.getGlobalUser().mid);
    }

    @Test
    public void registerRefusals() throws Exception {
        LoginActivity login = loginFromMain();
        RegisterActivity reg = registerScreen(login, R.id.regist_button, "13800000001");
        // This number is already registered at the server, so the code request is refused by
        // toast.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        reg = registerScreen(login, R.id.regist_button, "13991090002");
        // The checks below run in order: mobile, password (a leading space is rejected), SMS code,
        // invitation code. Each refusal appears right after the click, so no wait is needed.
        type(reg, R.id.account, "");
        reg.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确手机号！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.account, "13991090002");
        type(reg, R.id.pwd, " abc123");
        reg.findViewById(R.id.ok).performClick();
        assertEquals("您输入的密码格式不正确！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd, "abc123");
        type(reg, R.id.code, "");
        reg.findViewById(R.id.ok).performClick();
        assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
        // Picks a code that differs from the server's: "111111" if the last code is "000000",
        // otherwise "000000".
        type(reg, R.id.code, "000000".equals(server.lastSmsCode("13991090002")) ? "111111" : "000000");
        reg.findViewById(R.id.ok).performClick();
        assertEquals("请输入激活码！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.invitation_code, "7788");
        reg.findViewById(R.id.ok).performClick();
        // Only this click reaches the server, which rejects the code, and reg stays open.
        waitToast("验证码错误或已过期");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void loginStoresTokenAndPrefillsNextTime() throws Exception {
        // The account comes from newWaiter, and only a correct mobile and password should log in.
        newWaiter("13991090003", "pass01");
        final LoginActivity login = loginFromMain();
        clickLogin(login, "13991090003", "pass01");
        waitFor(() -> login.isFinishing());

        String mid = GlobalCacheUtils.getGlobalToken().mid;
        assertEquals(server.token(mid), GlobalCacheUtils.getGlobalToken().token);
        assertEquals(mid, GlobalCacheUtils.getGlobalUser().mid);
        assertEquals("w" + mid, EMChatManager.getInstance().getCurrentUser());
        // A LoginActivity started with no intent shows the saved mobile and password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13991090003", text(again, R.id.account));
        assertEquals("pass01", text(again, R.id.pwd));
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = loginFromMain();
        // The refusals below are checked by the client in this order, each answered by an
        // immediate toast.
        clickLogin(login, "", "123456");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        clickLogin(login, "13800000001", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        clickLogin(login, "13800000001", "密码密码密码");
        assertEquals("不能输入中文字符！", ShadowToast.getTextOfLatestToast());
        clickLogin(login, "13800000001", " 12345");
        assertEquals("您输入的密码格式不正确！", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password goes to the server, so the test waits for its toast.
        clickLogin(login, "13800000001", "654321");
        waitToast("手机号或密码错误");
        // A failed login must leave no token cached.
        assertNull(GlobalCacheUtils.getGlobalToken());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        newWaiter("13991090004", "old001");
        LoginActivity login = loginFromMain();
        // The forget link opens the same RegisterActivity, used here to reset the password.
        final RegisterActivity reg = registerScreen(login, R.id.forget, "13991090004");
        assertEquals(server.lastSmsCode("13991090004"), text(reg, R.id.code));
        // No invitation code is typed, so the reset path must not require one.
        type(reg, R.id.pwd, "new001");
        reg.findViewById(R.id.ok).performClick();
        waitFor(() -> reg.isFinishing());
        assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
        // A successful reset closes the login screen too and starts the main screen.
        assertTrue(login.isFinishing());
        MainActivityByRefresh main = Robolectric
                .buildActivity(MainActivityByRefresh.class, next(reg, MainActivityByRefresh.class)).setup().get();

        // The main screen starting LoginActivity again shows that a reset does not log the user
        // in.
        final LoginActivity relogin = Robolectric
                .buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        // After the reset, the old password is refused and the new one works.
        clickLogin(relogin, "13991090004", "old001");
        waitToast("手机号或密码错误");
        clickLogin(relogin, "13991090004", "new001");
        waitFor(() -> relogin.isFinishing());
        assertEquals(server.token(GlobalCacheUtils.getGlobalToken().mid), GlobalCacheUtils.getGlobalToken().token);

        // A reset for an unregistered number is refused when the code is requested.
        registerScreen(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.forget, "13991090099");
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDeletesTokenAndReturnsToLogin() throws Exception {
        newWaiter("13991090005", "pass05");
        login("13991090005", "pass05");
        String mid = GlobalCacheUtils.getGlobalToken().mid;
        ActivityController<MainActivityByRefresh> mc = Robolectric.buildActivity(MainActivityByRefresh.class).setup();
        MainActivityByRefresh main = mc.get();
        main.findViewById(R.id.tv_setting).performClick();
        final SystemSettingActivity setting = Robolectric
                .buildActivity(SystemSettingActivity.class, next(main, SystemSettingActivity.class)).setup().get();
        setting.findViewById(R.id.logout).performClick();
        // Logout waits for confirmation in a dialog. The positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> setting.isFinishing());

        // Logout removes the token on the server, the cached token and the chat session.
        assertNull(server.token(mid));
        assertNull(GlobalCacheUtils.getGlobalToken());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        // Pausing and resuming main makes it notice the missing login and start LoginActivity.
        mc.pause().resume();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        assertEquals("13991090005", text(login, R.id.account));
        // After logout the mobile is prefilled but the password is cleared.
        assertEquals("", text(login, R.id.pwd));
    }

    @Test
    public void sessionEndedElsewhereAsksToLogInAgain() throws Exception {
        newWaiter("13991090006", "pass06");
        login("13991090006", "pass06");
        String mid = GlobalCacheUtils.getGlobalToken().mid;
        ActivityController<MainActivityByRefresh> mc = Robolectric.buildActivity(MainActivityByRefresh.class).setup();
        MainActivityByRefresh main = mc.get();
        // The token is replaced only after main has shown its prompt dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CompleteInfoPromptDialog);
        // The server now holds a new token, so the one the app cached is stale.
        postLoginElsewhere("13991090006", "pass06");

        // The order screen's request with the stale token makes the app show the log-in-again
        // dialog.
        main.findViewById(R.id.tv_NewOrderActivity).performClick();
        NewOrderActivity orders = Robolectric
                .buildActivity(NewOrderActivity.class, next(main, NewOrderActivity.class)).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read as the dialog's first item, not as its message text.
        assertEquals("您的账户可能在其它设备上登录，请重新登录!", shadowOf(dialog).getItems()[0]);
        // The negative button leads to LoginActivity, started from the order screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        final LoginActivity login = Robolectric
                .buildActivity(LoginActivity.class, next(orders, LoginActivity.class)).setup().get();
        // The password field is empty after a forced re-login.
        assertEquals("", text(login, R.id.pwd));
        clickLogin(login, "13991090006", "pass06");
        waitFor(() -> login.isFinishing());
        // Logging in again starts the main screen, which is delivered to the existing main
        // activity as a new intent.
        mc.newIntent(next(orders, MainActivityByRefresh.class));
        // The cached token now matches the server's current token for this member.
        assertEquals(server.token(mid), GlobalCacheUtils.getGlobalToken().token);
        assertNotNull(GlobalCacheUtils.getGlobalUser());
    }

    /** The same waiter logs in on another phone: the backend replaces the token. */
    private static void postLoginElsewhere(String mobile, String pwd) throws Exception {
        // setDoOutput makes this a POST. The form body is sent straight to the server, outside the
        // app.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/waiters/token/mobile").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The values are not URL-encoded, so they must contain no characters that need
            // escaping.
            out.write(("mobile=" + mobile + "&password=" + pwd).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The response body is not read. The stream is only closed to end the exchange.
        c.getInputStream().close();
    }
}
