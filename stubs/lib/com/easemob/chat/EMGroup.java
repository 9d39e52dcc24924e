// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network.
package com.easemob.chat;

public class EMGroup extends EMContact {
    private String groupId;

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
