/*
 * Lets the user pick an image source: the album button reports "native" and the camera button
 * reports "camera". Neither choice closes the dialog, so the caller must dismiss it after acting.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibezo.app4w.R;

/**
 * 选择图片来源：本地相册或拍照（由调用者关闭）
 */
public class SettingHeadPicDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;

	public SettingHeadPicDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_head_pic);
		findViewById(R.id.native_pic).setOnClickListener(this);
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.native_pic:
			listener.onChoose("native");
			break;
		case R.id.take_photo:
			listener.onChoose("camera");
			break;
		// Only cancel reaches this branch, since it is the only other registered view; it closes
		// the dialog without calling the listener.
		default:
			dismiss();
			break;
		}
	}

	public interface OnChooseListener {
		void onChoose(String which);
	}
}
