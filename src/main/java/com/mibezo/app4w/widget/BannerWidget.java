/*
 * Hosts an endlessly swiping banner carousel: fillData hands the list to fillDefaultData, which
 * builds one indicator dot per banner, installs a pager adapter that maps any page index back onto
 * the list, and starts auto-advance. A static Timer and TimerTask, shared by every instance and
 * guarded by the app-wide JcjApp.isBannerStart flag, move the pager forward one page every
 * INTERVAL milliseconds on the UI thread. Visibility changes stop and restart that timer. The last
 * constructed widget is kept in a static field so other code can reach it through getInstance.
 */
package com.mibezo.app4w.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.MainActivityByRefresh;
import com.mibezo.app4w.fragment.BannerFragment;
import com.mibezo.app4w.model.Banner;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerWidget extends FrameLayout {
    private static BannerWidget instance;
    private ViewPager viewPager;
    private ImageView[] dots;
    private LinearLayout dotsLay;
    private int currentItem;
    private List<Banner> datasBanner;
    private int dataSize;
    /**
     * Milliseconds both before the first automatic page turn and between later ones.
     */
    private final int INTERVAL = 4000;// 图片轮播间隔
    private Handler handler;
    private Context context;
    private boolean visible = false;
    // 定时器
    public static Timer timer;
    private boolean fillData = false;
    public static TimerTask task;

    public BannerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MyHandler();
        instance = this;
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.widget_banner, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsLay = (LinearLayout) findViewById(R.id.dotsLayout);
    }

    public static BannerWidget getInstance() {
        return instance;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            visible = true;
            // Restart only once data has been filled and there is more than one banner to rotate
            // through.
            if (fillData && dataSize > 1) {
                schedule();
            }
        } else {
            visible = false;
            cancelTask();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Static because the timer and task are static. It also clears the global start flag so the
     * next fillDefaultData call schedules again.
     */
    public static void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so schedule always builds a fresh one after
            // calling this.
            timer.cancel();
        }
        JcjApp.isBannerStart = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only clear the static reference if a newer widget has not already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    public void fillData(List<Banner> datas) {
        dataSize = datas.size();
        this.datasBanner = datas;
        fillDefaultData();
    }

    /**
     * The task runs on the Timer thread, so the page change is posted to the UI thread, which
     * requires the context to be an Activity. Each tick reads the pager's current page and adds
     * one, so manual swipes are respected.
     */
    public void schedule() {//开启轮播效果
        cancelTask();//只留一个定时器
        task = new TimerTask() {
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        currentItem = viewPager.getCurrentItem();
                        currentItem++;
                        viewPager.setCurrentItem(currentItem);
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, INTERVAL, INTERVAL);
    }

    public void fillDefaultData() {
        // With no banners there are no dots, no adapter and no timer.
        if (datasBanner.size() == 0) {
            return;
        }
        dots = new ImageView[datasBanner.size()];// 指示点
        dotsLay.removeAllViews();
        for (int i = 0; i < datasBanner.size(); i++) {
            dots[i] = new ImageView(context);
            dots[i].setPadding(6, 0, 6, 0);
            if (i == 0) {
                dots[i].setImageResource(R.drawable.dot_light);
            } else {
                dots[i].setImageResource(R.drawable.dot);
            }
            dotsLay.addView(dots[i]);
        }
        // The flag keeps a second fill from stacking another timer. The first tick comes INTERVAL
        // ms later, after the adapter below is already set.
        if (!JcjApp.isBannerStart) {
            schedule();
            JcjApp.isBannerStart = true;
        }
        // The context must be a MainActivityByRefresh for its fragment manager.
        viewPager.setAdapter(new MyAdapter(((MainActivityByRefresh) context).getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new MyListener());
        fillData = true;
        // Starts far from index 0 so the user can swipe left as well. With 3 banners this is
        // 30000, and 30000 % 3 = 0, which matches the lit first dot.
        viewPager.setCurrentItem(datasBanner.size() * 10000);// 从中间位置开始，便于双向滑动
    }

    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Effectively unbounded so the carousel never reaches an end. Real content repeats
            // through the modulo in getItem.
            return Integer.MAX_VALUE;
        }

        @Override
        public Fragment getItem(int position) {
            BannerFragment bannerFragment = new BannerFragment();
            Bundle bundle = new Bundle();
            // Each page index is reduced to a banner index, e.g. position 30004 with 3 banners
            // gives banner 1.
            bundle.putString("image_url", datasBanner.get(position % datasBanner.size()).image_url);
            bundle.putString("title", datasBanner.get(position % datasBanner.size()).title);
            bundle.putString("link_url", datasBanner.get(position % datasBanner.size()).link_url);
            bannerFragment.setArguments(bundle);
            return bannerFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    class MyListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Same modulo as the adapter, so the lit dot always matches the banner shown.
            int indicatorPoint = position % datasBanner.size();//当前显示页数
            for (int i = 0; i < dots.length; i++) {
                if (indicatorPoint == i) {//点亮
                    if (dots[i] == null) {
                        return;
                    }
                    dots[i].setImageResource(R.drawable.dot_light);
                } else {//熄灭
                    if (dots[i] == null) {
                        return;
                    }
                    dots[i].setImageResource(R.drawable.dot);
                }
            }
        }
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
