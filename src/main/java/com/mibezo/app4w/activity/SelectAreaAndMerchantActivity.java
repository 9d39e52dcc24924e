/*
 * Lets the user pick a district of the city passed in the intent, then a merchant in that
 * district, and saves each choice to the user's profile before moving on to project selection.
 * onCreate reads the city id and requests the district list; MyHandler receives each reply on the
 * main thread and, for districts, fills listData and districtMap before initData builds the popup
 * list. Picking a district from the popup posts its id and resets the merchant label; the merchant
 * row opens SelectStoreActivity for a result, whose id and name are posted and then shown. Commit
 * proceeds only when a district is set and the merchant label holds a real name.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.SelectAreaAdapter;
import com.mibezo.app4w.data.DistrictData;
import com.mibezo.app4w.data.WarningData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.District;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.lib.HttpConstantsID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择商圈和商家
 */
public class SelectAreaAndMerchantActivity extends Activity implements View.OnClickListener {

    /**
     * Its text "选择商家" doubles as the "no merchant chosen" marker that the commit branch checks
     * before moving on.
     */
    private TextView store_tv;// 商家名称
    private TextView area_name;// 区名称
    private RelativeLayout area_layout;
    private TextView city;// 城市
    /**
     * Index-aligned with listData, so a clicked popup position maps to the same District in both
     * lists.
     */
    private List<String> areaListData = new ArrayList<String>();// 区县List
    private List<District> listData = new ArrayList<District>();
    /**
     * District id to name, rebuilt on each district reply so initData can label the user's saved
     * district.
     */
    private Map<String, String> districtMap = new HashMap<String, String>();
    private Handler mHandler = new MyHandler();// 处理接收到的数据
    /**
     * Used as the Context for the modify request in the popup click; onDestroy clears it only if
     * it still points at this activity, so a newer instance keeps its reference.
     */
    public static SelectAreaAndMerchantActivity instance;
    private ListView listView;
    private PopupWindow pop;
    
    /**
     * Null means no district chosen, and the merchant row also treats "0" as no district.
     */
    private String select_district_id;
    private String merchant_id;//商家id
    private String merchant_name;//商家名称
    private String city_id;//城市id
    
    private SelectAreaAdapter adapter;
    
