// Stand-in for the Easemob demo UI helpers (com.easemob.chatuidemo): in-memory replacement without network.
// 每个会话一行，显示其最后一条消息；行视图在代码里构建，不用布局文件。
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotifyAllHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<EMConversation> conversationList;
    public List<EMMessage> nofityMessageList = new ArrayList<EMMessage>();

    public NotifyAllHistoryAdapter(Context context, int resource, List<EMConversation> objects, ListView listView) {
        this.context = context;
        this.conversationList = objects;
        loadMessages();
    }

    private void loadMessages() {
        nofityMessageList.clear();
        for (EMConversation conversation : conversationList) {
            nofityMessageList.add(conversation.getLastMessage());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        loadMessages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nofityMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return nofityMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(20, 20, 20, 20);
            row.addView(new TextView(context));
            row.addView(new TextView(context));
        }
        EMConversation conversation = conversationList.get(position);
        EMMessage message = nofityMessageList.get(position);
        String title = conversation.getUserName();
        if (conversation.getUnreadMsgCount() > 0) {
            title += " (" + conversation.getUnreadMsgCount() + ")";
        }
        title += "  " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getMsgTime()));
        ((TextView) row.getChildAt(0)).setText(title);
        TextMessageBody body = message.getBody();
        ((TextView) row.getChildAt(1)).setText(body == null ? "" : body.getMessage());
        return row;
    }
}
