/*
 * Prompts the user that their profile is incomplete. Both buttons close the dialog, but only the
 * go-complete button calls the listener, and always with "go".
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 资料未完善，提示去完善
 */
public class CompleteInfoPromptDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public CompleteInfoPromptDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete_info);
		findViewById(R.id.go_complete).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel produces no callback, so the caller is not told when the user declines.
		if (v.getId() == R.id.go_complete) {
			listener.onChoose("go");
		}
	}

	public interface OnChooseListener {
		void onChoose(String which);
	}
}
