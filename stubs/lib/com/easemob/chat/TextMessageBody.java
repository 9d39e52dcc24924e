// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    private String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
