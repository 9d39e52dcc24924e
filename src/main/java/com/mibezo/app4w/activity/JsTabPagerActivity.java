/*
 * Base class for screens with header tabs over a ViewPager. A subclass calls setArgs with view id
 * names after setContentView; each name is resolved to a TextView header, and a click on a header
 * is mapped back to its index. Pages come from the subclass's onNewFragment through a
 * FragmentPagerAdapter. changeTab keeps the pager, the current index, the onTabShow callback and
 * the header colours in step. When a page is selected, an underline image slides between fixed
 * quarter-screen positions, so the layout assumes four tabs.
 */
package com.mibezo.app4w.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.util.Tools;

import java.util.HashMap;
import java.util.Map;

public abstract class JsTabPagerActivity extends FragmentActivity {
    /** 控件 */
    private ViewPager viewPager;
    /**
     * Initial tab that setArgs opens. setTab only has an effect if it is called before setArgs.
     */
    private int tab = 0;

    private Context context;

    /** 数量 */
    private int NUM;
    private TextView[] text;
    private String[] res;
    /**
     * Maps each resolved header view id to its tab index; MyOnClickListener reads it.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

    /**
     * Starts at -1 so the first changeTab call from setArgs passes the inequality check even for
     * tab 0.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
    }

    protected void setArgs(String[] ids) {
        NUM = ids.length;
        text = new TextView[NUM];
        res = ids;
        String p = getPackageName();
        for (int i = 0; i < res.length; i++) {
            // Names are resolved at runtime, so each name must name a view in the current layout;
            // if it does not, text[i] is null and the next line throws.
            int id = getResources().getIdentifier(res[i], "id", p);
            map.put(id, i);
            text[i] = (TextView) findViewById(id);
            text[i].setOnClickListener(onClickListener);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Only this one underline view, found from the first name plus "_line", is moved for every
        // tab.
        view = (ImageView) findViewById(getResources().getIdentifier(res[0] + "_line", "id", p));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // 获取屏幕宽度
        int w = Tools.getScreenW(context);
        // Each tab gets a quarter of the screen width. For example, with w = 1080 the underline is
        // 270 wide and sits at 0, 270, 540 or 810.
        params.width = w / 4;
        view.setLayoutParams(params);// 设置下划线的宽度

        offset = 0;
        position_one = w / 4;
        position_two = position_one * 2;
        position_three = position_one * 3;

        // 初始化ViewPager
        initViewPager();
        // setArgs has already set NUM, text and viewPager, which changeTab uses, so it must run
        // after them.
        changeTab(tab);
    }

    protected void setTab(int t) {
        tab = t;
    }

    /**
     * 获取当前页数
     */
    protected int getCurrentPagerIndex() {
        return current;
    }

    /** 设置标题颜色 ********************/
    protected void setTabTitle(int tab) {
        for (int i = 0; i < NUM; i++) {
            if (i == tab) {
                text[i].setTextColor(getResources().getColor(R.color.js_tab_color_select));
            } else {
                text[i].setTextColor(getResources().getColor(R.color.js_tab_color_normal));
            }
        }
    }

    /** 滑动 Tab ******************************************************* */

    ImageView view;

    private int position_one;
    private int position_two;
    private int position_three;

    private int currIndex = 0;
    private int offset = 0;

    private MyOnClickListener onClickListener = new MyOnClickListener();

    private void changeTab(int index) {
        if (current != index) {
            // The underline is not moved here; it moves only in the pager's onPageSelected
            // listener.
            viewPager.setCurrentItem(index);
            current = index;
            onTabShow(index);
            setTabTitle(index);
        }
    }

    private void initViewPager() {
        OrderPagerAdapter fragmentPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps every page alive off-screen, so switching tabs does not tear down the fragments of
        // the other tabs.
        viewPager.setOffscreenPageLimit(NUM - 1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
                // The start and end x values are the tab slots offset (0), position_one, two and
                // three. For example, going from tab 1 to tab 3 slides from w/4 to 3w/4.
                Animation animation = null; // 下划线从当前位置平移到选中位置
                switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, offset, 0, 0);

                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);

                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, 0, 0, 0);

                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);

                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);

                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_one, 0, 0);

                    }

                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_two, 0, 0);

                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);

                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_two, 0, 0);

                    }
                    break;
                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_three, 0, 0);

                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_three, 0, 0);

                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_three, 0, 0);

                    }
                    break;

                }
                // Records where the underline now sits, so the next switch starts from there.
                currIndex = position;
                // The translation is relative to the view's laid-out spot at the left edge;
                // fillAfter keeps the underline at the end position instead of snapping back.
                animation.setFillAfter(true);
                animation.setDuration(300);
                view.setAnimation(animation);
                view.startAnimation(animation);
            }
        });
    }

    protected abstract void onTabShow(int index);

    protected abstract Fragment onNewFragment(int index);

    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The subclass makes the fragment. The pager adapter calls this once per page and
            // reuses the fragment after that, and the arguments are made sure to be at least an
            // empty Bundle.
            Fragment f = onNewFragment(position);
            Bundle b = f.getArguments();
            if (b == null) {
                b = new Bundle();
            }
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            return NUM;
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only header views registered in setArgs get this listener, so the id is always
            // present in map.
            changeTab(map.get(v.getId()));
        }
    }
}
