/*
 * Shows a merchant's service prices as a checkable list and posts the chosen ones before opening
 * the photo upload screen. With a non-empty merchant id it fetches the merchant detail, whose
 * price field is JSON parsed into Price objects; with an empty id it uses the "items" list from
 * the intent and starts fully selected. Selection lives in two places: isAll, toggled by the check
 * box, and the adapter's static selectMap of position to Price, which is read only when isAll is
 * false. changeCheckBoxState clears the select-all mark without touching selectMap.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.SelectProjectAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.MerchantsDetail;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.lib.HttpConstantsID;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SelectProjectActivity extends Activity implements View.OnClickListener{

	private ImageView checkBox;
	private ListView listView;
	private SelectProjectAdapter adapter;
	private List list;
	private boolean isAll;
	private String merchant_id;//商家id
	private Handler mHandler = new MyHandler();
	public static SelectProjectActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_project);
		instance = this;
		
		merchant_id = getIntent().getStringExtra("merchant_id");//获取商家id
		list = new ArrayList();
		// Built before init so the list view has an adapter; isAll is still false at this point.
		adapter = new SelectProjectAdapter(this, list, isAll);
		init();
		// An empty id means the items came with the intent; a null id goes to getMerchantProject,
		// which shows an id error toast.
		if(!"".equals(merchant_id))
			getMerchantProject();//获取项目信息
		else {//默认全选
			isAll = true;
			list = getIntent().getParcelableArrayListExtra("items");
			adapter.setDataChange(list, isAll);
			checkBox.setImageResource(R.drawable.all_select_choose);
			// Fills selectMap so each position i maps to its Price, matching the all-selected
			// state.
			for(int i=0;i<list.size();i++){
				SelectProjectAdapter.selectMap.put(i, (Price)list.get(i));
			}
		}
	}
	
	private void init(){
		checkBox = (ImageView)findViewById(R.id.check_box);
		checkBox.setOnClickListener(this);
		findViewById(R.id.next_tv).setOnClickListener(this);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_box:
			isAll = !isAll;
			checkBox.setImageResource(isAll? R.drawable.all_select_choose : R.drawable.all_select_normal);
			adapter.setDataChange(list, isAll);
			break;
		case R.id.next_tv:
			// With select-all on, the whole list is posted and selectMap is not read.
			if(isAll){
				HttpHelper.postPrice(this,mHandler,list);
			}else{
				List<Price> listData = new ArrayList<Price>();
				// Collects whatever the adapter recorded; an empty map means nothing is selected.
				for (Map.Entry<Integer, Price> entry : SelectProjectAdapter.selectMap.entrySet()) {
					listData.add(entry.getValue());
				}
				if(listData.size() == 0){
					JcUtil.showToast(JcjApp.getInstance(), "请选择项目");
				}else{
					HttpHelper.postPrice(this,mHandler,listData);
				}
			}
			break;
		}
	}
	
	/**
	 * 获取商家的项目列表
	 */
	private void getMerchantProject() {
		if(merchant_id != null){
			HttpHelper.getMerchantsDetail(this, mHandler, merchant_id);// 获取该商户的服务项目
		}else{
			JcUtil.showToast(JcjApp.getInstance(), "商家id错误");
		}
	}

	/**
	 * 取消全选
	 */
    public void changeCheckBoxState(){
    	// Acts only while select-all is on, so repeated calls leave it off.
    	if(isAll){
    		isAll = !isAll;
    		checkBox.setImageResource(R.drawable.all_select_normal);
    	}
    	
    }
	
	// 处理各种请求之后的回传
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpConstantsID.MERCHANTS_DETAIL_INFO: // 商家
				MerchantsDetail merchant = (MerchantsDetail)msg.obj ;//商家对象
				// The price field holds a JSON array of Price; a null parse result keeps the
				// previous list.
				Price[] price = new Gson().fromJson(//获取商家的服务项目
						merchant.price, Price[].class);
				if(price !=null){
					// Arrays.asList gives a fixed-size list backed by the parsed array.
					list = Arrays.asList(price);
				}
				adapter.setDataChange(list, isAll);
				break;
			case HttpConstantsID.PRICE://保存项目信息后请求上传个人照片页面
				// A successful save opens photo upload; this activity is not finished.
				Intent intent_photo = new Intent(instance,UploadPersonalPhotoActivity.class);
				startActivity(intent_photo);
				break;
			default:
				break;
			}
		}
	}
}
