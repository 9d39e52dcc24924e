/*
 * Second registration screen. It picks a business type through TypeDialog and a city through
 * CityDialog, then adds genre and city_id to the Global.user built by AddInfo1Activity. It POSTs
 * all five profile fields to the modify-info URL and opens AddInfo3Activity when the server
 * answers with code 0. While the request is running, the next button is disabled and a progress
 * indicator is shown.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.dialog.CityDialog;
import com.mibezo.app4w.dialog.TypeDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Constant;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddInfo2Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate so that AddInfo3Activity can finish this screen once the avatar upload
	 * succeeds.
	 */
	public static AddInfo2Activity instance;
	/**
	 * Type code returned by TypeDialog; 0 means nothing has been chosen yet, and next rejects it.
	 */
	private int typeInt = 0;
	/**
	 * City id looked up from the chosen city name. It stays null until a city is picked.
	 */
	private String cityStr;
	TextView info2_business;
	TextView info2_city;

	private Button next_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info2);
		instance = this;
		info2_business = (TextView) findViewById(R.id.info2_business);
		info2_city = (TextView) findViewById(R.id.info2_city);
		findViewById(R.id.info2_business).setOnClickListener(this);
		findViewById(R.id.info2_city).setOnClickListener(this);

		next_button = (Button)findViewById(R.id.next);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.info2_business:
				new TypeDialog(this, new TypeDialog.OnChooseTypeListener(){

					@Override
					public void onChoose(int type) {
						// The raw code is stored even when it falls outside 1 to 4. For example,
						// type 7 shows the default label but still sends genre_id "7".
						typeInt = type;
						switch (type){
						case 1:
							info2_business.setText("足疗技师");
							break;
						case 2:
							info2_business.setText("按摩技师");
							break;
						case 3:
							info2_business.setText("SAP技师");
							break;
						case 4:
							info2_business.setText("中医推拿");
							break;
						default:
							info2_business.setText("足疗技师");
							break;
						}
					}
					
				}).show();
				break;
			case R.id.info2_city:
				new CityDialog(this, new CityDialog.OnChooseListener(){

					@Override
					public void onChoose(String city) {
						// Maps the displayed city name to its id through Constant.city. A name
						// that is not in the map leaves cityStr null, so next refuses to continue.
						cityStr = Constant.city.get(city);
						info2_city.setText(city);
					}
					
				}).show();
				break;
		}
	}

	public void next(View v){
		if(typeInt == 0){
			Utils.showToast(this, "请选择类型！");
			return;
		}
		if(TextUtils.isEmpty(cityStr)){
			Utils.showToast(this, "请选择城市！");
			return;
		}
		// Relies on Global.user already existing from the first screen.
		Global.user.genre = typeInt;
		Global.user.city_id = cityStr;

		HttpUtils http = new HttpUtils(
				Tools.getUserAgentString());

		// Starts from HttpHelper's token parameters and then adds the profile fields as body
		// parameters.
		RequestParams params = HttpHelper.getTokenParams(true);

		params.addBodyParameter("nickname", Global.user.nickname);
		params.addBodyParameter("gender", Global.user.gender);
		params.addBodyParameter("year", Global.user.year);
		params.addBodyParameter("genre_id", "" + Global.user.genre);
		params.addBodyParameter("city_id", "" + Global.user.city_id);

		// The {waiter_id} placeholder in the URL is replaced with the mid of the cached global
		// token.
		http.send(HttpRequest.HttpMethod.POST, Urls.new_postModifInfo.
						replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid), params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {

						CustomProgress.getInstance().showProgress(AddInfo2Activity.this);
						// Blocks repeat taps while the request is in flight. Each callback path
						// turns the button back on.
						next_button.setClickable(false);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						Obj o;
						// The response text is parsed into Obj, and only a non-null result with
						// code 0 counts as success. Anything else hides the progress indicator and
						// shows a failure toast.
						o = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(),
								Obj.class);
						if (o != null && o.code == 0) {
							CustomProgress.getInstance().hideProgress();
							Intent i = new Intent(AddInfo2Activity.this, AddInfo3Activity.class);
							AddInfo2Activity.this.startActivity(i);
							next_button.setClickable(true);
						}else {
							CustomProgress.getInstance().hideProgress();
							Utils.showToast(AddInfo2Activity.this, "信息添加失败，请重新修改！");
							next_button.setClickable(true);
						}
					}

					@Override
					public void onFailure(HttpException exception,
										  String msg) {
						// A network failure only restores the UI and shows no message.
						CustomProgress.getInstance().hideProgress();
						next_button.setClickable(true);
					}
				});
	}
	
	public void previous(View v){
		// Returns to AddInfo1Activity, which stays on the back stack.
		finish();
	}
}
