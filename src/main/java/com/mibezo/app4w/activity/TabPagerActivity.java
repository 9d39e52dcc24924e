/*
 * Base for screens that show a row of tab labels above a ViewPager of fragments. A subclass calls
 * setArgs with the resource names of its tab label views, and the matching views named with
 * "_line" added are looked up as well. A tap on a label and a swipe of the pager both go through
 * changeTab, which colours the labels, swaps the background of at most three label containers,
 * moves the pager and reports the index to onTabShow. Subclasses create each page's fragment in
 * onNewFragment.
 */
package com.mibezo.app4w.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: TabPagerActivity</p>
 * <p>Description: 通用的tab Activity</p>
 */
public abstract class TabPagerActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TextView[] text;
    private View[] line;

    private int NUM; // NUM:个数
    private String[] res;

    /**
     * Only the first three tabs can get a background container, matching the three pressed/normal
     * drawable pairs in changeTab.
     */
    private LinearLayout[] rl_text = new LinearLayout[3];


    /**
     * Tab selected first; setTab must be called before setArgs, because setArgs applies it through
     * changeTab.
     */
    private int tab = 0;

    /**
     * Maps each label view's id to its tab index so the single click listener can find which tab
     * was tapped.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    /**
     * Starts at -1 so the first changeTab call, made from setArgs, always runs.
     */
    private int current = -1;
    private MyOnClickListener onClickListener = new MyOnClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called after the content view is set, because each name is resolved with
     * getIdentifier to a view id in this package. For example, {"tab_a", "tab_b"} gives NUM 2 and
     * also finds "tab_a_line" and "tab_b_line".
     */
    protected void setArgs(String[] ids) {
        NUM = ids.length;
        text = new TextView[NUM];
        line = new View[NUM];
        res = ids;

        String p = getPackageName();

        for (int i = 0; i < res.length; i++) {
            int id = getResources().getIdentifier(res[i], "id", p);
            map.put(id, i);
            text[i] = (TextView) findViewById(id);
            text[i].setOnClickListener(onClickListener);
            if (i < rl_text.length && text[i].getParent() instanceof LinearLayout)
                rl_text[i] = (LinearLayout) text[i].getParent(); // 标签的背景布局
            id = getResources().getIdentifier(res[i] + "_line", "id", p);
            line[i] = findViewById(id);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initViewPager();

        changeTab(tab);
    }

    protected void setTab(int tab) {
        this.tab = tab;
    }

    protected int getCurrentPagerIndex() {
        return current;
    }

    protected void setTabTitle(int index, String title) {
        if (index >= 0 && index < text.length) {
            text[index].setText(title);
        }
    }

    /**
     * Does nothing when index is already current, so the repeated call that follows a pager page
     * change returns early.
     */
    private void changeTab(int index) {
        int[] res_select = new int[]{R.drawable.near_hot_press, R.drawable.near_good_press, R.drawable.near_dis_press};
        int[] res_normal = new int[]{R.drawable.near_hot_normal, R.drawable.near_good_normal, R.drawable.near_dis_normal};

        if (current != index) {
            for (int i = 0; i < NUM; i++) {
                text[i].setTextColor(getResources().getColor(i == index ? R.color.bg_header : R.color.text_default));
                text[i].setTextColor(getResources().getColor(i == index ? R.color.white : R.color.text_default));
                // Tabs past the third, or tabs whose label parent is not a LinearLayout, keep only
                // the colour change.
                if (i >= rl_text.length || rl_text[i] == null)
                    continue; // 标签没有背景布局，或超出三个背景图
                if (index == i) {
                    rl_text[i].setBackgroundResource(res_select[i]);
                } else {
                    rl_text[i].setBackgroundResource(res_normal[i]);
                }
            }
            viewPager.setCurrentItem(index);
            current = index;
            onTabShow(index);
        }
    }

    private void initViewPager() {
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // A limit of NUM - 1 keeps every page alive, so fragments are not rebuilt when the user
        // switches between tabs.
        viewPager.setOffscreenPageLimit(NUM - 1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
    }

    protected abstract Fragment onNewFragment(int position);

    protected abstract void onTabShow(int position);

    class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Keeps any arguments the subclass already set and adds its position as
            // "section_number".
            Fragment fragment = onNewFragment(position);
            Bundle args = fragment.getArguments();
            if (args == null)
                args = new Bundle();
            args.putInt("section_number", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM;
        }

    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only label views registered in setArgs get this listener, so map.get always finds an
            // index here.
            changeTab(map.get(v.getId()));

        }

    }
}
