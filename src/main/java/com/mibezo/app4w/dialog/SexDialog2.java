/*
 * Behaves exactly like SexDialog, but inflates dialog_sex1 instead of the default layout.
 */
package com.mibezo.app4w.dialog;

import android.content.Context;

import com.mibezo.app4w.R;

/**
 * 选择性别（旧版完善资料页），即 SexDialog，使用布局 dialog_sex1
 */
public class SexDialog2 extends SexDialog {

	public SexDialog2(Context context, String gender, OnChooseSexListener listener) {
		super(context, gender, listener, R.layout.dialog_sex1);
	}
}
