/*
 * Shows the certification standards, one per line, and reports "yes" only when the user confirms;
 * the no button just closes the dialog.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.util.Global;

/**
 * 认证标准提示，确认后提交审核
 */
public class WarningDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public WarningDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warning);
		StringBuilder sb = new StringBuilder();
		// Global.warningData must be loaded before show, because it is dereferenced here. For
		// ["A", "B"] the builder holds "A\nB\n", and trim drops the trailing newline.
		for (String s : Global.warningData.data.standard) {
			sb.append(s).append("\n");
		}
		((TextView) findViewById(R.id.message)).setText(sb.toString().trim());
		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.yes) {
			listener.onChoose("yes");
		}
	}

	public interface OnChooseListener {
		void onChoose(String which);
	}
}
