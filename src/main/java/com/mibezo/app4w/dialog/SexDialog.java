/*
 * Presents male and female rows and colors the row that matches the current gender. A tap closes
 * the dialog and reports "male" or "female". Subclasses reuse this logic with another layout,
 * which must carry the same view ids.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;

/**
 * 选择性别，当前性别高亮
 */
public class SexDialog extends Dialog implements View.OnClickListener {

	private String gender;
	private OnChooseSexListener listener;
	private int layout;

	public SexDialog(Context context, String gender, OnChooseSexListener listener) {
		this(context, gender, listener, R.layout.dialog_sex);
	}

	/**
	 * Package-private, so only classes in this package can choose the layout; SexDialog2 uses it
	 * to supply dialog_sex1.
	 */
	SexDialog(Context context, String gender, OnChooseSexListener listener, int layout) {
		super(context, R.style.DialogTheme);
		this.gender = gender;
		this.listener = listener;
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(R.id.male_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);
		// Any gender other than these two exact lowercase strings, null included, leaves both rows
		// uncolored.
		if ("male".equals(gender)) {
			((TextView) findViewById(R.id.male_text)).setTextColor(Color.parseColor("#FF6600"));
		} else if ("female".equals(gender)) {
			((TextView) findViewById(R.id.female_text)).setTextColor(Color.parseColor("#FF6600"));
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only the two rows are registered, so any view that is not male_layout is the female row.
		listener.onChoose(v.getId() == R.id.male_layout ? "male" : "female");
	}

	public interface OnChooseSexListener {
		void onChoose(String sex);
	}
}
