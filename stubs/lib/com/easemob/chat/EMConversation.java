// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private String username;
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    public EMConversation(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    /**
     * Always false in this stub, while the Easemob class gives true for group conversations.
     */
    public boolean isGroup() {
        return false;
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void addMessage(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unreadMsgCount++;
        }
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }
}
