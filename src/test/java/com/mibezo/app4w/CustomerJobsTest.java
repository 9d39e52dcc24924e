/*
 * Runs the customer, fan, group message, chat, blacklist and report flows through the real
 * screens, logged in against the backend replacement. It checks both what the screens show and
 * what the backend recorded. Read-only tests use seeded waiters. Tests that change state register
 * a fresh waiter with its own mobile and link it to one customer through server.addOrder. The
 * private steps chain together: main screen to customer screen, a pager tab's list, the first
 * row's chat, and its settings. Incoming chat messages are injected with receive().
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.mibezo.app4w.activity.BlackListActivity;
import com.mibezo.app4w.activity.CustomerActivity;
import com.mibezo.app4w.activity.CustomerBrowseActivity;
import com.mibezo.app4w.activity.CustomerNewActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.SendGroupMsgActivity;
import com.mibezo.app4w.activity.SystemSettingActivity;
import com.mibezo.app4w.dialog.GroupMsgDialog;
import com.mibezo.app4w.dialog.GroupNotSendDialog;
import com.mibezo.app4w.im.ChatActivity;
import com.mibezo.app4w.im.ChatHistoryActivity;
import com.mibezo.app4w.im.ChatSettingActivity;
import com.mibezo.app4w.im.NotifyAllChatActivity;
import com.mibezo.app4w.util.JcUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 14: customers, fans, group messages, chat and blacklist, run from the main screen as the waiter does. */
public class CustomerJobsTest extends AppTestBase {
    /**
     * Holds the controllers of every customer screen this test built. JUnit creates a new instance
     * per test, so the list starts empty each time.
     */
    private final List<ActivityController<CustomerActivity>> customerScreens = new ArrayList<>();

    /** leaving the customer screen clears its lists, as the waiter's back key does */
    @After
    public void leaveCustomerScreens() {
        for (ActivityController<CustomerActivity> c : customerScreens) {
            // Taking each screen through pause, stop and destroy runs its onDestroy, which is
            // where the app clears its static lists.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void customersAndFansWithTheirCounts() throws Exception {
        login("13800000001", "123456");
        CustomerActivity customers = customers(main());
        // The customer count sits in the view with id time and the fan count in the view with id
        // count.
        TextView count = (TextView) customers.findViewById(R.id.time);
        TextView fans = (TextView) customers.findViewById(R.id.count);
        // Only the fan label is waited for; the customer count is asserted right after, so it must
        // have arrived by then.
        waitFor(() -> "粉丝1".equals(fans.getText().toString()));
        assertEquals("客户3", count.getText().toString());
        ListView latest = customerList(customers, 0);
        waitFor(() -> rows(latest) == 3);
        assertEquals("张先生", text(row(latest, 0), R.id.name));
        assertEquals("王女士", text(row(latest, 1), R.id.name));
        assertEquals("李先生", text(row(latest, 2), R.id.name));
        // Tab 1 ranks by booking count; its first row shows a count of 2.
        ListView most = customerList(customers, 1);
        waitFor(() -> rows(most) == 3);
        assertEquals("张先生", text(row(most, 0), R.id.name));
        assertEquals("2", text(row(most, 0), R.id.count));

        // The fan area opens a separate screen, which loads its own list and repeats the fan count
        // label.
        customers.findViewById(R.id.count_lin).performClick();
        CustomerNewActivity fansScreen = open(customers, CustomerNewActivity.class);
        ListView list = (ListView) fansScreen.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1 && "粉丝1".equals(text(fansScreen.getWindow().getDecorView(), R.id.count)));
        assertEquals("王女士", text(row(list, 0), R.id.name));
    }

