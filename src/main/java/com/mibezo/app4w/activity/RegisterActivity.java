/*
 * Runs one screen for both account registration and password reset, chosen by the boolean forget
 * extra. That extra changes the title, hint and button text, and hides the invitation code and
 * agreement views. Requesting a code calls HttpHelper.sendSMS, whose reply arrives on mHandler and
 * starts a 60-second countdown. Meanwhile an SMS broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, pulls a six-digit code from incoming messages into the code field.
 * Submitting validates the phone number, password, code and, when registering, the invitation
 * code, then passes them to HttpHelper.register.
 */
package com.mibezo.app4w.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.Logger;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.HeaderWidget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static reference to the most recently created screen, set in onCreate.
	 */
	public static RegisterActivity instance;
	private String username;
	private String password;
	private EditText account;
	private EditText pwd;
	private EditText code_et;
	private TextView count;
	private LinearLayout send;
	private ImageView registerBack;
	private ImageView checkbox;
	private boolean forget;
	/**
	 * Text handed from the SMS receiver to handler; handleMessage copies it into the code field.
	 */
	private String strContent;
	private Handler handler;

	private IntentFilter smsFilter;
	private BroadcastReceiver smsReceiver;

	private EditText edInvitationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		instance = this;
		// Preferences file later handed to HttpHelper.register along with the form values.
		mSharedPreferences = getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		forget = getIntent().getBooleanExtra("forget", false);
		HeaderWidget header = (HeaderWidget) findViewById(R.id.header);
		header.setTitle(forget ? "重置密码" : "注册新账号");
		if (forget) {
			LinearLayout llinvitationcode = (LinearLayout) findViewById(R.id.ll_invitation_code);
			llinvitationcode.setVisibility(View.GONE);
		}
		edInvitationCode = (EditText) findViewById(R.id.invitation_code);
		account = (EditText) findViewById(R.id.account);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd.setHint(forget ? "请重新设置登陆密码" : "请设置登陆密码");
		Button but_ok = (Button) findViewById(R.id.ok);
		but_ok.setText(forget ? "确认" : "注册");
		code_et = (EditText) findViewById(R.id.code);
		count = (TextView) findViewById(R.id.count);
		send = (LinearLayout) findViewById(R.id.send);
		send.setOnClickListener(this);
		registerReceiverSms();
		checkbox = (ImageView) findViewById(R.id.checkbox);
		checkbox.setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.serve).setOnClickListener(this);
		findViewById(R.id.agreement).setVisibility(forget ? View.GONE : View.VISIBLE);
	}

	// 短信监听，识别验证码
	private void registerReceiverSms() {
		// Created here so that the code field is updated from the thread that built the views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				code_et.setText(strContent);
			}
		};

		smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority places this receiver ahead of lower-priority receivers of the same
		// ordered broadcast.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast carries the raw PDUs of the message parts, and each is decoded
				// separately.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的发送号码
					String from = sms.getOriginatingAddress();
					Logger.d("logo", "from     " + from);
					// 时间
					Time time = new Time();
					time.set(sms.getTimestampMillis());
					String str = time.format3339(true);
					Logger.d("logo", from + "  " + str);
					// Each part overwrites this text; the field update is requested only when a
					// sender is present and a code is found.
					strContent = (from + "   " + message);

					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							strContent = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		registerReceiver(smsReceiver, smsFilter);
	}

	/**
	 * Matches exactly six digits not touching other digits: in "code 123456." it finds 123456,
	 * while "1234567" has no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	/**
	 * Returns the first match, or null for empty text or no match.
	 */
	private String patternCode(String patternContent) {
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				return matcher.group();
			}
		}
		return null;
	}

	/**
	 * Agreement checkbox state, ticked at start; while it is false the ok button only shows a
	 * toast.
	 */
	private boolean check = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// While isSend is true, further taps on send do nothing.
			if (!isSend) {
				send();
			}
			break;
		case R.id.ok:
			if (!check) {
				Utils.showToast(JcjApp.getInstance(), "请同意协议");
				return;
			}
			register();
			break;
		case R.id.checkbox:
			check = !check;
			checkbox.setImageResource(check ? R.drawable.checkbox : R.drawable.checkbox_no);
			break;
		case R.id.serve:
			Intent i = new Intent(this, AgreementActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks each field in turn and stops at the first failure with a toast.
	 */
	private void register() {
		this.username = account.getText().toString().trim();
		if (!Tools.isMobileNO(username)) {
			Utils.showToast(this, "请输入正确手机号！");
			return;
		}
		password = pwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(RegisterActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() < 6) {
			Toast.makeText(RegisterActivity.this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		// The first pattern needs six or more characters, none in the CJK range U+4E00 to U+9FA5.
		// The second needs a non-space first and last character with 4 to 17 non-CJK characters
		// between them, e.g. "abc123" splits as a, bc12, 3.
		if (!Pattern.matches("^[^\u4e00-\u9fa5]{6,}$", password)) {
			Toast.makeText(RegisterActivity.this, "不能输入中文字符！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Pattern.matches("^\\S+[^\u4e00-\u9fa5]{4,17}\\S+$", password)) {
			Toast.makeText(RegisterActivity.this, "您输入的密码格式不正确！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The second pattern allows any length because its outer parts repeat, so the upper bound
		// of 18 is enforced here.
		int i = password.length();
		if (i < 6 || i > 18) {
			Utils.showToast(this, "密码长度必须是 6-18 位！");
			return;
		}
		String codeStr = code_et.getText().toString();
		if (TextUtils.isEmpty(codeStr)) {
			Utils.showToast(this, "请输入验证码！");
			return;
		}

		// Stays null for password reset, where the invitation field is hidden.
		String invitationCode = null;
		if (!forget) {
			invitationCode = edInvitationCode.getText().toString().trim();
			if (TextUtils.isEmpty(invitationCode)) {
				Utils.showToast(this, "请输入激活码！");
				return;
			}
		}

		HttpHelper.register(forget, username, password, codeStr, invitationCode, this, mSharedPreferences);
	}

	public static boolean isSend = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * Countdown length in milliseconds; CountDown ticks once per second.
	 */
	private final int TIMER = 60000;

	private void send() {
		if (!isSend) {
			String str = count.getText().toString().trim();
			// A non-empty count label means a countdown is still running, so no new code is
			// requested.
			if (TextUtils.isEmpty(str)) {
				String username = account.getText().toString().trim();
				if (TextUtils.isEmpty(username)) {
					Utils.showToast(this, "请输入手机号！");
				} else {
					// Set before the request so repeated taps cannot start a second one.
					isSend = true;
					HttpHelper.sendSMS(forget, username, this, mHandler);
				}
			}
		}
	}

	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the label is what lets send() request another code.
			count.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division, e.g. 59400 ms gives 59.
			count.setText("（" + millisUntilFinished / 1000 + "）");

		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 验证码已发送：填入并开始倒计时
			case HttpHelper.SEND_SMS:
				// The message object carries a string that is put straight into the code field.
				code_et.setText((String) msg.obj);
				// The timer is created on the first send and reused afterwards.
				if (countDown == null) {
					countDown = new CountDown(TIMER, 1000);
				}
				countDown.start();
				break;
			}
		}
	};
	private CountDown countDown;
}
