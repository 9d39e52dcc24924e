/*
 * Form for one price item with name, duration and price. The result travels in the static
 * Session.mPrice rather than in the intent: save fills a new Price with the three texts, and
 * delete sets it to null. Both buttons return RESULT_OK with only the "item" extra in the intent.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Utils;

public class AddPriceActivity extends BaseActivity {
	private EditText name,time,price;
	private Button save_btn;
	private Button del_btn;
	
	/**
	 * Never changed here, so the "item" extra sent back is always 0.
	 */
	private int item = 0;
	private boolean isEdite = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_price);
		name = (EditText) findViewById(R.id.name_et);
		time = (EditText) findViewById(R.id.time_et);
		price = (EditText) findViewById(R.id.price_et);
		// Duration input is limited to three characters.
		time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		save_btn = (Button) findViewById(R.id.save_btn);
		del_btn = (Button) findViewById(R.id.del_btn);
		// A fresh Price on every launch, so no values carry over from an earlier form.
		Session.mPrice = new Price();
		
		save_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (checkData()) {
					Intent i = new Intent();
					i.putExtra("item", item);
					// Setting the result before copying the fields is harmless, because the result
					// reaches the caller only after finish.
					setResult(RESULT_OK, i);
					Session.mPrice.price = price.getText().toString();
					Session.mPrice.time = time.getText().toString();
					Session.mPrice.name = name.getText().toString();
					AddPriceActivity.this.finish();
				}
			}
		});
		del_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("item", item);
				setResult(RESULT_OK, i);
				// A null Session.mPrice with RESULT_OK is how deletion is signalled.
				Session.mPrice = null;
				AddPriceActivity.this.finish();
			}
		});
	}
	/**
	 * Checks name, then price, then time; the first empty one shows a toast and returns false.
	 * Only empty text fails, so input made of spaces passes.
	 */
	private boolean checkData(){
		if (TextUtils.isEmpty(name.getText().toString())) {
			Utils.showToast(this, "未输入服务名称！");
			return false;
		}
		if (TextUtils.isEmpty(price.getText().toString())){
			Utils.showToast(this, "未输入服务价格！");
			return false;
		}
		if (TextUtils.isEmpty(time.getText().toString())){
			Utils.showToast(this, "未输入服务时长！");
			return false;
		}
		return true;
	}
}
