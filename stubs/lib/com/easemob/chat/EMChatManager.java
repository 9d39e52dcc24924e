// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
    private static EMChatManager instance = new EMChatManager();
    private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Any non-empty name and password succeed at once, and onSuccess runs before this returns,
     * whereas the Easemob SDK verifies the credentials with its server.
     */
    public void login(String username, String password, EMCallBack callBack) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            callBack.onError(-1, "用户名或密码为空");
            return;
        }
        currentUser = username;
        callBack.onSuccess();
    }

    public void logout() {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Empty in this stub; in the Easemob SDK this loads the stored conversations from the local
     * database.
     */
    public void loadAllConversations() {
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public boolean deleteConversation(String username, boolean isGroup) {
        return conversations.remove(username) != null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** 已由调用者 addMessage 到会话，这里只回调成功 */
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        callBack.onSuccess();
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg.com.mibezo.app4w";
    }

    /** 供测试/后端一侧投递一条收到的消息：加入发送者的会话，未读数加一，并发出新消息广播 */
    public void receiveMessage(EMMessage message) {
        getConversation(message.getFrom()).addMessage(message);
        Context context = EMChat.getInstance().appContext;
        if (context != null) {
            Intent intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("type", message.getType().ordinal());
            context.sendOrderedBroadcast(intent, null);
        }
    }
}
