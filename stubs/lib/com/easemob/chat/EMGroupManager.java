// Stand-in for the Easemob IM SDK (com.easemob): in-memory replacement without network; there are no groups.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private static EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>();
    }
}
