// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

public class EMChatConfig {
    private static EMChatConfig instance = new EMChatConfig();
    public String APPKEY;

    public static EMChatConfig getInstance() {
        return instance;
    }
}
