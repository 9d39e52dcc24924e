/*
 * Shows the user's points balance and lets the user exchange the points. The balance is requested
 * once in onCreate. Tapping the exchange button posts an exchange, and its reply triggers a fresh
 * balance request, so the count and the button state update. Other taps open the points detail
 * list or a rules page.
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
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.PointsBalanceData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

/**
 * 积分界面
 * 
 */
public class MPointsActivity extends Activity implements View.OnClickListener {


	private TextView tvPointsCount;

	private Intent intent;
	
	private Button btnApplyCash;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mpoints);
		initView();
		// Must come after initView, because initView creates the handler that this reply goes to.
		HttpHelper.questMPointsbalance(this, mHandler);
	}

	private void initView() {
		findViewById(R.id.tv_my_wallet_rules).setOnClickListener(this);
		btnApplyCash=(Button) findViewById(R.id.btn_apply_cash);
		btnApplyCash.setOnClickListener(this);
		findViewById(R.id.text).setOnClickListener(this);
		tvPointsCount = (TextView) findViewById(R.id.tv_my_wallet_count);
		mHandler = new Handler(new LocalCallback());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//			点击兑换积分接口
		case R.id.btn_apply_cash:
			HttpHelper.postExchangesPoints(this, mHandler);
			break;
			//点击进入积分明细
		case R.id.text:
			intent = new Intent(MPointsActivity.this, MPointsDetailsActivity.class);
			startActivity(intent);
			break;
//			点击积分规则
		case R.id.tv_my_wallet_rules:
			intent = new Intent(this, WalletRulesActivity.class);
			intent.putExtra("title", "我的积分规则说明");
			// The rules page gets its title and the page address from these extras.
			intent.putExtra("bannerUri", Urls.points_rule);
			startActivity(intent);
			break;
		}

	}

	private class LocalCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HttpHelper.POST_EXCHANGES_POINTS_SUCCESS:
//				更新我的余额
				Obj obj = (Obj) msg.obj;
				if (!TextUtils.isEmpty(obj.error) && !"".equals(obj.error)) {
					Utils.showToast(JcjApp.getInstance(), obj.error);
				}
				// Re-requests the balance so the new count and the button state show after the
				// exchange.
				HttpHelper.questMPointsbalance(MPointsActivity.this, mHandler);
				break;
			case HttpHelper.MY_POINTS_BALANCE:
				PointsBalanceData data = (PointsBalanceData) msg.obj;
				String point = data.data.balance;
				tvPointsCount.setText(point);
				// Only the exact text "0" turns the button off and shows the gray background; any
				// other balance string turns it back on.
				if("0".equals(point)){
					btnApplyCash.setClickable(false);
					btnApplyCash.setBackgroundDrawable(getResources().getDrawable(R.drawable.commit_gray));
				}else{
					btnApplyCash.setClickable(true);
					btnApplyCash.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_commit_selector));
				}
				break;
			}
			return false;
		}
	}
}