    @Test
    public void aCustomersRecentBookings() throws Exception {
        login("13800000001", "123456");
        ListView list = customerList(customers(main()), 0);
        waitFor(() -> rows(list) == 3);
        // The recent bookings dialog fills content with one TextView per booking once the answer
        // arrives, so the test waits for two children.
        row(list, 0).findViewById(R.id.to_lately_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.content);
        waitFor(() -> content.getChildCount() == 2);
        // The expected text is built with the app's own JcUtil.convertDate, so it matches whatever
        // format and zone that method uses.
        assertEquals(JcUtil.convertDate("1893456000", "yyyy-MM-dd HH:mm"), ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(JcUtil.convertDate("1690000000", "yyyy-MM-dd HH:mm"), ((TextView) content.getChildAt(1)).getText().toString());
    }

    @Test
    public void customerDetailsByCustomerId() throws Exception {
        login("13800000001", "123456");
        // Opens the details screen directly with a CustomerId extra instead of going through a
        // list row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerBrowseActivity.class);
        intent.putExtra("CustomerId", "20301");
        CustomerBrowseActivity browse = Robolectric.buildActivity(CustomerBrowseActivity.class, intent).setup().get();
        TextView name = (TextView) browse.findViewById(R.id.name);
        // A non-empty name marks the details answer as arrived; the counts are read from the same
        // answer.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("赵女士", name.getText().toString());
        assertEquals("2", text(browse.getWindow().getDecorView(), R.id.order_times));
        assertEquals("1", text(browse.getWindow().getDecorView(), R.id.break_order_time));
    }

    @Test
    public void aCustomerIsFollowedAndUnfollowed() throws Exception {
        String mid = freshWaiter("13914000001");
        // The order links customer 20001 to the fresh waiter, so the customer list has a row for
        // chatFromCustomerRow to open.
        server.addOrder(mid, "20001");
        ChatSettingActivity settings = settings(chatFromCustomerRow(customers(main())));
        ImageView attention = (ImageView) settings.findViewById(R.id.attention);
        waitFor(() -> attention.getVisibility() == View.VISIBLE && attention.getDrawable() != null);
        // The follow state is read from the resource the drawable came from: off means not
        // followed, on means followed.
        assertEquals(R.drawable.off, shadowOf(attention.getDrawable()).getCreatedFromResId());
        attention.performClick();
        waitFor(() -> shadowOf(attention.getDrawable()).getCreatedFromResId() == R.drawable.on);
        assertTrue(server.whitelist(mid).contains("20001"));

        // A second screen built from the same intent shows the follow state loaded anew from the
        // backend, not kept by the first screen.
        ChatSettingActivity reopened = Robolectric.buildActivity(ChatSettingActivity.class, settings.getIntent()).setup().get();
        ImageView again = (ImageView) reopened.findViewById(R.id.attention);
        waitFor(() -> again.getVisibility() == View.VISIBLE && again.getDrawable() != null);
        assertEquals(R.drawable.on, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.off);
        assertFalse(server.whitelist(mid).contains("20001"));
    }

    @Test
    public void aGroupMessageIsSentOnceAWeek() throws Exception {
        String mid = freshWaiter("13914000002");
        server.addOrder(mid, "20002");
        CustomerActivity customers = customers(main());
        SendGroupMsgActivity send = groupMessage(customers);
        // The first send of the week shows the rules dialog; its acknowledge button dismisses it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupMsgDialog);
        Dialog rules = ShadowDialog.getLatestDialog();
        rules.findViewById(R.id.group_msg_know).performClick();
        waitFor(() -> !rules.isShowing());
        ((EditText) send.findViewById(R.id.group_edite_text)).setText("本周六到店八折");
        send.findViewById(R.id.group_ok).performClick();
        waitFor(() -> send.isFinishing());
        // The backend stores the text and the one linked customer id in its "to" array.
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = server.groupMessages(mid);
        assertEquals(1, sent.size());
        assertEquals("本周六到店八折", sent.get(0).get("message").getAsString());
        assertEquals("20002", sent.get(0).getAsJsonArray("to").get(0).getAsString());

        // A second send from the same customer screen gets the not-sendable dialog instead. Its
        // button finishes the screen synchronously, and no second message is stored.
        SendGroupMsgActivity second = groupMessage(customers);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupNotSendDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.group_commit).performClick();
        assertTrue(second.isFinishing());
        assertEquals(1, server.groupMessages(mid).size());
    }

