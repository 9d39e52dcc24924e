/*
 * Tells the user that a group send is not allowed again this week. Its single button closes the
 * dialog and then notifies the listener.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 本周已群发过，不能再发
 */
public class GroupNotSendDialog extends Dialog {

	private OnAfterClickListener listener;

	public GroupNotSendDialog(Context context, int theme, OnAfterClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_not_send_dialog);
		findViewById(R.id.group_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener runs after dismiss, so any follow-up happens with this dialog
				// already closing.
				listener.onClick();
			}
		});
	}

	public interface OnAfterClickListener {
		void onClick();
	}
}
