package com.mibezo.app4w.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.util.Global;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hosts two tabs of conversation lists in R.id.container and shows a dot when recent conversations
 * hold unread messages.
 */
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 最近联系人列表
     */
    private List<EMConversation> list;

    /**
     * 联系人列表页面
     */
    private ChatAllHistoryFragment f;
    private ChatAllHistoryFragment2 f2;
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Two tab containers but three text views. show() only restyles indexes 0 and 1, and tabs[2]
     * is never touched there.
     */
    private LinearLayout[] tabs_lin = new LinearLayout[2];
    private TextView[] tabs = new TextView[3];
    private Fragment[] fragments = new Fragment[2];
    private ImageView newMsgFromServiceDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_history);
        HttpHelper.postUsageStat("view_chat_messages");

        initView();
        checkNewMsgFromService();
        // f is only the initial content. show() swaps in the separate instances held in fragments,
        // so f is not displayed after a tab switch.
        f = new ChatAllHistoryFragment();
        f2 = new ChatAllHistoryFragment2();
        // 把fragment添加到activity中
        getSupportFragmentManager().beginTransaction().add(R.id.container, f, "chathis").commit();
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);
        // setAppInited runs once per process, guarded by the Global.registered flag.
        if (!Global.registered) {
            EMChat.getInstance().setAppInited();
            Global.registered = true;
        }
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        tabs[0] = (TextView) findViewById(R.id.time);
        tabs[1] = (TextView) findViewById(R.id.count);
        newMsgFromServiceDot = (ImageView) findViewById(R.id.iv_new_msg_form_service_dot);
        tabs[2] = (TextView) findViewById(R.id.distance);
        tabs_lin[0] = (LinearLayout) findViewById(R.id.time_lin);
        tabs_lin[0].setOnClickListener(this);
        tabs_lin[1] = (LinearLayout) findViewById(R.id.count_lin);
        tabs_lin[1].setOnClickListener(this);
        fragments[0] = new ChatAllHistoryFragment();
        fragments[1] = new ChatAllHistoryFragment2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // list 仅在用户已登录时才被加载
        if (this.list != null) {
            this.list.clear();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(msgReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts unread messages every time the activity comes back, so the dot reflects
        // messages read elsewhere.
        checkNewMsgFromService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.time_lin:
                show(0);
                break;
            case R.id.count_lin:
                StatService.trackCustomEvent(this, "app4w_014", "");
                show(1);
                break;
        }
    }

    private void show(int index) {
        // Valid indexes are 0 and 1 only, matching both drawable arrays and the two fragments.
        int[] res = {R.drawable.near_hot_normal, R.drawable.near_dis_normal};
        int[] res_select = {R.drawable.near_hot_press, R.drawable.near_dis_press};
        for (int i = 0; i < 2; i++) {
            if (index == i) {
                tabs_lin[i].setBackgroundResource(res_select[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.tab_select));
                // Both tabs use the same tag. The fragment instances in fragments are reused, so
                // switching back re-attaches the same object.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[i], "chathisbyfacelike").commit();
            } else {
                tabs_lin[i].setBackgroundResource(res[i]);
                // ARGB opaque white for the unselected tab.
                tabs[i].setTextColor(0xffffffff);
            }
        }
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新容器里正在显示的列表（切换标签后已不是f）
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof ChatAllHistoryFragment) {
                ((ChatAllHistoryFragment) shown).refresh();
            } else if (shown instanceof ChatAllHistoryFragment2) {
                ((ChatAllHistoryFragment2) shown).refresh();
            }
        }
    }

    /**
     * 检查最近会话中是否有未读消息
     */
    private void checkNewMsgFromService() {
        //未读消息总和
        int unReadMsg = 0;
        // 检测用户是否登录
        if (LocalCache.getGlobalUser() != null) {
            // 检测本地最近消息对话
            if (!this.isLoadConversationsWithRecentChat()) {
                // list was just rebuilt by the call above and is only iterated when it is
                // non-empty.
                for (EMConversation conversation : list) {
                    unReadMsg += conversation.getUnreadMsgCount();
                }
            }
        }
        //判断有无消息
        if (unReadMsg == 0) {
            newMsgFromServiceDot.setVisibility(View.INVISIBLE);
        } else if (unReadMsg > 0) {
            newMsgFromServiceDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载最近聊天列表
     *
     * @return true 没有用户对话
     */
    private boolean isLoadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // Replaces the field with a new list on each call, using the same filter as
        // ChatAllHistoryFragment2.
        list = new ArrayList<EMConversation>();
        // 过滤掉messages size为0的conversation
        for (EMConversation conversation : conversations.values())
            if (conversation.getAllMessages().size() != 0 && conversation.getUserName().length() == 6)
                list.add(conversation);
        // Returns true when no conversation passed the filter.
        return list.isEmpty();
    }
}
