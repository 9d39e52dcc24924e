/*
 * Shows a read-only list of the messages in one conversation, each rendered as a single text item.
 */
package com.mibezo.app4w.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.app4w.R;
import com.mibezo.app4w.util.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知会话的消息（只读）
 */
public class NotifyAllChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_all_chat);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // chatType 2 selects the groupId extra; any other value, default 1 included, selects
        // userId. username must not be null, since equals is called on it below.
        String username = getIntent().getIntExtra("chatType", 1) == 2
                ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra("userId");
        String title = username;
        // The title becomes the nickname only when this conversation is the one named in
        // Global.hxUser; otherwise the raw name is shown.
        if (Global.hxUser != null && username.equals(Global.hxUser.chat_username)) {
            title = Global.hxUser.nickname;
        }
        ((TextView) findViewById(R.id.name)).setText(title);

        EMConversation conversation = EMChatManager.getInstance().getConversation(username);
        conversation.resetUnreadMsgCount();
        List<EMMessage> messages = conversation.getAllMessages();
        // When there are no stored messages, a single EMMessage passed as the "emMessage"
        // parcelable extra is shown instead.
        if (messages.isEmpty() && getIntent().getParcelableExtra("emMessage") != null) {
            messages = new ArrayList<EMMessage>();
            messages.add((EMMessage) getIntent().getParcelableExtra("emMessage"));
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        List<String> lines = new ArrayList<String>();
        for (EMMessage message : messages) {
            TextMessageBody body = message.getBody();
            // Each line reads sender, two spaces, the MM-dd HH:mm time, a newline, then the text.
            // Sent messages use 我 as the sender and received ones use the title, and a null body
            // shows as empty text.
            lines.add((message.direct == EMMessage.Direct.SEND ? "我" : title) + "  "
                    + format.format(new Date(message.getMsgTime())) + "\n" + (body == null ? "" : body.getMessage()));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}
