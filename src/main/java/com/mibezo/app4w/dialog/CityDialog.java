/*
 * Offers three fixed city buttons. After closing itself, it reports the text of the tapped button
 * to the listener.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;

/**
 * 选择城市：北京、杭州、深圳（名称即 Constant.city 的键）
 */
public class CityDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public CityDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city);
		findViewById(R.id.bj).setOnClickListener(this);
		findViewById(R.id.hz).setOnClickListener(this);
		findViewById(R.id.sz).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The chosen city is exactly the button's label, so the labels must match the keys callers
		// look up. Every clicked view must be a TextView.
		listener.onChoose(((TextView) v).getText().toString());
	}

	public interface OnChooseListener {
		void onChoose(String city);
	}
}
