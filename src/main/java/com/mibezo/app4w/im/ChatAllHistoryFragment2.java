/*
 * Shows the user's recent chat conversations as a swipeable list and opens a chat when a row is
 * tapped. onActivityCreated loads the conversations, builds the adapter and list view, and calls
 * loadHx, which fetches profile data for the listed users into Global.hxUsers and redraws the
 * adapter. refresh refills the same conversationList in place, and runs on resume and whenever the
 * fragment becomes visible again. Row taps read the adapter's nofityMessageList, while the delete
 * context menu works on conversationList.
 */
package com.mibezo.app4w.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.adapter.NotifyAllHistoryAdapter;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.HxUserData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.HxUser;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.swipelistview.BaseSwipeListViewListener;
import com.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ChatAllHistoryFragment2 extends Fragment {
    /**
     * Built by loadConversationsWithRecentChat, newest conversation first; refresh clears and
     * refills this same list object rather than replacing it.
     */
    private List<EMConversation> conversationList;// 会话列表
    private SwipeListView listView;
    private List<EMGroup> groups; //群组列表
    private NotifyAllHistoryAdapter adapter;
    private InputMethodManager inputMethodManager;
    LinearLayout chat_list_fragment;
    Context context;
    /**
     * Last value passed to onHiddenChanged; onResume refreshes only when this is false.
     */
    private boolean hidden;

    /**
     * 显示网络错误提示布局
     */
    public RelativeLayout errorItem;
    /**
     * 显示网络错误内容的textview
     */
    public TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation_history222, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = this.getActivity();
        // When the saved state has isConflict set, all setup below is skipped, so the views,
        // adapter and list stay unassigned.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        chat_list_fragment = (LinearLayout) getView().findViewById(R.id.chat_list_fragment);
        conversationList = loadConversationsWithRecentChat();
        TextView tv = (TextView) getView().findViewById(R.id.null_text);
        // An empty result shows the null_text placeholder and the empty-content background, but
        // the list and adapter are still created below.
        if (conversationList == null || conversationList.size() == 0) {
            tv.setVisibility(View.VISIBLE);
            chat_list_fragment.setBackgroundColor(getResources().getColor(R.color.null_content));
        }
        // Started before the adapter exists; its success callback calls
        // adapter.notifyDataSetChanged, so it relies on the adapter being assigned before the
        // response arrives.
        loadHx();

        listView = (SwipeListView) getView().findViewById(R.id.list);
        adapter = new NotifyAllHistoryAdapter(getActivity(), R.layout.row_chat_history, conversationList, listView);
        listView.setAdapter(adapter);
        listView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        reload();
        // 注册上下文菜单
        groups = EMGroupManager.getInstance().getAllGroups();
        registerForContextMenu(listView);
    }

    private void reload() {
        listView.setSwipeMode(3);

        //enable draw action behind the list item
        listView.setSwipeActionLeft(0);
        // The swipe offset is the device width divided by 1.5; for a width of 1080 this gives 720.
        listView.setOffsetLeft((float) (Tools.getDeviceWidth(context) / 1.5));

        //duration of animation
        listView.setAnimationTime(0);

        //disable open listitem by long pressed
        listView.setSwipeOpenOnLongPress(false);
    }

    /**
     * Sends swipe-list events to the fragment: a front tap opens a chat, and a dismiss removes
     * rows from the adapter's message list.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            //以单聊聊天为例
            EMMessage emMessage = adapter.nofityMessageList.get(position);
            String username = emMessage.getFrom();
            // A message sent by the logged-in user shows a toast instead of opening a chat.
            if (!username.equals(JcjApp.getInstance().getUserName())) {
                Intent intent = new Intent(getActivity(), NotifyAllChatActivity.class);
                EMContact emContact = null;
                // The group list is read again on each tap so that a sender id matching any
                // current group id opens a group chat with chatType 2.
                groups = EMGroupManager.getInstance().getAllGroups();
                for (EMGroup group : groups) {
                    if (group.getGroupId().equals(username)) {
                        emContact = group;
                        break;
                    }
                }
                if (emContact != null && emContact instanceof EMGroup) {
                    intent.putExtra("chatType", 2);
                    intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
                } else {
                    // Without a matching group the sender is treated as a single user: the tapped
                    // message goes along as a parcelable, and Global.hxUser is set from the
                    // profile map loaded by loadHx when that map exists.
                    intent.putExtra("userId", username);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("emMessage", adapter.nofityMessageList.get(position));
                    intent.putExtras(mBundle);
                    if (Global.hxUsers != null) {
                        Global.hxUser = Global.hxUsers.get(username);
                    }
                }
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // The positions arrive sorted from highest to lowest, so removing higher indices first
            // leaves the lower indices still pointing at their rows.
            for (int position : reverseSortedPositions) {
                adapter.nofityMessageList.remove(position);
            }
            adapter.notifyDataSetChanged();
        }
    }

    void hideSoftKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not already STATE_HIDDEN
        // and some view has focus, since the focused view supplies the window token.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_message) {
            // The context menu position is used as an index into conversationList; the
            // conversation is deleted from the chat manager and then from the local list before
            // the adapter redraws.
            EMConversation tobeDeleteCons = conversationList.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            // 删除此会话
            EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
            conversationList.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Refills in place so the list object given to the adapter stays the same one.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取所有会话
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Keeps only conversations that hold at least one message and whose user name is exactly
        // six characters long.
        for (EMConversation conversation : conversations.values())
            if (conversation.getAllMessages().size() != 0 && conversation.getUserName().length() == 6)
                list.add(conversation);
        // 排序
        sortConversationByLastChatTime(list);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts newest first: compare returns 1 when con2's last message is newer, so with times
        // 200 and 100, the conversation at 200 comes first. Equal times return 0 and keep their
        // relative order.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Reloads the list only when the fragment becomes visible; hiding it only records the
        // state.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private String hxTag;

    private void loadHx() {
        // With no conversations, no request is sent and Global.hxUsers is left unchanged.
        if (conversationList == null || conversationList.size() == 0)
            return;
        String str = "";
        // Joins the user names with commas. For names 123456 and 654321 the loop gives
        // ",123456,654321", and removing the first comma gives "123456,654321".
        for (EMConversation c : conversationList) {
            str += "," + c.getUserName();
        }
        if (str.startsWith(",")) {
            str = str.replaceFirst(",", "");
        }

        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(10L);
        // Token parameters from HttpHelper are sent along with the comma-separated users query
        // parameter.
        RequestParams params = HttpHelper.getTokenParams(true);
        params.addQueryStringParameter("users", str);

        http.send(HttpRequest.HttpMethod.GET, Urls.getChatUserInfo, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                HxUserData obj = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(), HxUserData.class);
                // Success needs code 0, a non-null data object and at least one user; in any other
                // case the server's error text is shown and the globals are left unchanged.
                if (obj.code == 0 && obj.data != null && obj.data.list.size() > 0) {
                    HashMap<String, HxUser> map = new HashMap<String, HxUser>();
                    // Keys each profile by chat_username; if two entries share a name, the later
                    // one replaces the earlier one in the map.
                    for (HxUser u : obj.data.list) {
                        map.put(u.chat_username, u);
                    }
                    Global.hxUsers = map;
                    Global.hxUserList = obj.data.list;
                    // Redraws the rows so the adapter can use the new profile data.
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(getActivity(), obj.error);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failures show the exception text through the activity context saved in
                // onActivityCreated.
                Utils.showToast(context, e.toString());
            }

        });
    }
}
