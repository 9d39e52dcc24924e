// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {
    /**
     * Only TXT exists in this stub; the Easemob enum also has image, voice, location, video and
     * file types.
     */
    public enum Type {
        TXT
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    private Type type;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private TextMessageBody body;
    private HashMap<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = UUID.randomUUID().toString();
        msgTime = System.currentTimeMillis();
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /** 供测试/后端一侧构造一条收到的消息，再交给 EMChatManager.receiveMessage */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public void addBody(TextMessageBody body) {
        this.body = body;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    /**
     * A missing key gives null in this stub, unlike the Easemob SDK, whose one-argument form
     * throws EaseMobException.
     */
    public String getStringAttribute(String key) {
        return getStringAttribute(key, null);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * A missing key gives 0 in this stub, unlike the Easemob SDK, whose one-argument form throws
     * EaseMobException.
     */
    public int getIntAttribute(String key) {
        return getIntAttribute(key, 0);
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : Integer.parseInt(value.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type.ordinal());
        out.writeInt(direct.ordinal());
        out.writeString(msgId);
        out.writeString(from);
        out.writeString(to);
        out.writeLong(msgTime);
        out.writeString(body == null ? null : body.getMessage());
        out.writeMap(attributes);
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.values()[in.readInt()], Direct.values()[in.readInt()]);
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.msgTime = in.readLong();
            String text = in.readString();
            if (text != null) {
                message.body = new TextMessageBody(text);
            }
            in.readMap(message.attributes, EMMessage.class.getClassLoader());
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
