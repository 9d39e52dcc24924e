/*
 * Shows the group-message rule notice and reports which of its two buttons was tapped, without
 * closing itself.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 群发规则提示（由调用者关闭）；传回下次是否还提示
 */
public class GroupMsgDialog extends Dialog implements View.OnClickListener {

	private OnSelectListener listener;

	public GroupMsgDialog(Context context, OnSelectListener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_msg_dialog);
		findViewById(R.id.group_msg_know).setOnClickListener(this);
		findViewById(R.id.group_msg_not).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Sends true for group_msg_know and false for group_msg_not, autoboxed to Boolean. Closing
		// the dialog is left to the caller.
		listener.isNeedNotify(v.getId() == R.id.group_msg_know);
	}

	public interface OnSelectListener {
		void isNeedNotify(Boolean needShow);
	}
}
