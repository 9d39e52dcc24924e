/*
 * Offers two fixed rejection reasons and a close button. Choosing a reason closes the dialog and
 * reports the key "no_time" or "already_offwork" to the listener; close only dismisses.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 拒绝订单：选择原因
 */
public class OrderRejectedReasonDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public OrderRejectedReasonDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_rejected_reason);
		findViewById(R.id.no_time).setOnClickListener(this);
		findViewById(R.id.already_offwork).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view dismisses first; the close button matches neither branch, so the listener
		// never learns that the rejection was abandoned.
		dismiss();
		if (v.getId() == R.id.no_time) {
			listener.onChoose("no_time");
		} else if (v.getId() == R.id.already_offwork) {
			listener.onChoose("already_offwork");
		}
	}

	public interface OnChooseListener {
		void onChoose(String reason);
	}
}
