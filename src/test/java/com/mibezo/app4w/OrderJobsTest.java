/*
 * Walks the waiter's order and comment flows from the main screen, through the order list and
 * details, to the comment screens, against the test server from AppTestBase. Tests seed a waiter
 * and orders, then open screens through the helpers at the end. orders() taps the main screen's
 * order tile; details() clicks a row and opens its details. They wait for rows, texts or toasts,
 * then check server state directly: order state, reject reason, deletion flag and reports.
 * Messages sent to customers are read back from the chat manager's conversations. Two tests build
 * CommentListAdapter or CommentFragment without the app screens to check row reuse and tab
 * refresh.
 */
package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mibezo.app4w.activity.AccountActivity;
import com.mibezo.app4w.activity.AppealEditActivity;
import com.mibezo.app4w.activity.CommentActivity;
import com.mibezo.app4w.activity.CommentViewActivity;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.activity.NewOrderActivity;
import com.mibezo.app4w.activity.OrderDetailsActivity;
import com.mibezo.app4w.adapter.CommentListAdapter;
import com.mibezo.app4w.fragment.CommentFragment;
import com.mibezo.app4w.model.Avatar;
import com.mibezo.app4w.model.Comment;
import com.lidroid.xutils.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Issue 13: orders and comments, run from the main screen as the waiter does. */
public class OrderJobsTest extends AppTestBase {

    @Test
    public void newAndHistoryOrdersAreListed() throws Exception {
        login("13800000001", "123456");
        // The shared seeded waiter has one pending order on the new-orders tab.
        NewOrderActivity orders = orders(main());
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        assertEquals("张先生", text(row(list, 0), R.id.name));
        assertEquals("待处理", text(row(list, 0), R.id.appraise_state));

        // The history tab lists three handled orders in server order: awaiting arrival, rejected
        // and rated.
        orders.findViewById(R.id.order_success).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("待到店", text(row(list, 0), R.id.appraise_state));
        assertEquals("已拒绝", text(row(list, 1), R.id.appraise_state));
        assertEquals("已评价", text(row(list, 2), R.id.appraise_state));
    }