    @Test
    public void anEmptyGroupMessageIsNotSent() throws Exception {
        login("13800000002", "123456");
        SendGroupMsgActivity send = groupMessage(customers(main()));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupMsgDialog);
        // This time the rules dialog is closed with its other button.
        ShadowDialog.getLatestDialog().findViewById(R.id.group_msg_not).performClick();
        ((EditText) send.findViewById(R.id.group_edite_text)).setText("   ");
        // Text made only of spaces is rejected with a toast before any request, so the screen
        // stays open.
        send.findViewById(R.id.group_ok).performClick();
        assertEquals("请输入发送内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(server.groupMessages("10002").isEmpty());
    }

    @Test
    public void aGroupMessageNeedsItsWeeklyState() throws Exception {
        SendGroupMsgActivity send = Robolectric.buildActivity(SendGroupMsgActivity.class).setup().get();   // no token: no state
        ((EditText) send.findViewById(R.id.group_edite_text)).setText("本周六到店八折");
        send.findViewById(R.id.group_ok).performClick();
        // No waitFor is used, so the failure toast must appear synchronously on the click.
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void chatHistoryFollowsArrivingMessages() throws Exception {
        login("13800000001", "123456");
        // The message arrives before the main screen is built, so the history must pick up
        // conversations that already exist.
        receive("c20001", "请问明天有空吗？");
        MainActivityByRefresh main = main();
        main.findViewById(R.id.tv_ChatHistoryActivity).performClick();
        ChatHistoryActivity history = open(main, ChatHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.list);
        // The row's name is the customer profile's name, not the conversation id; the unread count
        // is 1.
        waitFor(() -> rows(list) == 1 && "张先生".equals(text(row(list, 0), R.id.name)));
        assertEquals("请问明天有空吗？", text(row(list, 0), R.id.message));
        assertEquals("1", text(row(list, 0), R.id.unread_msg_number));
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_new_msg_form_service_dot).getVisibility());

