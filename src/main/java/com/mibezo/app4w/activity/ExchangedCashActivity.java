/*
 * Shows the withdrawal screen and submits a withdrawal request. Each time the screen resumes it
 * asks the server for three things: the bound Alipay account, the wallet balance and the
 * withdrawal limits. Every reply, and the reply to a submitted withdrawal, comes back through the
 * one Handler whose LocalCallback fills in the views. The amount typed in yuan is turned into
 * whole cents before it is sent, and the balance comes back in cents and is shown as yuan with two
 * decimals.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.PaymentAccountAlipayData;
import com.mibezo.app4w.data.WalletBalanceData;
import com.mibezo.app4w.data.WithdrawLimitData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.PaymentAccountAlipay;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Utils;

/**
 * 提现
 * 
 */
public class ExchangedCashActivity extends Activity implements View.OnClickListener {

	private TextView tvAlipayName;

	private TextView tvAlipayAccount;

	private TextView tvMyWalletCount;

	private Intent intent;

	private EditText etExchangedCashNum;

	private Handler mHandler;

	private TextView tvExchangedCashNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchanged_cash);
		initView();
	}

	private void initView() {
		tvAlipayName = (TextView) findViewById(R.id.tv_alipay_name);
		tvAlipayAccount = (TextView) findViewById(R.id.tv_alipay_account);
		tvMyWalletCount = (TextView) findViewById(R.id.tv_my_wallet_count);
		tvExchangedCashNotify = (TextView) findViewById(R.id.tv_exchanged_cash_notify);
		Button btnApplyCash = (Button) findViewById(R.id.btn_apply_cash);
		btnApplyCash.setOnClickListener(this);
		etExchangedCashNum = (EditText) findViewById(R.id.et_exchanged_cash_num);
		findViewById(R.id.tv_modify_alipay_account).setOnClickListener(this);
		// The requests in onResume post their replies to this handler, so it must exist before
		// onResume runs; onCreate calls initView first, so it does.
		mHandler = new Handler(new LocalCallback());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All three requests are repeated on every resume, so coming back from
		// BindAlipayAccountActivity shows the newly bound account.
		HttpHelper.getPaymentAccountForAlipay(this, mHandler);
		HttpHelper.questMWalletbalance(this, mHandler);
		HttpHelper.questWithdrawLimit(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_cash:
			applyCash();
			break;
		case R.id.tv_modify_alipay_account:
			intent = new Intent(this, BindAlipayAccountActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void applyCash() {
		// Only exactly empty text gets this toast; text made only of spaces reaches parseDouble,
		// which throws, and gets the second toast.
		if ("".equals(etExchangedCashNum.getText().toString())) {
			JcUtil.showToast(this, "请输入金额");
		} else {
			long amountCents;
			try {
				// Rounding instead of a cast absorbs binary float error: "0.29" times 100 gives
				// 28.999999999999996, which a cast would cut to 28 but Math.round turns into 29.
				// No range check against the displayed limits is done here.
				amountCents = Math.round(Double.parseDouble(etExchangedCashNum.getText().toString()) * 100);
			} catch (NumberFormatException e) {
				JcUtil.showToast(this, "请输入正确的金额");
				return;
			}
			HttpHelper.exchangedCash(this, mHandler, "" + amountCents);
		}
	}

	private class LocalCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
//			提现接口
			case HttpHelper.EXCHANGED_CASH_SUCCESS:
				Obj obj = (Obj) msg.obj;
				if (!TextUtils.isEmpty(obj.error) && !"".equals(obj.error)) {
					Utils.showToast(JcjApp.getInstance(), obj.error);
				}
				// The screen closes after this reply whether or not an error text came with it.
				finish();
				break;
//			用于获取我的钱包余额
			case HttpHelper.MY_WALLET_BALANCE:
				WalletBalanceData data = (WalletBalanceData) msg.obj;
				// The balance string is an integer count of cents. For example "1205" gives 12 and
				// 5, and the zero pad turns that into "12.05".
				long balance = Long.parseLong(data.data.balance);
				long cents = balance % 100;
				tvMyWalletCount.setText(balance / 100 + "." + (cents < 10 ? "0" : "") + cents);
				break;
//			支付宝获取接口
			case HttpHelper.GET_PAYMENT_ACCOUNT_FOR_ALIPAY:
				PaymentAccountAlipay paymentAccountAlipay = ((PaymentAccountAlipayData) msg.obj).data;
				tvAlipayName.setText(paymentAccountAlipay.real_name);
				tvAlipayAccount.setText(paymentAccountAlipay.account);
				break;
			case HttpHelper.GET_WITHDRAW_LIMIT:
				WithdrawLimitData withdrawLimitData = (WithdrawLimitData) msg.obj;

				String min = JcUtil.formatTWOdecimals(withdrawLimitData.data.min, false);
				String max = JcUtil.formatTWOdecimals(withdrawLimitData.data.max, false);
				tvExchangedCashNotify.setText("(提现金额不低于" + min + "元，不超过" + max + "元)");
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}
}
