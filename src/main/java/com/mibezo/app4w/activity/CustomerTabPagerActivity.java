/*
 * Abstract base for tabbed pager screens. A subclass inflates a layout that holds a ViewPager with
 * id viewPager, then calls setArgs with the tab view-id names. Each name locates a tab TextView,
 * and the name plus "_line" locates its underline; the pager pages come from onNewFragment. Tab
 * clicks and page swipes both go through changeTab, which restyles the tabs, moves the pager,
 * records current and calls onTabShow. setTab only affects the first tab if it is called before
 * setArgs.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mibezo.app4w.R;

import java.util.HashMap;
import java.util.Map;

abstract public class CustomerTabPagerActivity extends FragmentActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private int NUM ;// 整个页面的标签的个数
    private TextView[] text;
    private View[] line;
    private String[] res;   //textView id集合和TAB Layout的
    private int tab = 0;    //默认显示TAB
    private ViewPager viewPager;
    /**
     * Maps each resolved tab view id to its tab index; it is filled in setArgs and read by
     * MyOnClickListener.
     */
    private Map<Integer,Integer> map = new HashMap<Integer, Integer>();//将textView id 和页面 input
    /**
     * Starts at -1, so the first changeTab from setArgs passes the guard and applies styling even
     * for tab 0.
     */
    private int current = -1;
    
    private MyOnClickListener onClickListener = new MyOnClickListener();
    
    protected void setArgs(String[] srcs) {
    	NUM = srcs.length;
    	text = new TextView[NUM]; 
    	line = new View[NUM];
    	res = srcs;
        String packageName = this.getPackageName();
    	
        for (int i = 0; i < res.length; i++) {
            // The id name is resolved at run time against this package; for a name "tab_a", the
            // tab is "tab_a" and its underline is "tab_a_line".
            int id = getResources().getIdentifier(res[i], "id", packageName);
            //		find textView id by id string
            
            map.put(id, i);
            text[i] = (TextView) findViewById(id);
            text[i].setOnClickListener(onClickListener);

            id = getResources().getIdentifier(res[i] + "_line", "id",packageName);
            //		find line id by id string
            line[i] = findViewById(id);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initViewPager();
        // Shows tab 0 unless setTab was called earlier.
        changeTab(tab);
    }
    
    protected void setTab( int tabIndex){
    	this.tab = tabIndex;
    }
    
    protected int getCurrentPagerIndex(){
    	return current;
    }
    
    protected void setTabTitle(int index,String text_str){
    		// An out-of-range index is ignored; text is only non-null after setArgs has run.
    		if (index >= 0 && index < text.length) {
				text[index].setText(text_str);
			}
    }
    
    protected abstract Fragment onNewFragment(int p);
    
    protected abstract void onTabShow(int p);
    
    private void changeTab(int index) {
    	//更新标签时候，tag按照index的高亮
    	int res[]= {R.drawable.near_hot_press,R.drawable.near_good_press,R.drawable.near_dis_press};
    	int res_nor[]={R.drawable.near_hot_normal,R.drawable.near_good_normal,R.drawable.near_dis_normal};
	    	// The guard turns a repeat request for the tab already shown into a no-op, for example
	    	// a click on the selected tab.
	    	if (current != index) {//如果TAB和ViewPager当前位置不同（也就是Tab并没有被“滑动过”），则将Tab切换至ViewPager所在Page
	    		for (int i = 0; i < NUM; i ++) {
		            // The selected tab gets tab_select for its text and underline, the others get
		            // text_default and line, and every tab text gets the customer_text_normal
		            // background.
		            text[i].setTextColor(getResources().getColor(i == index  ? R.color.tab_select : R.color.text_default));
		        	line[i].setBackgroundColor(getResources().getColor(i == index  ? R.color.tab_select : R.color.line));
		        	text[i].setTextColor(getResources().getColor(i == index  ? R.color.tab_select : R.color.text_default));
		        	text[i].setBackgroundColor(getResources().getColor(R.color.customer_text_normal));
		        	line[i].setBackgroundColor(getResources().getColor(i == index  ? R.color.tab_select : R.color.line));
		        }
	            viewPager.setCurrentItem(index);
	            current = index;
	            onTabShow(index);
	        }
        
    }
    
    private void initViewPager() {
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // A limit of NUM - 1 keeps every page alive; with three tabs the limit is 2.
        viewPager.setOffscreenPageLimit(NUM - 1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }
        });
    }
    
    /**
     * Tab切换
     */
    class MyOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only tab text views registered in map get this listener, so the lookup finds an
            // index.
            changeTab(map.get(v.getId()));
        }
    }
    
    /**
     * FragmentPagerAdapter，显示预设Fragment
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for each position when it needs it. The position is added as
            // "section_number" while keeping any arguments the fragment already had.
            Fragment fragment = onNewFragment(position);
            Bundle args = fragment.getArguments();
            if (args == null) args = new Bundle();
            args.putInt("section_number", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM;
        }

    }
}
