/*
 * First of three registration screens. It collects a nickname, a birth year picked in DateDialog
 * and a gender, writes them onto the shared Global.user and starts AddInfo2Activity. The public
 * static instance lets the last screen close this one when registration ends. A double back press
 * within two seconds abandons registration and exits the app.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.dialog.DateDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.service.GeoService;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Utils;

public class AddInfo1Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate to the most recently created screen, so that AddInfo3Activity can finish it
	 * after the avatar upload.
	 */
	public static AddInfo1Activity instance;
	
	private EditText name;
	private TextView age;
	private ImageView male;
	private ImageView female;
	/**
	 * Selected gender: 0 for male and 1 for female. It starts at 0, so gender is sent as "male"
	 * unless the user taps the female row.
	 */
	private int current = 0;
	DateDialog dateDialog;
	/**
	 * Year string from the DateDialog callback, copied to Global.user.year. It is null until a
	 * date is picked, and that case is caught by the empty-age check, because the age text is
	 * filled in the same callback.
	 */
	String selectDate;
	/**
	 * Time of the last back press in milliseconds; 0 means there has been no press yet.
	 */
	private long time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info1);
		instance = this;
		name = (EditText)findViewById(R.id.name);
		// Limits typed nicknames to 8 characters.
		name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)}); 
		age = (TextView)findViewById(R.id.age);
		age.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built once on the first tap and reused afterwards, so its listener
				// is attached only once.
				if(dateDialog == null){
					dateDialog = new DateDialog(AddInfo1Activity.this, new DateDialog.OnSelectListener(){

						@Override
						public void selectDate(String year, String date) {
							// Only the year argument is kept; the date argument is ignored.
							selectDate  = year;
							age.setText(JcUtil.ageFormat(selectDate));
							// Dismissal is posted to mHandler as message 1 rather than called
							// directly inside the dialog's own callback.
							mHandler.sendEmptyMessage(1);
						}
						
					},R.style.DialogTheme);
				}
				dateDialog.show();
			}
		});
		male = (ImageView)findViewById(R.id.male);
		female = (ImageView)findViewById(R.id.female);
		
		findViewById(R.id.male_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);
	}
	
	/**
	 * Handles only message 1, which closes the date dialog if it is still showing; any other what
	 * value is ignored.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what){
			case 1:
				if(dateDialog != null && dateDialog.isShowing()){
					dateDialog.dismiss();
				}
				break;
			}
		}
		
	};
		
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.male_layout:
				sex(0);
				break;
			case R.id.female_layout:
				sex(1);
				break;
		}
	}
	
	/**
	 * Same checks as next, but it reuses an existing Global.user and never sets genderInt.
	 */
	public void registerNext(View v){
		String nameStr = name.getText().toString();
		if(TextUtils.isEmpty(nameStr)){
			Utils.showToast(this, "请输入昵称！");
			return;
		}
		if(nameStr.length() > 16){
			Utils.showToast(this, "昵称长度不能大于 16 位！");
			return;
		}
		String ageStr = age.getText().toString();
		if(TextUtils.isEmpty(ageStr)){
			Utils.showToast(this, "请输入年龄！");
			return;
		}
		if(Global.user == null){
			Global.user = new User();
		}
		Global.user.nickname = nameStr;
		Global.user.year = selectDate;
		Global.user.gender = current == 0?"male":"female";
		Intent i = new Intent(this, AddInfo2Activity.class);
		startActivity(i);
	}
	
	public void next(View v){
		String nameStr = name.getText().toString();
		if(TextUtils.isEmpty(nameStr)){
			Utils.showToast(this, "请输入昵称！");
			return;
		}
		if(nameStr.length() > 16){
			Utils.showToast(this, "昵称长度不能大于 16 位！");
			return;
		}
		String ageStr = age.getText().toString();
		if(TextUtils.isEmpty(ageStr)){
			Utils.showToast(this, "请输入年龄！");
			return;
		}
		// Creates a fresh User when the cached global user is null, which drops any fields already
		// on Global.user.
		if(GlobalCacheUtils.getGlobalUser() == null){
			Global.user = new User();
		}
		Global.user.nickname = nameStr;
		Global.user.year = selectDate;
		Global.user.gender = current == 0?"male":"female";
		// Keeps the numeric form of the gender (0 or 1) next to the string form.
		Global.user.genderInt = current;
		Intent i = new Intent(this, AddInfo2Activity.class);
		startActivity(i);
	}
	
	private void sex(int which){
		// Tapping the row that is already selected changes nothing.
		if(current == which){
			return;
		}
		male.setImageResource(which == 0? R.drawable.male_select_press:R.drawable.male_select_normal);
		female.setImageResource(which != 0? R.drawable.male_select_press:R.drawable.male_select_normal);
		current = which;
	}

	@Override
	public void onBackPressed() {
		long temp = System.currentTimeMillis();
		// Example: a first press at 10000 ms stores time and shows the toast. A second press at
		// 11500 ms gives a 1500 ms gap, which is within 2000, so the app exits. A press at 13000
		// ms instead gives 3000 ms and restarts the window.
		if(time != 0 && temp - time <= 2000){
			// Clears the partly built user and stops GeoService before finishing this screen and
			// exiting the app.
			Global.user = null;
			Intent intent = new Intent(this, GeoService.class);
			stopService(intent);
			AddInfo1Activity.instance.finish();
			JcjApp.getInstance().exit();
		}else{
			time = temp;
			Toast.makeText(this, "提示：注册信息未完善", Toast.LENGTH_LONG).show();
		}
	}
}
