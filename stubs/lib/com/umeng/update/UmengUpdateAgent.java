// Stand-in for the Umeng update SDK (com.umeng.update): an update check always answers "no update" (1) on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void forceUpdate(Context context) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(1, null);
            }
        });
    }

    /**
     * Shows nothing here, whereas the Umeng SDK displays a dialog offering the described update.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
    }
}
