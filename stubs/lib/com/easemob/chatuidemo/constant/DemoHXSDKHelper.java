// Stand-in for the Easemob demo UI helpers (com.easemob.chatuidemo): in-memory replacement without network.
package com.easemob.chatuidemo.constant;

public class DemoHXSDKHelper {
    private static boolean notify = true;

    public static void changeNotifyState(boolean isNotify) {
        notify = isNotify;
    }
}
