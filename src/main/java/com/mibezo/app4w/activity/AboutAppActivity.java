/*
 * Shows a fixed set of feature introduction pages in a swipeable pager, each page a centred
 * TextView built on demand from PAGES. The previous and next arrows step the pager by one page.
 * showArrows hides whichever arrow would step past either end; it runs from the page-change
 * listener and once at startup for page 0.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;

/**
 * 功能介绍：左右翻页的介绍页
 */
public class AboutAppActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each entry is one page, with the title and description separated by a blank line. The array
	 * length is both the page count and the bound that showArrows checks for the last page.
	 */
	private static final String[] PAGES = {
			"接单\n\n顾客下单后立即提醒，一键接受或拒绝",
			"顾客\n\n查看常来的顾客和粉丝，在线聊天，群发消息",
			"个人主页\n\n上传照片、设置项目价格，让更多顾客认识你",
			"钱包与积分\n\n收入明细随时查看，余额可提现到支付宝" };

	private ViewPager vpGuide;
	private ImageView previousIv;
	private ImageView nextIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_layout);
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		previousIv = (ImageView) findViewById(R.id.previous_iv);
		nextIv = (ImageView) findViewById(R.id.next_iv);
		previousIv.setOnClickListener(this);
		nextIv.setOnClickListener(this);

		vpGuide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// The TextView itself serves as the page key, which is why isViewFromObject compares
			// by identity and destroyItem removes that same view.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(AboutAppActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setPadding(60, 0, 60, 0);
				page.setTextSize(18);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpGuide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showArrows(position);
			}
		});
		// The page-change listener fires only when the page changes, so the arrows for the first
		// page are set here.
		showArrows(0);
	}

	private void showArrows(int position) {
		// INVISIBLE rather than GONE keeps the hidden arrow's space reserved in the layout.
		previousIv.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		nextIv.setVisibility(position == PAGES.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_iv:
			vpGuide.setCurrentItem(vpGuide.getCurrentItem() - 1);
			break;
		case R.id.next_iv:
			vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}
}