        receive("c20002", "我想改到下午");
        // A message arriving while the screen is open moves its conversation to row 0. The main
        // screen's total unread count becomes 2 and its new-message mark shows.
        waitFor(() -> rows(list) == 2 && "王女士".equals(text(row(list, 0), R.id.name)));
        assertEquals("我想改到下午", text(row(list, 0), R.id.message));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.msg_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_new).getVisibility());

        // Position 1 is now the older conversation c20001; opening its chat resets its unread
        // count to 0.
        shadowOf(list).performItemClick(1);
        ChatActivity chat = open(history, ChatActivity.class);
        assertEquals("张先生", text(chat.getWindow().getDecorView(), R.id.name));
        assertEquals(0, EMChatManager.getInstance().getConversation("c20001").getUnreadMsgCount());

        history.findViewById(R.id.count_lin).performClick();
        // Switching to the notices view swaps in a different ListView instance, so the test waits
        // for the reference to change.
        waitFor(() -> history.findViewById(R.id.list) != list);
        ListView notices = (ListView) history.findViewById(R.id.list);
        assertEquals(2, rows(notices));
        // Notice row 0 is the newest conversation, c20002; its screen lists that conversation's
        // message and marks it read.
        shadowOf(notices).performItemClick(0);
        NotifyAllChatActivity notice = open(history, NotifyAllChatActivity.class);
        ListView messages = (ListView) notice.findViewById(R.id.list);
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(messages.getAdapter().getItem(0).toString().endsWith("我想改到下午"));
        assertEquals(0, EMChatManager.getInstance().getConversation("c20002").getUnreadMsgCount());

        receive("c20003", "几点到店？");
        // A third conversation arriving while the notices list is open grows it to three rows.
        waitFor(() -> rows(notices) == 3);
    }

    @Test
    public void chatWithACustomerAndAcceptTheOrderInIt() throws Exception {
        String mid = freshWaiter("13914000003");
        String order = server.addOrder(mid, "20001");
        receive("c20001", "你好");
        ChatActivity chat = chatFromCustomerRow(customers(main()));
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        EMConversation conversation = EMChatManager.getInstance().getConversation("c20001");
        // Opening the chat marks the message that arrived beforehand as read.
        assertEquals(0, conversation.getUnreadMsgCount());

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("你好，随时欢迎");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("你好，随时欢迎", conversation.getLastMessage().getBody().getMessage());
        assertEquals("c20001", conversation.getLastMessage().getTo());
        // A successful send clears the input and adds the outgoing message to both the
        // conversation and the list.
        assertEquals("", input.getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        // A received message with an orderId attribute is shown as a booking row with accept and
        // reject buttons (handle_lin).
        EMMessage booking = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        booking.setFrom("c20001");
        booking.addBody(new TextMessageBody("预约了足底按摩"));
        booking.setAttribute("orderId", order);
        booking.setAttribute("mtime", 1893456000);
        booking.setAttribute("cmd", "1");
        booking.setAttribute("state", 1);
        EMChatManager.getInstance().receiveMessage(booking);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(0, conversation.getUnreadMsgCount());
        View row = row(list, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.handle_lin).getVisibility());
        row.findViewById(R.id.accept_tv_button).performClick();
        // Accepting sets the order's state at the backend to accepted. The row is then fetched
        // again through row(), whose fresh layout rebinds it, until handle_lin is GONE.
        waitFor(() -> "accepted".equals(server.order(order).get("state").getAsString()));
        waitFor(() -> row(list, 2).findViewById(R.id.handle_lin).getVisibility() == View.GONE);
    }

    @Test
    public void anEmptyChatMessageIsNotSent() throws Exception {
        String mid = freshWaiter("13914000004");
        server.addOrder(mid, "20002");
        ChatActivity chat = chatFromCustomerRow(customers(main()));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("  ");
        chat.findViewById(R.id.btn_send).performClick();
        // A message made only of spaces never reaches the conversation.
        assertEquals(0, EMChatManager.getInstance().getConversation("c20002").getAllMessages().size());
    }

    @Test
    public void aCustomerIsBlockedReportedAndRemovedFromTheBlacklist() throws Exception {
        String mid = freshWaiter("13914000005");
        server.addOrder(mid, "20003");
        MainActivityByRefresh main = main();
        ChatSettingActivity settings = settings(chatFromCustomerRow(customers(main)));
        TextView name = (TextView) settings.findViewById(R.id.tv_name);
        ImageView block = (ImageView) settings.findViewById(R.id.blacklist);
        waitFor(() -> name.getText().length() > 0 && block.getVisibility() == View.VISIBLE && block.getDrawable() != null);
        assertEquals("李先生", name.getText().toString());
        assertEquals("屏蔽他", text(settings.getWindow().getDecorView(), R.id.blacklist_text));

        block.performClick();
        // Blocking starts the app's own confirm activity for a result. Robolectric does not
        // connect separately built activities, so the test builds it from the captured intent,
        // clicks ok, and hands its result back with receiveResult.
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        com.mibezo.app4w.im.AlertDialog confirm = Robolectric.buildActivity(com.mibezo.app4w.im.AlertDialog.class, ask).setup().get();
        assertEquals("一经拉黑，该名客户就不能咨询和预约您。确定要拉黑吗？", text(confirm.getWindow().getDecorView(), R.id.alert_message));
        confirm.findViewById(R.id.ok).performClick();
        shadowOf(settings).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitFor(() -> shadowOf(block.getDrawable()).getCreatedFromResId() == R.drawable.on);
        assertTrue(server.blacklist(mid).contains("20003"));

        settings.findViewById(R.id.report).performClick();
        // Report opens a reason list; choosing a reason sends the report, and the answer appears
        // as a list AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        waitFor(() -> reportAnswer() != null);
        assertEquals("感谢你帮助我们维护健康的氛围", shadowOf(reportAnswer()).getItems()[0].toString());
        assertTrue(server.reported(mid, "20003"));

        // The blacklist is reached from the main screen's settings, then system settings.
        main.findViewById(R.id.tv_setting).performClick();
        SystemSettingActivity system = open(main, SystemSettingActivity.class);
        system.findViewById(R.id.blacklist_rl).performClick();
        BlackListActivity blacklist = open(system, BlackListActivity.class);
        ListView list = (ListView) blacklist.findViewById(R.id.lv_balck_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("李先生", text(row(list, 0), R.id.tv_name));
        row(list, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> rows(list) == 0);
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        assertTrue(server.blacklist(mid).isEmpty());
        // Removing the last entry empties the list, shows a toast and reveals the empty-state
        // text.
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.tv_nothing).getVisibility());
    }

    @Test
    public void aCustomerIsReportedOnlyOnce() throws Exception {
        String mid = freshWaiter("13914000006");
        server.addOrder(mid, "20002");
        ChatSettingActivity settings = settings(chatFromCustomerRow(customers(main())));
        waitFor(() -> ((TextView) settings.findViewById(R.id.tv_name)).getText().length() > 0);
        settings.findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        waitFor(() -> reportAnswer() != null);
        AlertDialog first = reportAnswer();
        settings.findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        // reportAnswer returns the last dialog shown, so waiting for a different instance means
        // the second answer has arrived.
        waitFor(() -> reportAnswer() != first);
        assertEquals("您已经举报过了，我们会尽快处理", shadowOf(reportAnswer()).getItems()[0].toString());
    }

    // ------------------------------------------------------------------ steps

    /** main → 客户 */
    private CustomerActivity customers(MainActivityByRefresh main) {
        main.findViewById(R.id.tv_CustomerActivity).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume. The controller is kept so @After can destroy the
        // screen.
        ActivityController<CustomerActivity> c = Robolectric.buildActivity(CustomerActivity.class, next).setup();
        customerScreens.add(c);
        return c.get();
    }

    /** the customer list of a pager tab (0 最近预约, 1 预约次数) */
    private static ListView customerList(CustomerActivity customers, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // tab's fragment is looked up by that tag.
        Fragment f = customers.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /** the first customer row's 聊天 */
    private static ChatActivity chatFromCustomerRow(CustomerActivity customers) throws Exception {
        ListView list = customerList(customers, 0);
        // Waits for at least one row, since the list is filled by an HTTP answer.
        waitFor(() -> rows(list) > 0);
        row(list, 0).findViewById(R.id.chat).performClick();
        return open(customers, ChatActivity.class);
    }

    private static ChatSettingActivity settings(ChatActivity chat) {
        chat.findViewById(R.id.iv_chat_setting).performClick();
        return open(chat, ChatSettingActivity.class);
    }

    private static SendGroupMsgActivity groupMessage(CustomerActivity customers) throws Exception {
        View send = customers.findViewById(R.id.tv_send_group);
        // The count label holds a two-character prefix until the count is appended; for example,
        // "客户3" has three characters. So a length over 2 means the customer count has loaded
        // before the send button is checked.
        waitFor(() -> ((TextView) customers.findViewById(R.id.time)).getText().length() > 2);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        return open(customers, SendGroupMsgActivity.class);
    }

    /** the last answer dialog shown (progress dialogs left out) */
    private static AlertDialog reportAnswer() {
        // Walks every shown dialog in order and keeps the last AlertDialog. ProgressDialog extends
        // AlertDialog, so it is excluded. Returns null if no such dialog was shown.
        AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                last = (AlertDialog) d;
            }
        }
        return last;
    }

    /** a text message from a customer arrives through the chat service */
    private static void receive(String from, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        // The message is handed to the chat manager as if the service had delivered it. It lands
        // in the conversation named by the sender id, and the tests show open screens picking it
        // up.
        EMChatManager.getInstance().receiveMessage(m);
    }
}
