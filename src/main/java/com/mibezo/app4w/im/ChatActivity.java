/*
 * Runs a one-to-one chat over the Easemob conversation named by the "userId" extra. The adapter
 * reads the conversation's messages on every call, so sending, new-message broadcasts and order
 * updates only need a redraw. Received messages with an orderId attribute render as order cards
 * with accept and reject buttons. handleOrder sends the choice through HttpHelper, and mHandler
 * marks the message once the HUAN_XIN_ORDER reply arrives.
 */
package com.mibezo.app4w.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.HxUser;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Urls;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与一位客户聊天
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private String toChatUsername;
    private String customerId;
    private EMConversation conversation;
    private ListView listView;
    private EditText etMessage;
    private MessageAdapter adapter;
    private NewMessageBroadcastReceiver msgReceiver;
    private Handler mHandler;
    /** 正在处理（接受/拒绝）的订单消息 */
    private EMMessage handlingMessage;
    /**
     * True when the pending handlingMessage was accepted, false when rejected; mHandler reads it
     * to pick the new state.
     */
    private boolean handlingAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");
        customerId = getIntent().getStringExtra("customer_id");
        HxUser hxUser = Global.hxUsers == null ? null : Global.hxUsers.get(toChatUsername);
        // An explicit customer_id extra wins. The mid from the cached Global.hxUsers profile is
        // used only when that extra is absent.
        if (customerId == null && hxUser != null) {
            customerId = hxUser.mid;
        }
        ((TextView) findViewById(R.id.name)).setText(hxUser != null ? hxUser.nickname : toChatUsername);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_chat_setting).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        etMessage = (EditText) findViewById(R.id.et_sendmessage);
        listView = (ListView) findViewById(R.id.list);

        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        conversation.resetUnreadMsgCount();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Scrolls to the newest message; the position is -1 when the conversation is empty.
        listView.setSelection(adapter.getCount() - 1);
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only acts while handlingMessage is set. State 2 marks an accepted order and 3 a
                // rejected one, and getView uses that state to hide the buttons. Returning false
                // lets the Handler's own handleMessage still run.
                if (msg.what == HttpHelper.HUAN_XIN_ORDER && handlingMessage != null) {
                    // 订单已处理
                    handlingMessage.setAttribute("state", handlingAccept ? 2 : 3);
                    handlingMessage = null;
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        msgReceiver = new NewMessageBroadcastReceiver();
        // Chat statistics are posted only when a customer id is known, from either the extra or
        // the cached profile.
        if (customerId != null) {
            HttpHelper.postChatStatWithWho(customerId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts refresh the list only while
        // the screen is visible. The refresh below picks up messages that arrived while paused.
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(5);
        registerReceiver(msgReceiver, intentFilter);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(msgReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_chat_setting:
                Intent intent = new Intent(this, ChatSettingActivity.class);
                intent.putExtra("id", customerId);
                startActivity(intent);
                break;
            case R.id.btn_send:
                String content = etMessage.getText().toString().trim();
                // trim drops whitespace-only input, and the field is cleared only after a message
                // is sent.
                if (content.length() > 0) {
                    sendText(content);
                    etMessage.setText("");
                }
                break;
        }
    }

    /**
     * 发送文本消息
     */
    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toChatUsername);
        // The message is added to the local conversation before sending, so the refresh below
        // shows it at once whatever the send outcome; the send callbacks do nothing.
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        refresh();
    }

    /**
     * Clears the unread count again because new messages may have arrived, then redraws and
     * scrolls to the last message.
     */
    private void refresh() {
        conversation.resetUnreadMsgCount();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 接受或拒绝消息里的订单
     */
    private void handleOrder(EMMessage message, boolean accept) {
        // Only one order is tracked at a time. Tapping another card before the reply overwrites
        // these fields, and the reply then updates the newer message.
        handlingMessage = message;
        handlingAccept = accept;
        // Fills the {waiter_id} and {order_id} placeholders from the logged-in token's mid and the
        // message's orderId attribute.
        String url = Urls.postOrderIdState.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
                .replace("{order_id}", message.getStringAttribute("orderId"));
        HttpHelper.huanxinOrderHandle(this, url, mHandler, accept);
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private static final int TYPE_SENT = 0;
        private static final int TYPE_RECEIVED = 1;
        private static final int TYPE_RECEIVED_ORDER = 2;
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public int getCount() {
            // Count and items come straight from conversation.getAllMessages(); the adapter keeps
            // no list of its own.
            return conversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three TYPE_ constants, so ListView only recycles a row into a view of
            // the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            if (message.direct == EMMessage.Direct.SEND) {
                return TYPE_SENT;
            }
            // Sent messages always use plain rows. A received message becomes an order card only
            // when it carries an orderId string attribute.
            return message.getStringAttribute("orderId") != null ? TYPE_RECEIVED_ORDER : TYPE_RECEIVED;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            int type = getItemViewType(position);
            if (convertView == null) {
                // Indexed by type, so the array order must follow TYPE_SENT, TYPE_RECEIVED,
                // TYPE_RECEIVED_ORDER.
                int[] layouts = {R.layout.row_sent_message, R.layout.row_received_message, R.layout.row_received_order_message};
                convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[type], parent, false);
            }
            ((TextView) convertView.findViewById(R.id.timestamp)).setText(format.format(new Date(message.getMsgTime())));
            TextMessageBody body = message.getBody();
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(body == null ? "" : body.getMessage());
            if (type == TYPE_RECEIVED_ORDER) {
                // mtime is in seconds and is multiplied as a long, because any value above
                // 2,147,483 times 1000 would overflow an int. A value of 0 or a missing attribute
                // leaves the line empty.
                int mtime = message.getIntAttribute("mtime", 0);
                ((TextView) convertView.findViewById(R.id.tv_order_time)).setText(
                        mtime == 0 ? "" : "预约时间：" + format.format(new Date(mtime * 1000L)));
                // A missing state counts as 1, so a new card shows its buttons until mHandler sets
                // 2 or 3.
                int state = message.getIntAttribute("state", 1);
                convertView.findViewById(R.id.handle_lin).setVisibility(state == 2 || state == 3 ? View.GONE : View.VISIBLE);
                // Listeners are reattached on every bind; otherwise a recycled view would act on
                // the message it showed earlier.
                convertView.findViewById(R.id.accept_tv_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleOrder(message, true);
                    }
                });
                convertView.findViewById(R.id.rejected_tv_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleOrder(message, false);
                    }
                });
            }
            return convertView;
        }
    }
}
