/*
 * Lists five report reasons and a cancel button. Tapping a reason closes the dialog and gives the
 * listener the reason's visible text rather than a fixed key.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;

/**
 * 举报：选择举报原因
 */
public class ReportJsInfoDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public ReportJsInfoDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report_js_info);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.item2).setOnClickListener(this);
		findViewById(R.id.item3).setOnClickListener(this);
		findViewById(R.id.item4).setOnClickListener(this);
		findViewById(R.id.item5).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Every registered view except cancel is one of item1 to item5, and each is cast to
		// TextView. Those layout items must stay TextViews, and whatever text the layout shows is
		// exactly what the listener receives.
		if (v.getId() != R.id.cancel) {
			listener.onChoose(((TextView) v).getText().toString());
		}
	}

	public interface OnChooseListener {
		void onChoose(String reason);
	}
}
