/*
 * Displays the static user agreement layout and has no other logic.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;

/**
 * 用户协议（注册页“服务协议”链接打开）
 */
public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
	}
}
