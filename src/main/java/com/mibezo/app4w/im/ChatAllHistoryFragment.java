package com.mibezo.app4w.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.HxUserData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.HxUser;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 最近会话列表
 */
public class ChatAllHistoryFragment extends Fragment {
    /**
     * Rebuilt in place by refresh(), so the adapter and the click handler always read the same
     * list object.
     */
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;
    private TextView nullText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nullText = (TextView) getView().findViewById(R.id.null_text);
        ListView listView = (ListView) getView().findViewById(R.id.list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no header rows, so the click position indexes conversationList
                // directly.
                String username = conversationList.get(position).getUserName();
                if (Global.hxUsers != null) {
                    // Stays null when the names have not been loaded yet; the chat screen is
                    // opened anyway.
                    Global.hxUser = Global.hxUsers.get(username);
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", username);
                startActivity(intent);
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // refresh() is public and also runs from onResume, so it can be called before
        // onActivityCreated has created the adapter and nullText.
        if (adapter == null) {
            return;
        }
        conversationList.clear();
        // Besides empty conversations, this also drops any conversation whose user name is not
        // exactly 6 characters long.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // 过滤掉messages size为0的conversation
            if (conversation.getAllMessages().size() != 0 && conversation.getUserName().length() == 6) {
                conversationList.add(conversation);
            }
        }
        // 根据最后一条消息的时间排序
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation con1, EMConversation con2) {
                // getLastMessage() has a value here because empty conversations were filtered out
                // above. Newest conversations sort first.
                long t1 = con1.getLastMessage().getMsgTime();
                long t2 = con2.getLastMessage().getMsgTime();
                // Compares the values instead of returning (int)(t2 - t1), which would truncate
                // the long difference and could flip the sign.
                return t1 == t2 ? 0 : (t2 > t1 ? 1 : -1);
            }
        });
        nullText.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        // 有新的会话对方时重新取昵称和id
        for (EMConversation c : conversationList) {
            // One unknown partner is enough to reload names for all conversations; break keeps it
            // to at most one request per refresh.
            if (Global.hxUsers == null || !Global.hxUsers.containsKey(c.getUserName())) {
                loadHx();
                break;
            }
        }
    }

    /**
     * 取会话对方的昵称和id
     */
    private void loadHx() {
        // Guarantees str is non-empty, so the substring(1) below is valid.
        if (conversationList.isEmpty())
            return;
        String str = "";
        for (EMConversation c : conversationList) {
            // Builds ",a,b"; substring(1) then drops the leading comma to send "a,b".
            str += "," + c.getUserName();
        }
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = HttpHelper.getTokenParams(true);
        params.addQueryStringParameter("users", str.substring(1));
        http.send(HttpRequest.HttpMethod.GET, Urls.getChatUserInfo, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                HxUserData obj = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(), HxUserData.class);
                if (obj != null && obj.code == 0 && obj.data != null && obj.data.list != null) {
                    // 与已取到的合并：先发出的请求晚到时不丢掉新会话的昵称
                    HashMap<String, HxUser> map = new HashMap<String, HxUser>();
                    if (Global.hxUsers != null) {
                        map.putAll(Global.hxUsers);
                    }
                    for (HxUser u : obj.data.list) {
                        map.put(u.chat_username, u);
                    }
                    // Swaps in a new map instead of changing the old one, so getView sees either
                    // the old map or the complete new one.
                    Global.hxUsers = map;
                    // Unlike hxUsers, this list is not merged and holds only the latest response.
                    Global.hxUserList = obj.data.list;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    private class ConversationAdapter extends BaseAdapter {
        /**
         * Used only from getView on the UI thread, so one shared instance is enough.
         */
        private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever refresh() reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_chat_history, parent, false);
            }
            EMConversation conversation = conversationList.get(position);
            // The row shows the raw user name until loadHx() has filled in the nickname.
            HxUser user = Global.hxUsers == null ? null : Global.hxUsers.get(conversation.getUserName());
            ((TextView) convertView.findViewById(R.id.name)).setText(user != null ? user.nickname : conversation.getUserName());
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            EMMessage last = conversation.getLastMessage();
            TextMessageBody body = last.getBody();
            ((TextView) convertView.findViewById(R.id.message)).setText(body == null ? "" : body.getMessage());
            ((TextView) convertView.findViewById(R.id.time)).setText(format.format(new Date(last.getMsgTime())));
            return convertView;
        }
    }
}
