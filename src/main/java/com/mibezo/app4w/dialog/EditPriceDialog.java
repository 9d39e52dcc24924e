/*
 * Collects a technician code from a text field and passes it to the listener after closing. Cancel
 * only closes the dialog.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mibezo.app4w.R;
import com.mibezo.app4w.util.Utils;

/**
 * 输入技师工号，导入其资料和价格
 */
public class EditPriceDialog extends Dialog implements View.OnClickListener {

	private OnInputListener listener;
	private EditText edit;

	public EditPriceDialog(Context context, OnInputListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog);
		edit = (EditText) findViewById(R.id.edtext);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// The input is trimmed, so "  A12 " is passed as "A12". Blank or all-whitespace input
			// shows a toast and keeps the dialog open.
			String code = edit.getText().toString().trim();
			if (code.length() == 0) {
				Utils.showToast(getContext(), "请输入技师工号");
				return;
			}
			dismiss();
			listener.onChoose(code);
		} else {
			dismiss();
		}
	}

	public interface OnInputListener {
		/**
		 * Receives the trimmed, non-empty code the user entered.
		 */
		void onChoose(String template);
	}
}
