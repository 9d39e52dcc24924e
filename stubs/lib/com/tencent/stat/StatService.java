// Stand-in for Tencent MTA usage statistics (com.tencent.stat): sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }
}