    /**
     * Matched in onActivityResult to recognise the merchant picker's reply.
     */
    private int selectStoreRequestCode = 10;//请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area_and_merchant);
		instance = this;
		city_id = getIntent().getStringExtra("city_id");// 城市id
		// Seeded from the saved user so commit and merchant selection work with an already saved
		// district.
		select_district_id = LocalCache.getGlobalUser().district_id;
		init();
		// Requested after init so listView and area_name exist when the reply calls initData.
		getDistrictData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	/**
	 * 数据初始化 adapter 以及标题设置
	 */
	private void init() {
		findViewById(R.id.select_store_lin).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		store_tv = (TextView) findViewById(R.id.store_name);
		if(LocalCache.getGlobalUser()!=null && LocalCache.getGlobalUser().business!=null
				&& LocalCache.getGlobalUser().business.merchant_name!=null 
				&& !"".equals(LocalCache.getGlobalUser().business.merchant_name)){// 商家
			store_tv.setText(LocalCache.getGlobalUser().business.merchant_name);
		}
		city = (TextView) findViewById(R.id.city);
		if(getIntent().getStringExtra("city_name") == null){
			city.setText("未选择城市");
		}else{
			city.setText("当前城市为"+getIntent().getStringExtra("city_name"));
		}
		
		area_name = (TextView) findViewById(R.id.area_name);
		area_layout =(RelativeLayout) findViewById(R.id.area_lin);
		area_layout.setOnClickListener(this);
		
		View view = LayoutInflater.from(this).inflate(R.layout.area_select_pop_layout, null);
		// Popup height is six rows of 40dp converted to pixels, e.g. at 2x density 80px * 6 =
		// 480px.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,Tools.dip2px(this, 40)*6);
		//引用外部PopupWindow必须设置bg,开启outside触摸事件
		pop.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		pop.setOutsideTouchable(true);
		// Focusable so the popup's list takes taps and key events while it is open.
		pop.setFocusable(true);
		
		listView = (ListView)view.findViewById(R.id.pop_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes both areaListData and listData, which initData fills in the
				// same order.
				area_name.setText(areaListData.get(position));
				
				select_district_id = listData.get(position).district_id;
				// The district is saved at once; the MODIFY reply then reloads the user info.
				HttpHelper.modify(instance,select_district_id,"district_id"
						,Urls.new_postModifInfo.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
				,mHandler);//修改个人信息
				if(pop != null && pop.isShowing()){
					pop.dismiss();
				}
				// A merchant from the previous district no longer applies, and commit refuses to
				// continue while this placeholder is shown.
				store_tv.setText("选择商家");
			}
		});
		
		// Keeps the saved merchant id so commit can pass it on without a new pick.
		if (GlobalCacheUtils.getGlobalUser().business != null)
			merchant_id = GlobalCacheUtils.getGlobalUser().business.merchant_id;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The saved district is labelled only if its id is non-empty and present in the list just
		// received.
		if(LocalCache.getGlobalUser().district_id != null 
				&& !"".equals(LocalCache.getGlobalUser().district_id)){
			if(districtMap.containsKey(LocalCache.getGlobalUser().district_id)){
				area_name.setText(districtMap.get(LocalCache.getGlobalUser().district_id));// 商圈
			}
		}
		
		// Appends names in listData order so popup positions line up with listData.
		for (int i = 0; i < listData.size(); i++) {
			areaListData.add(listData.get(i).district_name);
		}
		adapter = new SelectAreaAdapter(SelectAreaAndMerchantActivity.this,areaListData);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit://下一步
			if(select_district_id == null){
				Utils.showToast(JcjApp.getInstance(), "请选择一个区");
			}else{
				// The label text, not merchant_id, decides whether a merchant is chosen: the
				// placeholder or empty text blocks the next step.
				if(!("选择商家".equals(store_tv.getText().toString()))
						&& !"".equals(store_tv.getText().toString())){//判断是否有店铺
					Intent intent_project = new Intent(this, SelectProjectActivity.class);
					intent_project.putExtra("merchant_id", merchant_id);//商家id
					startActivity(intent_project);
				}else{
					Utils.showToast(JcjApp.getInstance(), "请选择商家");
				}
			}
			break;
		case R.id.area_lin://选择区县
			// Drops the popup directly below the district row.
			pop.showAsDropDown(area_layout);
			break;
		case R.id.select_store_lin:
			// The store picker needs a real district id to list its merchants.
			if(select_district_id != null && !"0".equals(select_district_id)){
				Intent intent = new Intent(this,
						SelectStoreActivity.class);
				intent.putExtra("id", select_district_id);//区id
				
				startActivityForResult(intent, selectStoreRequestCode);
			}else{
				Utils.showToast(JcjApp.getInstance(),"请选择一个区");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取区县信息
	 */
	private void getDistrictData() {
		// The reply arrives in MyHandler as HttpHelper.DISTRICT.
		HttpHelper.getDistricts(this,
				Urls.getDistrict, mHandler, city_id);
	}
	
	/**
	 * 获取标语
	 */
	private void getWarningText() {
		// The reply arrives as HttpHelper.WARNING and is stored globally only when arg1 is 1.
		HttpHelper.getWarningText(this, mHandler);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == selectStoreRequestCode){
			// SelectStoreActivity sets RESULT_OK only when a merchant row is tapped, with "name"
			// and "id" extras.
			if(resultCode == RESULT_OK){
				// The name is shown on the label only after the save reply arrives.
				merchant_name = data.getStringExtra("name");
				merchant_id = data.getStringExtra("id");
				HttpHelper.modifyMerchant(this, merchant_id,"merchant_id"
						,Urls.new_postModifInfo.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
						,mHandler);//修改个人信息
			}
		}
	}

	// 处理各种请求之后的回传
	private class MyHandler extends Handler {
		/**
		 * The handler is created in a field initialiser during activity construction, so it runs
		 * on the main thread and may touch views.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.DISTRICT: // 获取区域
					// Replaces the list wholesale and rebuilds the id-to-name map before initData
					// uses both.
					listData = ((DistrictData) msg.obj).data.list;
					districtMap.clear();
					for(int i=0;i<listData.size();i++){
						districtMap.put(listData.get(i).district_id, listData.get(i).district_name);
					}
					initData();
				break;
			case HttpHelper.MODIFY://保存个人信息之后刷新
				// After a save the user info is fetched again so the cached user reflects the
				// change.
				HttpHelper.saveInfo(mHandler);
				break;
			case HttpHelper.WARNING:// 获取标语返回值
				if (msg.arg1 == 1) {
					Global.warningData = (WarningData) msg.obj;
				}
				break;
			case HttpConstantsID.MODIFY_MERCHANT:// 保存个人基本信息返回值
					Utils.showToast(JcjApp.getInstance(), "保存成功");
					// Null when no pick has come back, leaving the label unchanged.
					if(merchant_name != null){
						store_tv.setText(merchant_name);
					}
					HttpHelper.saveInfo(mHandler);//刷新个人信息
					break;
			default:
				break;
			}
		}
	}

}
