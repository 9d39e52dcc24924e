package com.mibezo.app4w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.widget.xlistview.XListView;

import org.robolectric.Robolectric;

/** Small steps the job tests share: open the screen a click started, read a list's rows as laid out. */
final class Ui {
    private Ui() {
    }

    /** logs a new waiter in and returns its mid */
    static String freshWaiter(String mobile) throws Exception {
        AppTestBase.newWaiter(mobile, "123456");
        AppTestBase.login(mobile, "123456");
        return GlobalCacheUtils.getGlobalToken().mid;
    }

    /** the main screen, as the launcher opens it */
    static MainActivityByRefresh main() {
        return Robolectric.buildActivity(MainActivityByRefresh.class).setup().get();
    }

    /** builds the screen the activity has just started, from the intent it started it with */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** the data rows a list shows (headers and footers left out) */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** the view of a data row as the list lays it out */
    static View row(ListView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** drags the list down from its top and lets go, as a pull to refresh */
    static void pullDown(ListView list) {
        row(list, 0);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** clicks the list's "load more" footer */
    static void loadMore(ListView list) {
        ((XListView) list).getFooterView().performClick();
    }

    static void longClick(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), position, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
