/*
 * Collects a real name, a payment account and an SMS code, then submits the binding. The send
 * button asks the server to text a code to the logged-in phone number. When mHandler receives
 * SEND_SMS, it disables the button and runs a 60-second CountDown that shows the remaining seconds
 * and re-enables the button when it finishes. A GET_PAYMENT_ACCOUNT_FOR_ALIPAY message means the
 * binding succeeded and closes the screen.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.HeaderWidget;

/** 绑定支付宝账户：真实姓名、支付宝账号、短信验证码（发到登录手机号） */
public class BindAlipayAccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this screen. It is set just before a code
	 * request goes out, and while it is true, taps on send do nothing.
	 */
	public static boolean isSend = false;
	/**
	 * Countdown length in milliseconds: 60000 ms with a 1000 ms tick gives about 60 on-screen
	 * updates.
	 */
	private final int TIMER = 60000;

	private EditText etName;
	private EditText etAccount;
	private EditText etCode;
	private Button send;
	private String phone;
	private CountDown countDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_alipay_account);
		((HeaderWidget) findViewById(R.id.header)).setTitle("绑定支付宝");
		etName = (EditText) findViewById(R.id.et_alipay_name);
		etAccount = (EditText) findViewById(R.id.et_alipay_account);
		etCode = (EditText) findViewById(R.id.code);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		findViewById(R.id.btn_apply_cash).setOnClickListener(this);
		phone = JcUtil.getAccountPhoneNum();
		// The masked number is shown only when the number has at least seven characters. A shorter
		// or missing number leaves the label as laid out.
		if (phone != null && phone.length() >= 7) {
			((TextView) findViewById(R.id.tv_phone_num)).setText(JcUtil.mistinessPhone(phone));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			if (!isSend) {
				if (TextUtils.isEmpty(phone)) {
					Utils.showToast(this, "未找到登录手机号，请重新登录");
				} else {
					isSend = true;
					HttpHelper.sendSMSBindPaymentAccount(this, phone, mHandler);
				}
			}
			break;
		case R.id.btn_apply_cash:
			bind();
			break;
		}
	}

	/**
	 * Fields are checked in order and only the first empty one is reported. The request is sent
	 * only when all three fields are non-blank after trimming.
	 */
	private void bind() {
		String name = etName.getText().toString().trim();
		String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Utils.showToast(this, "请输入真实姓名");
		} else if (TextUtils.isEmpty(account)) {
			Utils.showToast(this, "请输入支付宝账号");
		} else if (TextUtils.isEmpty(code)) {
			Utils.showToast(this, "请输入验证码");
		} else {
			HttpHelper.bindAlipayAccount(this, mHandler, name, account, code);
		}
	}

	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send.setEnabled(true);
			send.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left shows as 59.
			send.setText("重新发送（" + millisUntilFinished / 1000 + "）");
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 验证码已发送：开始倒计时
			case HttpHelper.SEND_SMS:
				send.setEnabled(false);
				// The timer is created once and restarted on later sends.
				if (countDown == null) {
					countDown = new CountDown(TIMER, 1000);
				}
				countDown.start();
				break;
			// 绑定成功
			case HttpHelper.GET_PAYMENT_ACCOUNT_FOR_ALIPAY:
				Utils.showToast(BindAlipayAccountActivity.this, "绑定成功");
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching the button after the screen is destroyed.
		if (countDown != null) {
			countDown.cancel();
		}
	}
}
