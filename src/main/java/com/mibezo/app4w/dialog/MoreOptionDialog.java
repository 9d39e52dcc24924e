/*
 * Shows a small menu with a report entry and a cancel entry. Either button closes the dialog, and
 * only report reaches the listener, as the string "report".
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 技师主页“更多”菜单
 */
public class MoreOptionDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public MoreOptionDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_option_dialog);
		findViewById(R.id.report).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes for both buttons before any callback runs; cancel ends here with no
		// callback.
		dismiss();
		if (v.getId() == R.id.report) {
			listener.onChoose("report");
		}
	}

	public interface OnChooseListener {
		void onChoose(String which);
	}
}
