/*
 * Abstract base for tabbed pager screens that use a single sliding underline image. setArgs
 * resolves the tab TextViews by id name and takes the underline from the first name plus "_line".
 * It sizes that underline to a quarter of the screen width and precomputes the x offsets of four
 * slots. A selected page recolours the titles through setTabTitle and slides the underline from
 * slot currIndex to the new slot over 300 ms. onCreate stores the context that setArgs uses for
 * the screen width, so setArgs must run after this class's onCreate.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.util.Tools;

import java.util.HashMap;
import java.util.Map;

abstract public class CustomerTabPagerNewActivity extends FragmentActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by Tools.getScreenW in setArgs.
		context = getApplicationContext();
	}
	private int NUM ;// 整个页面的标签的个数
    private TextView[] text;
    /**
     * One underline image shared by all tabs; it is moved by animation rather than swapped per
     * tab.
     */
    ImageView view;
    private String[] res;   //textView id集合和TAB Layout的
    private int tab = 0;    //默认显示TAB
    private ViewPager viewPager;
    private Map<Integer,Integer> map = new HashMap<Integer, Integer>();//将textView id 和页面 input
    /**
     * current is the tab changeTab last applied, starting at -1 so the first call goes through;
     * currIndex is the slot the underline last moved to and changes only in onPageSelected.
     */
    private int current = -1;
    private int currIndex = 0;
    private Context context;
    private MyOnClickListener onClickListener = new MyOnClickListener();
    
    protected void setArgs(String[] srcs) {
    	NUM = srcs.length;
    	text = new TextView[NUM]; 
    	res = srcs;
        String packageName = this.getPackageName();
    	
        for (int i = 0; i < res.length; i++) {
            int id = getResources().getIdentifier(res[i], "id", packageName);
            //		find textView id by id string
            
            map.put(id, i);
            text[i] = (TextView) findViewById(id);
            text[i].setOnClickListener(onClickListener);
        }
        
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        view = (ImageView) findViewById(getResources().getIdentifier(res[0]
				+ "_line", "id", packageName));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		int screenW = Tools.getScreenW(context);
		// On a 1080 px wide screen the underline becomes 270 px wide.
		params.width = screenW / 4;
		view.setLayoutParams(params);
		
        // With a 1080 px screen the slots start at 0, 270, 540 and 810; four slots are laid out
        // whatever NUM is.
        offset = 0;
		position_one = screenW / 4;
		position_two =position_one * 2;
		position_three = position_one * 3;
        initViewPager();
        changeTab(tab);
    }
    
    protected void setTab( int tabIndex){
    	this.tab = tabIndex;
    }
    
    protected int getCurrentPagerIndex(){
    	return current;
    }
    
    /**
     * Recolours every title, giving the selected one js_tab_color_select and the rest
     * js_tab_color_normal.
     */
    protected void setTabTitle(int index_select){
    	for (int i = 0; i < NUM; i++) {
    		if (i == index_select) {
    			text[i].setTextColor(getResources().getColor(R.color.js_tab_color_select));
			}else {
				text[i].setTextColor(getResources().getColor(R.color.js_tab_color_normal));
			}
    		
		}
    }
    
    protected abstract Fragment onNewFragment(int p);
    
    protected abstract void onTabShow(int p);
    
    /**
     * Does not move the underline; only onPageSelected animates it.
     */
    private void changeTab(int index) {
	    	if (current != index) {//如果TAB和ViewPager当前位置不同（也就是Tab并没有被“滑动过”），则将Tab切换至ViewPager所在Page
	            viewPager.setCurrentItem(index);
	            current = index;
	            onTabShow(index);
	            setTabTitle(current);
	        }
        
    }
    private int offset = 0;// 动画图片偏移量
	private int position_one;// 移动到第一个界面
	private int position_two;// 移动到第二个界面
	private int position_three;// 移动到第三个界面
	private void initViewPager() {
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(NUM - 1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeTab(position);
				// Example: going from page 0 to page 2 with a 1080 px screen gives currIndex 0 and
				// a translation from offset 0 to position_two 540.
				Animation animation = null;
				switch (position) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								offset, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								0, 0, 0);
					}else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_one, 0, 0);
					}else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_two, 0, 0);
					}else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_two, 0, 0);
					}
					break;
				case 3:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_three, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_three, 0, 0);
					}else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_three, 0, 0);
					}
					break;
				
				default:
					break;
				}
				// Records the slot before the animation starts, so the next selection slides from
				// here.
				currIndex = position;
				// A TranslateAnimation does not move the view's layout position, so fill-after is
				// what keeps the image drawn at the new slot.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				view.setAnimation(animation);
				view.startAnimation(animation);
				
			}
        });
    }
    /**
     * Tab切换
     */
    class MyOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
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
            Fragment fragment = onNewFragment(position);
            Bundle args = fragment.getArguments();
            // Makes sure every page fragment has a non-null arguments bundle.
            if (args == null) args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM;
        }

    }
}