    @Test
    public void ordersArePagedAndPullRefreshed() throws Exception {
        String mid = freshWaiter("13913000002");
        // Eleven orders span two pages of ten. The first load shows 10 rows and loading more adds
        // the eleventh.
        for (int i = 0; i < 11; i++) {
            server.addOrder(mid, "20002");
        }
        NewOrderActivity orders = orders(main());
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 10);
        loadMore(list);
        waitFor(() -> rows(list) == 11);
        // A twelfth order, then a pull-down refresh. The refresh restarts at page one, so the list
        // drops back to 10 rows with the newest order's customer on top.
        server.addOrder(mid, "20003");
        pullDown(list);
        waitFor(() -> rows(list) == 10 && "李先生".equals(text(row(list, 0), R.id.name)));
    }

    @Test
    public void orderDetailsShowCustomerAndCallThePhone() throws Exception {
        login("13800000001", "123456");
        OrderDetailsActivity details = details(orders(main()), 0);
        TextView phone = (TextView) details.findViewById(R.id.contact_phone);
        TextView name = (TextView) details.findViewById(R.id.name);
        // Waits for both phone and name because the details fill in after their request. A pending
        // order shows the accept/reject bar.
        waitFor(() -> phone.getText().length() > 0 && name.getText().length() > 0);
        assertEquals("张先生", name.getText().toString());
        assertEquals("足底按摩", text(details.getWindow().getDecorView(), R.id.service_type));
        assertEquals("悦足堂", text(details.getWindow().getDecorView(), R.id.store_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_is_accept_or_reject).getVisibility());

        // Tapping the phone asks for confirmation with the number as the message. Confirming and
        // idling the main looper lets the ACTION_CALL intent to a tel: URI of that number be
        // started.
        phone.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13900000001", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void acceptingAnOrderTellsTheCustomer() throws Exception {
        String mid = freshWaiter("13913000003");
        String id = server.addOrder(mid, "20001");
        NewOrderActivity orders = orders(main());
        OrderDetailsActivity details = details(orders, 0);
        TextView name = (TextView) details.findViewById(R.id.contact_name);
        waitFor(() -> name.getText().length() > 0);
        // Accepting closes the details screen and shows the success toast.
        details.findViewById(R.id.button_accept).performClick();
        waitFor(() -> details.isFinishing());

        assertEquals("订单接受成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("accepted", server.order(id).get("state").getAsString());
        // The accept also sends a chat message into the customer's conversation, carrying the
        // order id and state 2 as attributes.
        EMMessage sent = EMChatManager.getInstance().getConversation("c20001").getLastMessage();
        assertEquals("接受了预约申请", sent.getBody().getMessage());
        assertEquals(id, sent.getStringAttribute("orderId"));
        assertEquals(2, sent.getIntAttribute("state"));
        // Back on the list, the accepted order has left the new tab, so no rows remain and the
        // empty-text view is visible.
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.null_text).getVisibility());
    }

    @Test
    public void rejectingAnOrderAsksTheReason() throws Exception {
        String mid = freshWaiter("13913000004");
        String id = server.addOrder(mid, "20002");
        OrderDetailsActivity details = details(orders(main()), 0);
        TextView name = (TextView) details.findViewById(R.id.contact_name);
        waitFor(() -> name.getText().length() > 0);
        // Reject opens a reason dialog. The no-time choice must set state cancel and store reason
        // have_no_time on the server.
        details.findViewById(R.id.button_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_time).performClick();
        waitFor(() -> details.isFinishing());

        assertEquals("订单处理成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", server.order(id).get("state").getAsString());
        assertEquals("have_no_time", server.order(id).get("reject_reason").getAsString());
        EMMessage sent = EMChatManager.getInstance().getConversation("c20002").getLastMessage();
        assertEquals("拒绝了预约申请", sent.getBody().getMessage());
    }

    @Test
    public void anOrderHandledMeanwhileIsRefused() throws Exception {
        String mid = freshWaiter("13913000005");
        String id = server.addOrder(mid, "20003");
        NewOrderActivity orders = orders(main());
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // Position 1 is the only order when the list has one header view; details() gets the same
        // result by adding getHeaderViewsCount.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // Two details screens built from one intent show the same pending order. The first accepts
        // it, so the second's accept must be refused with a toast, its screen stays open, and the
        // order remains accepted.
        OrderDetailsActivity first = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        OrderDetailsActivity second = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) second.findViewById(R.id.contact_name);
        waitFor(() -> name.getText().length() > 0);
        first.findViewById(R.id.button_accept).performClick();
        waitFor(() -> first.isFinishing());

        second.findViewById(R.id.button_accept).performClick();
        waitFor(() -> "该订单已处理，不能再接单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals("accepted", server.order(id).get("state").getAsString());
    }

    @Test
    public void arrivalOfAnAcceptedOrderIsConfirmed() throws Exception {
        String mid = freshWaiter("13913000006");
        String id = server.addOrder(mid, "20001");
        OrderDetailsActivity details = details(orders(main()), 0);
        waitFor(() -> ((TextView) details.findViewById(R.id.contact_name)).getText().length() > 0);
        // Accepts first so the order reaches the history tab.
        details.findViewById(R.id.button_accept).performClick();
        waitFor(() -> details.isFinishing());

        // A new main screen and order list, since the earlier details screen has finished.
        NewOrderActivity orders = orders(main());
        orders.findViewById(R.id.order_success).performClick();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        OrderDetailsActivity accepted = details(orders, 0);
        // The confirm-arrival entry appears only for the accepted order. Choosing presence in its
        // dialog records confirmation presence on the server.
        View confirm = accepted.findViewById(R.id.tv_confirm_order);
        waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.but_presence).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("presence", server.order(id).get("confirmation").getAsString());
        waitFor(() -> confirm.getVisibility() == View.GONE);   // the details reload with the arrival confirmed

        // After a refresh the row reads awaiting review. Reopening the details must not offer
        // arrival confirmation again.
        pullDown(list);
        waitFor(() -> "待评价".equals(text(row(list, 0), R.id.appraise_state)));
        OrderDetailsActivity reopened = details(orders, 0);
        waitFor(() -> ((TextView) reopened.findViewById(R.id.contact_name)).getText().length() > 0);
        assertEquals(View.GONE, reopened.findViewById(R.id.tv_confirm_order).getVisibility());
    }

    @Test
    public void aHandledOrderIsDeletedFromTheList() throws Exception {
        String mid = freshWaiter("13913000007");
        String id = server.addOrder(mid, "20002");
        OrderDetailsActivity details = details(orders(main()), 0);
        waitFor(() -> ((TextView) details.findViewById(R.id.contact_name)).getText().length() > 0);
        // Rejected with the off-work reason so the order moves to history, where it may be
        // deleted.
        details.findViewById(R.id.button_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.already_offwork).performClick();
        waitFor(() -> details.isFinishing());

        NewOrderActivity orders = orders(main());
        orders.findViewById(R.id.order_success).performClick();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // A long press asks for confirmation. The server then marks the order deleted as "1" and
        // the row disappears from the list.
        longClick(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.order(id).get("deleted").getAsString());
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void anUnhandledOrderCannotBeDeleted() throws Exception {
        String mid = freshWaiter("13913000008");
        String id = server.addOrder(mid, "20003");
        NewOrderActivity orders = orders(main());
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        // A pending order refuses deletion with a toast, and the server record gets no deleted
        // field at all.
        longClick(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "请先处理该订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.order(id).has("deleted"));
    }

    @Test
    public void ownCommentsFromThePersonalCentre() throws Exception {
        // The seeded waiter has a single comment, reached through the personal centre.
        ListView list = ownComments("13800000001");
        assertEquals("张先生", text(row(list, 0), R.id.name));
        assertEquals("手法专业，很放松", text(row(list, 0), R.id.content));
    }

    @Test
    public void aPeersCommentsFromItsPage() throws Exception {
        login("13800000002", "123456");
        Intent peer = new Intent(RuntimeEnvironment.getApplication(), JsInfoWithRefreshActivity.class);
        peer.putExtra("id", "10001");
        JsInfoWithRefreshActivity page = Robolectric.buildActivity(JsInfoWithRefreshActivity.class, peer).setup().get();
        // The click is retried inside the wait until some activity start is queued, since an early
        // click may start nothing. peek leaves the start queued for open() to consume.
        waitFor(() -> {
            page.findViewById(R.id.comment_layout).performClick();
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        CommentActivity comments = open(page, CommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        assertEquals("手法专业，很放松", text(row(list, 0), R.id.content));
    }

    @Test
    public void anOrdersCommentOpensFromItsDetails() throws Exception {
        login("13800000001", "123456");
        NewOrderActivity orders = orders(main());
        orders.findViewById(R.id.order_success).performClick();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 3);
        // The third history order (index 2) is the rated one, so its details show the view-comment
        // entry.
        OrderDetailsActivity details = details(orders, 2);
        View view = details.findViewById(R.id.tv_comment_view);
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        view.performClick();
        CommentViewActivity comment = open(details, CommentViewActivity.class);
        TextView content = (TextView) comment.findViewById(R.id.comment);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("手法专业，很放松", content.getText().toString());
        assertEquals("张先生", text(comment.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void aCommentWithMorePhotosThanItShowsOpens() throws Exception {
        String mid = freshWaiter("13925100001");
        String order = server.addOrder(mid, "20001");
        // The comment is seeded with 5 as addComment's second argument. The screen is opened
        // straight from the waiter and order ids, and must still load the text and make the pic4
        // view visible.
        server.addComment(order, 5);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentViewActivity.class);
        i.putExtra("waiter_id", "20001");
        i.putExtra("order_id", order);
        CommentViewActivity comment = Robolectric.buildActivity(CommentViewActivity.class, i).setup().get();
        TextView content = (TextView) comment.findViewById(R.id.comment);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("环境很好，照片为证", content.getText().toString());
        assertEquals(View.VISIBLE, comment.findViewById(R.id.pic4).getVisibility());
    }

    @Test
    public void aCommentIsReportedOnce() throws Exception {
        ListView list = ownComments("13800000301");
        // The first report, with the first reason, is stored by the server under the waiter and
        // the comment.
        row(list, 0).findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.reported("10301", "comment:70301"));

        // Reporting the same comment again, even with another reason, is refused with the
        // already-reported toast.
        row(list, 0).findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item2).performClick();
        waitFor(() -> "您已经举报过该评价，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAppealIsWrittenFromTheCommentRow() throws Exception {
        ListView list = ownComments("13800000301");
        // The list's context is the comment screen, which is the activity that starts the appeal
        // screen.
        Activity comments = (Activity) list.getContext();
        row(list, 0).findViewById(R.id.appeal).performClick();
        AppealEditActivity appeal = open(comments, AppealEditActivity.class);
        ((EditText) appeal.findViewById(R.id.edite_msg)).setText("当天下大雨，客人同意推迟");
        // Confirming finishes the appeal screen with RESULT_OK and returns the typed text under
        // "msg".
        appeal.findViewById(R.id.modify_ok).performClick();
        assertTrue(appeal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(appeal).getResultCode());
        assertEquals("当天下大雨，客人同意推迟", shadowOf(appeal).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void aCommentTabListsRefreshesAndStartsAnewForAnotherWaiter() throws Exception {
        login("13800000001", "123456");
        ListView list = goodComments("10001");
        waitFor(() -> rows(list) == 1);
        assertEquals("手法专业，很放松", text(row(list, 0), R.id.content));
        // A pull-down refresh, then two seconds of main-looper time, then a wait until HttpUtils
        // reports nothing pending. The row count must stay 1 rather than doubling.
        pullDown(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> HttpUtils.pending() == 0 && rows(list) == 1);
        // CommentFragment.startGood is static, so one shared page counter serves every
        // good-comments tab.
        assertEquals(1, CommentFragment.startGood);   // the refresh asked for page one again

        // A tab for a different waiter must show exactly that waiter's one comment, with nothing
        // carried over from the first tab.
        ListView other = goodComments("10162");
        waitFor(() -> HttpUtils.pending() == 0 && rows(other) > 0);
        assertEquals(1, rows(other));
        assertEquals("泰式按摩很到位", text(row(other, 0), R.id.content));
    }

    @Test
    public void aReusedCommentRowShowsItsOwnStarsAndAvatar() throws Exception {
        // A five-star comment whose avatar is a local image, and a one-star comment with an empty
        // avatar URL.
        Comment five = comment("5", "file://" + new File("stubs/backend/qrcode.png").getAbsolutePath());
        Comment one = comment("1", "");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        CommentListAdapter adapter = new CommentListAdapter(parent.getContext(), Arrays.asList(five, one), "10001", true);
        // Row 0 is built fresh and its avatar loads. Passing it back as convertView for position 1
        // must return the same view.
        View row = adapter.getView(0, null, parent);
        ImageView avatar = (ImageView) row.findViewById(R.id.pic);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(row, adapter.getView(1, row, parent));
        // stars and shown are parallel arrays. The reused row must show only the first service
        // star lit and the others gray, so nothing from the five-star comment remains.
        int[] stars = {R.id.serve_level1, R.id.serve_level2, R.id.serve_attitude5, R.id.pace_environment2};
        int[] shown = {R.drawable.rating_select, R.drawable.small_star_gray, R.drawable.small_star_gray, R.drawable.small_star_gray};
        for (int i = 0; i < stars.length; i++) {
            assertEquals(shown[i], shadowOf(((ImageView) row.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        }
        // After another second of looper time, no bitmap may land in the reused row, whose comment
        // has an empty avatar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);
    }

    // ------------------------------------------------------------------ helpers

    /** the 好评 tab of a waiter's comments, in a screen of its own */
    private static ListView goodComments(String jid) {
        // A bare FragmentActivity hosts the tab, with the waiter id and the "good" rank as
        // arguments.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentFragment tab = new CommentFragment();
        Bundle args = new Bundle();
        args.putString("jid", jid);
        args.putString("rank", "good");
        tab.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // executePendingTransactions applies the commit at once, so the tab's list view exists
        // when it is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        return (ListView) host.findViewById(R.id.listView);
    }

    private static Comment comment(String stars, String avatar) {
        Comment c = new Comment();
        // The same star count is used for service, attitude and environment.
        c.star_service = c.star_attitude = c.star_environment = stars;
        c.comment_time = "1690010000";
        c.avatar = new Avatar();
        c.avatar.small_image_url = avatar;
        return c;
    }

    /** a seeded waiter's own comment list (one comment), reached from the personal centre */
    private ListView ownComments(String mobile) throws Exception {
        // Logs in with the seeded password, opens the account screen from the personal-centre
        // tile, then retries the my-comment click until a start is queued.
        login(mobile, "123456");
        MainActivityByRefresh main = main();
        main.findViewById(R.id.tv_personal_center).performClick();
        AccountActivity account = open(main, AccountActivity.class);
        waitFor(() -> {
            account.findViewById(R.id.rl_my_comment).performClick();
            return shadowOf(account).peekNextStartedActivity() != null;
        });
        CommentActivity comments = open(account, CommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 1);
        return list;
    }

    private static NewOrderActivity orders(MainActivityByRefresh main) {
        // Taps the order tile on the main screen and builds the NewOrderActivity it started.
        main.findViewById(R.id.tv_NewOrderActivity).performClick();
        return open(main, NewOrderActivity.class);
    }

    /** clicks the order row (0 = first order) and opens its details */
    private static OrderDetailsActivity details(NewOrderActivity orders, int index) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // At least index + 1 rows must exist. Header views come before data rows, so the clicked
        // position is offset by their count.
        waitFor(() -> rows(list) > index);
        shadowOf(list).performItemClick(index + list.getHeaderViewsCount());
        return open(orders, OrderDetailsActivity.class);
    }
}
