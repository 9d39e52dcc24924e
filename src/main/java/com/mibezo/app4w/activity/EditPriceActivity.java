/*
 * Edits one service price entry kept in Session.mPrice. onCreate fills the name, duration and
 * price fields from Session.mPrice when it exists and limits the duration field to three
 * characters. Save checks that no field is empty, copies the text back into Session.mPrice
 * (creating it if needed) and returns RESULT_OK with the incoming item index. Delete returns the
 * same result but leaves Session.mPrice null.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Utils;

public class EditPriceActivity extends BaseActivity {
	private Button save_btn, del_btn;
	private EditText name, time, price;
	/**
	 * The index from the "item" extra, defaulting to 0, is sent back unchanged in the result
	 * intent.
	 */
	private int item =0;
	private boolean isEdite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_price);
		name = (EditText) findViewById(R.id.name_et);
		time = (EditText) findViewById(R.id.time_et);
		price = (EditText) findViewById(R.id.price_et);
		time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

		save_btn = (Button) findViewById(R.id.save_btn);
		del_btn = (Button) findViewById(R.id.del_btn);
		item = getIntent().getIntExtra("item", 0);
		if (Session.mPrice != null) {
			name.setText(Session.mPrice.name);
			// The duration is shown through Tools.formatTime but saved back as the raw field text.
			time.setText(Tools.formatTime(Session.mPrice.time));
			price.setText(Session.mPrice.price);
		}
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkData()) {
					Intent intent = new Intent();
					intent.putExtra("item", item);
					// The result is set before the fields are copied; it is delivered once finish
					// runs, after Session.mPrice is updated.
					setResult(RESULT_OK, intent);
					if (Session.mPrice == null)
						Session.mPrice = new Price();
					Session.mPrice.price = price.getText().toString();
					Session.mPrice.time = time.getText().toString();
					Session.mPrice.name = name.getText().toString();
					finish();
				}
			}
		});
		del_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("item", item);
				setResult(RESULT_OK, intent);
				Session.mPrice = null;
				finish();
			}
		});

	}
	
	
	/**
	 * Checks name, then price, then duration; the first empty field shows its own toast and makes
	 * the method return false.
	 */
	private boolean checkData(){
		boolean valid = false;
		if (TextUtils.isEmpty(name.getText().toString())) {
			Utils.showToast(this, "未输入服务名称！");
		} else if (TextUtils.isEmpty(price.getText().toString())) {
			Utils.showToast(this, "未输入服务价格！");
		} else if (TextUtils.isEmpty(time.getText().toString())) {
			Utils.showToast(this, "未输入服务时长！");
		} else valid = true;
		return valid;
	}

	/**
	 * On each edit it copies the trimmed field text into p: type 1 sets the name, type 2 sets the
	 * price, and any other type changes nothing.
	 */
	class SpecWatcher implements TextWatcher {
		private Price p;
		private EditText edit;
		private int type;

		public SpecWatcher(Price p, EditText edit, int type) {
			this.p = p;
			this.edit = edit;
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String txt = edit.getText().toString().trim();
			if (type == 1) {
				p.name = txt;
			} else if (type == 2) {
				p.price = txt;
			}
		}
	}

}
