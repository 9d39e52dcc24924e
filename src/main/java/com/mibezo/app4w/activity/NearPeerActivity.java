/*
 * Lists nearby peers page by page in an XListView with pull-to-refresh and pull-to-load-more.
 * request asks HttpHelper.getNearWaiters for page start with the current sort key and filters,
 * passing mHandler. The handler's NEAR_INFO case refreshes the adapter from the static list and
 * stops paging once a reply reports fewer than 10 in arg1. The three tabs change the sort key and
 * the filter dialog changes gender, genre and distance; either restarts from page 1. onDestroy
 * clears the static list and resets the page.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.NearPeerAdapter;
import com.mibezo.app4w.dialog.FilterDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.mibezo.app4w.widget.xlistview.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NearPeerActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener{
	public static NearPeerActivity instance;
	/**
	 * Static, so it outlives this activity; the adapter is built on it, and onDestroy clears it.
	 */
	public static List<NearWaiter> list = new ArrayList<NearWaiter>();
	private SharedPreferences timeSP;
	private NearPeerAdapter adapter;
	private XListView mListView;
	private static int refreshCnt = 1;
	/**
	 * 1-based page number sent with each request; onLoadMore increments it and a new request
	 * resets it to 1.
	 */
	private int start = 1;
	private TextView null_text;
	private LinearLayout[] tabs = new LinearLayout[3];
	private TextView[] tabs_text = new TextView[3];
	/**
	 * Sort key sent with each request: "book_times", "fav_rate" or "distance", set by the tabs.
	 */
	private String orderby = "book_times";
	private String gender = "all";
	private String  genre_id = "0";
	/**
	 * Distance filter chosen in FilterDialog; it stays null until a choice is made.
	 */
	private String dis = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_peer_activity);
		HttpHelper.postUsageStat("view_peers");
		instance = this;
		init();
		request(false);
	}

	private void init() {
		timeSP = PreferenceManager.getDefaultSharedPreferences(this);
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		adapter = new NearPeerAdapter(this, list);
		adapter.setData(list);
		mListView.setAdapter(adapter);
		mListView.setRefreshTime(timeSP.getString("refreshTime", ""));

		null_text = (TextView) findViewById(R.id.null_text);
		
		tabs[0] = (LinearLayout) findViewById(R.id.hot_lin);
		tabs[0].setOnClickListener(this);
		tabs[1] = (LinearLayout) findViewById(R.id.good_lin);
		tabs[1].setOnClickListener(this);
		tabs[2] = (LinearLayout) findViewById(R.id.distance_lin);
		tabs[2].setOnClickListener(this);
		
		tabs_text[0] = (TextView) findViewById(R.id.hot);
		tabs_text[1] = (TextView) findViewById(R.id.good);
		tabs_text[2] = (TextView) findViewById(R.id.distance);
		
		findViewById(R.id.filter).setOnClickListener(this);
		footer = mListView.getFooterView();
	}
	
	XListViewFooter footer;
	/**
	 * A new request resets the page, empties the shared list and installs a fresh adapter with
	 * load-more re-enabled, since a short page may have disabled it. With false, the list and
	 * adapter are kept and only the page in start is asked for.
	 */
	private void request(boolean isNewRequest) {
		if(isNewRequest){
			start = 1;
			list.clear();
			mListView.setPullLoadEnable(true);
			adapter = new NearPeerAdapter(this, list);
			adapter.setData(list);
			mListView.setAdapter(adapter);
		}
		// mHandler is a field initializer, so it already exists when onCreate reaches this call.
		HttpHelper.getNearWaiters(this, mHandler, start, gender, orderby, genre_id, dis);
	}

	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(timeSP.getString("refreshTime", "刚刚"));
	}

	@Override
	public void onRefresh() {
		// Runs after a 2-second delay on mHandler. The refresh time is saved before reloading so
		// that onLoad shows it. onLoad runs right after the request is issued, so the indicator
		// stops without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				timeSP.edit().putString("refreshTime", sdf.format(new Date())).commit();
					request(true);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// Moves to the next page while keeping the current list.
					start++;
					request(false);
				onLoad();
			}
		}, 2000);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.NEAR_INFO:
				// When distance ordering is chosen, the whole list is sorted locally on every
				// reply.
				if("distance".equals(orderby)){
					Collections.sort(list, comparator);
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				// A reply with fewer than 10 in arg1 is treated as the last page: the footer hides
				// and pull-to-load stays off until the next new request.
				if(msg.arg1<10 && footer!=null){
					footer.hide();
					mListView.setPullLoadEnable(false);
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView puts its header row before the adapter items, so list position 1 is adapter
		// item 0.
		NearWaiter u = (NearWaiter) adapter.getItem(position-1);
		Intent i = new Intent(this, JsInfoWithRefreshActivity.class);
		i.putExtra("id",u.mid);
		startActivity(i);
	}

	private FilterDialog dlg;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distance_lin:
			orderby = "distance";
			show(2);
			break;

		case R.id.hot_lin:
			orderby = "book_times";
			show(0);
			break;
			
		case R.id.good_lin:
			orderby = "fav_rate";
			show(1);
			break;
			
		case R.id.filter:
			// Built once and reused; its listener stores the three filter values and reloads from
			// page 1.
			if(dlg == null){
				dlg = new FilterDialog(this, new FilterDialog.OnChooseListener() {
					@Override
					public void onChoose(String s,String type,String dis) {
						gender = s;
						genre_id = type;
						NearPeerActivity.this.dis = dis;
						request(true);
					}
				});
			}
			dlg.show();
			break;
		}
	}
	
	/**
	 * Highlights the tab at index, resets the other two and then reloads from page 1. The four
	 * arrays are parallel to tabs: 0 hot, 1 good, 2 distance, and the third tab takes the "up"
	 * arrow drawables.
	 */
	private void show(int index){
		int[] res_dra_select = new int[]{R.drawable.near_down_press,R.drawable.near_down_press,R.drawable.near_up_press};
		int[] res_dra = new int[]{R.drawable.near_down_normal,R.drawable.near_down_normal,R.drawable.near_up_normal};
		int[] res_select = new int[]{R.drawable.near_hot_press,R.drawable.near_good_press,R.drawable.near_dis_press};
		int[] res_normal = new int[]{R.drawable.near_hot_normal,R.drawable.near_good_normal,R.drawable.near_dis_normal};
		for(int i=0;i<3;i++){
			if(index == i){
				tabs[i].setBackgroundResource(res_select[i]);
				tabs_text[i].setTextColor(Color.WHITE);
				tabs_text[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, res_dra_select[i], 0);
			}else{
				tabs[i].setBackgroundResource(res_normal[i]);
				tabs_text[i].setTextColor(Color.parseColor("#995689"));
				tabs_text[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, res_dra[i], 0);
			}
		}
		request(true);
	}
	
	
	Comparator<NearWaiter> comparator = new Comparator<NearWaiter>() { 
        @Override
        public int compare(NearWaiter s1, NearWaiter s2) { 
        	// Distance from the session's longitude and latitude to each waiter's lng and lat
        	// strings, which are parsed with Double.valueOf.
        	double m1 = JcUtil.getDistance(Session.getInstance().getLongitude(), Session.getInstance().getLatitude(), Double.valueOf(s1.lng),  Double.valueOf(s1.lat));
        	double m2 = JcUtil.getDistance(Session.getInstance().getLongitude(), Session.getInstance().getLatitude(), Double.valueOf(s2.lng),  Double.valueOf(s2.lat));
            double r =m1-m2;
            // Differences within 0.0001 count as equal. For example, m1 = 1.23456 and m2 = 1.23450
            // give r = 0.00006, so the result is 0, while m1 = 2.0 and m2 = 1.5 give 1.
            return r > 0.0001 ? 1 : r < (-0.0001) ? -1 : 0;
        } 
    }; 

	@Override
	protected void onDestroy() {
		// Resets the static state so that the next instance starts with an empty list on page 1.
		super.onDestroy();
		list.clear();
		start = 1;
		refreshCnt = 1;
	}

}
