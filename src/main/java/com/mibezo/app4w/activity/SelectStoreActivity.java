/*
 * Lists merchants in the district whose id arrives as "id", lets the user search them by name and
 * returns the tapped merchant to the caller. onCreate requests the district's merchants with no
 * keyword, and the search button repeats the request with the trimmed text. Both replies land in
 * MyHandler as HttpHelper.MERCHANTS and replace listData and the adapter's data. Tapping a row
 * returns RESULT_OK with "name" and "id" extras; the no-store button opens AddNewStoreInfoActivity
 * instead.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.StoreSelectAdapter;
import com.mibezo.app4w.data.MerchantsData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Merchants;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectStoreActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private EditText autotv_search;
	private Button search_bt;
	private String id;// 区ID
	private StoreSelectAdapter adapter;
	private Handler mHandler = new MyHandler();
	public static SelectStoreActivity instance;
	/**
	 * Replaced by each reply, so onItemClick positions refer to the list currently shown.
	 */
	private List<Merchants> listData = new ArrayList<Merchants>();// 商家列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_store);
		instance = this;
		
		id = getIntent().getStringExtra("id");
		autotv_search = (EditText)findViewById(R.id.et_search);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new StoreSelectAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		search_bt = (Button)findViewById(R.id.search_bt);
		search_bt.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);//返回
		findViewById(R.id.no_store_bt).setOnClickListener(this);//没有店
		
		getMerchants();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if still this activity, so a newer instance keeps its reference.
		if (instance == this)
			instance = null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.search_bt:
			// Empty or space-only input shows a prompt and sends no request.
			if(!"".equals(autotv_search.getText().toString().trim())){
				HttpHelper.getMerchants(SelectStoreActivity.this,Urls.getMerchants, mHandler, autotv_search.getText().toString().trim(), id);
			}else{
				Utils.showToast(JcjApp.getInstance(), "请输入商家名称");
			}
			break;
		case R.id.no_store_bt:
			Intent intent = new Intent(this,AddNewStoreInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name goes into the search box and is read back trimmed as the returned "name".
		autotv_search.setText(listData.get(position).merchant_name);
	
		Intent i =new Intent();
		i.putExtra("name",autotv_search.getText().toString().trim());
		i.putExtra("id",listData.get(position).merchant_id);
		// The caller reads these extras in onActivityResult under its own request code.
		setResult(RESULT_OK,i);
		finish();
    }
	
	/**
	 * 获取商家的列表数据
	 */
	private void getMerchants() {
		// A null keyword asks for every merchant in the district.
		HttpHelper.getMerchants(SelectStoreActivity.this,Urls.getMerchants, mHandler, null, id);
	}

	// 处理各种请求之后的回传
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.MERCHANTS:
				// listData is reassigned and handed to the adapter so both refer to the same list
				// for later clicks.
				listData = ((MerchantsData) msg.obj).data.list;
				adapter.setData(listData);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
}
