/*
 * Shows a waiter's customers screen with two header tabs and a send-message button, and loads the
 * customer and fan totals from the server. onCreate builds the views, sets the tab arguments and
 * starts getConsumersCount, which always hands off to getFollowersCount. Only after a successful
 * fan-count reply does setCount write both totals into the tab labels. The fan tab opens
 * CustomerNewActivity and closes this screen instead of switching in place. onDestroy resets the
 * static list data and paging counters held in CustomerFragment, so the next visit starts from an
 * empty first page.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.CountData;
import com.mibezo.app4w.fragment.CustomerFragment;
import com.mibezo.app4w.fragment.CustomerNewFragment;
import com.mibezo.app4w.fragment.FansFragment;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.stat.StatService;

/**
 * 客户页面
 * 
 */
public class CustomerActivity extends CustomerTabPagerActivity implements
		View.OnClickListener {

	/**
	 * Clickable containers for the two tabs, matched by index to the first two entries of tabs.
	 */
	private LinearLayout[] tabs_lin = new LinearLayout[2];
	/**
	 * Three label views looked up by id, though only indexes 0 and 1 are restyled in show.
	 */
	private TextView[] tabs = new TextView[3];
	private Fragment[] fragments = new Fragment[2];
	private TextView tv_send_group;
	/**
	 * These refer to the same views as tabs[0] and tabs[1], so setCount overwrites the tab titles
	 * with the totals.
	 */
	TextView tv_customerCount, tv_FansCount;
	/**
	 * Filled by the two count requests in turn; customerCount stays null if the first request
	 * fails.
	 */
	private String customerCount, followersCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		HttpHelper.postUsageStat("view_consumers");
		initView();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The tab key list given to the pager base class; position 1 matches the "fans" flag set
		// in onNewFragment.
		setArgs(new String[] { "customer", "fans" });
		getConsumersCount();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		tv_send_group = (TextView) findViewById(R.id.tv_send_group);// 发送消息
		tv_send_group.setOnClickListener(this);
		tabs[0] = (TextView) findViewById(R.id.time);
		tabs[1] = (TextView) findViewById(R.id.count);
		tabs[2] = (TextView) findViewById(R.id.distance);
		tabs_lin[0] = (LinearLayout) findViewById(R.id.time_lin);
		tabs_lin[0].setOnClickListener(this);
		tabs_lin[1] = (LinearLayout) findViewById(R.id.count_lin);
		tabs_lin[1].setOnClickListener(this);
		// 创建Fragment
		fragments[0] = new CustomerNewFragment();
		fragments[1] = new FansFragment();
		tv_customerCount = (TextView) findViewById(R.id.time);
		tv_FansCount = (TextView) findViewById(R.id.count);
	}

	/**
	 * Highlights tab index with its pressed drawable and the tab_select colour and resets the
	 * other tab to its normal drawable with white text.
	 */
	private void show(int index) {
		int[] res = { R.drawable.near_hot_normal, R.drawable.near_dis_normal };
		int[] res_select = { R.drawable.near_hot_press,
				R.drawable.near_dis_press };
		for (int i = 0; i < 2; i++) {
			if (index == i) {

				tabs_lin[i].setBackgroundResource(res_select[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.tab_select));
			} else {
				tabs_lin[i].setBackgroundResource(res[i]);
				tabs[i].setTextColor(Color.WHITE);
			}
		}

		tv_send_group.setVisibility(index == 0 ? View.VISIBLE : View.GONE);// 发送消息按钮只在第一个标签显示
		// Choosing the fan tab replaces this activity with CustomerNewActivity, with transition
		// animations turned off by passing 0, 0.
		if (index == 1) {
			Intent i = new Intent(CustomerActivity.this,
					CustomerNewActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	@Override
	protected void onTabShow(int index) {
	}

	@Override
	protected Fragment onNewFragment(int position) {
		CustomerFragment f = new CustomerFragment();
		Bundle args = new Bundle();
		args.putBoolean("fans", position == 1);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CustomerFragment keeps lists and paging counters in static fields that outlive this
		// activity, so they are cleared here.
		CustomerFragment.listData.clear();
		CustomerFragment.listDataFans.clear();
		CustomerFragment.start = 0;
		CustomerFragment.refreshCnt = 0;
		CustomerFragment.startFans = 0;
		CustomerFragment.refreshCntFans = 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.time_lin:
			show(0);
			break;
		case R.id.count_lin:
			StatService.trackCustomEvent(this, "app4w_011", "");
			show(1);
			break;
		case R.id.tv_send_group://发送消息
			StatService.trackCustomEvent(this, "app4w_012", "");// 老客页面发送消息
			Intent intent = new Intent(CustomerActivity.this,
					SendGroupMsgActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取客户数
	 */
	public void getConsumersCount() {
		// Puts the logged-in waiter's mid from the global token into the URL template.
		String url = Urls.getConsumersCount.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		// Sets a 100 cache expiry so repeated visits fetch fresh totals.
		http.configCurrentHttpCacheExpiry(100);
		RequestParams requestParams = HttpHelper.getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, url, requestParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(
							ResponseInfo<Object> objectResponseInfo) {
						Gson gson = new Gson();
						CountData countData = gson.fromJson(
								objectResponseInfo.result.toString(),
								CountData.class);
						if (countData.code == 0) {
							customerCount = countData.data.count;
						} else {
							Utils.showToast(CustomerActivity.this, "请求失败！");
						}
						// The fan request runs whether or not this reply carried a customer count.
						getFollowersCount();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(CustomerActivity.this, "请求失败！");
						getFollowersCount();
					}
				});
	}

	/**
	 * 获取粉丝数
	 */
	public void getFollowersCount() {
		String url = Urls.getFollowersCount.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		http.configCurrentHttpCacheExpiry(100);
		RequestParams requestParams = HttpHelper.getTokenParams(true);
		http.send(HttpRequest.HttpMethod.GET, url, requestParams,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(
							ResponseInfo<Object> objectResponseInfo) {
						Gson gson = new Gson();
						CountData countData = gson.fromJson(
								objectResponseInfo.result.toString(),
								CountData.class);
						if (countData.code == 0) {
							followersCount = countData.data.count;
							// The totals are shown only from here, so a failed fan request leaves
							// both labels unchanged.
							setCount(customerCount, followersCount);
						} else {
							Utils.showToast(CustomerActivity.this, "请求失败！");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showToast(CustomerActivity.this, "请求失败！");
					}
				});
	}

	/**
	 * 设置客户数和粉丝数
	 */
	public void setCount(String customerCount, String followersCount) {
		// Null or empty counts are skipped, leaving the existing label; a count of "0" also hides
		// the send-message button.
		if (!TextUtils.isEmpty(customerCount)) {
			tv_customerCount.setText("客户" + customerCount);
			if ("0".equals(customerCount)) {
				// 客户数为0时不显示发送消息按钮
				tv_send_group.setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(followersCount)) {
			tv_FansCount.setText("粉丝" + followersCount);
		}
	}

}
