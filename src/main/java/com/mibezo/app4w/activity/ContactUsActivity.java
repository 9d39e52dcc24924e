/*
 * Shows the support hotline and, when its row is tapped, passes the same HOTLINE constant to
 * JcUtil.dialogPhone, so the displayed number and the dialled number always match.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.util.JcUtil;

/**
 * 联系我们：客服热线，点击拨打
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	/** 与系统设置中“7×24小时客服热线”相同 */
	static final String HOTLINE = "4001234567";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		((TextView) findViewById(R.id.tv_phone_num)).setText(HOTLINE);
		// Only this row is wired to the click handler.
		findViewById(R.id.rl_7_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_7_phone) {
			JcUtil.dialogPhone(this, HOTLINE);
		}
	}
}
