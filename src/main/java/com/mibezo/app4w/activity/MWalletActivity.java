/*
 * Shows the wallet balance and routes taps to the rules page, the details list or a cash
 * withdrawal. Balance and Alipay account requests go through HttpHelper with mHandler, and their
 * replies arrive as messages to LocalCallback, which updates the balance text or opens the next
 * screen. The balance is requested in onCreate and again in onResume, so it is reloaded whenever
 * the screen returns to the front.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.PaymentAccountAlipayData;
import com.mibezo.app4w.data.WalletBalanceData;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Urls;

public class MWalletActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvMyWalletCount;
    /**
     * Reused by every click and reply that opens another screen; it holds only the last intent
     * built.
     */
    private Intent intent;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwallet);
        // initView must run first because it creates mHandler, through which the request replies.
        initView();
        HttpHelper.questMWalletbalance(this,mHandler);
    }
    private void initView() {
        findViewById(R.id.tv_my_wallet_rules).setOnClickListener(this);
        findViewById(R.id.btn_apply_cash).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        tvMyWalletCount = (TextView)findViewById(R.id.tv_my_wallet_count);
        mHandler = new Handler(new LocalCallback());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_wallet_rules:
                intent = new Intent(MWalletActivity.this,WalletRulesActivity.class);
                intent.putExtra("title", "我的钱包规则说明");
                intent.putExtra("bannerUri", Urls.wallet_rule);
                startActivity(intent);
                break;
            case R.id.btn_apply_cash:
                applyCash();
                break;
            case R.id.text:
                intent = new Intent(MWalletActivity.this,MWalletDetailsActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Withdrawal first fetches the linked Alipay account; which screen opens is decided only when
     * the reply reaches LocalCallback.
     */
    private void applyCash() {
        HttpHelper.getPaymentAccountForAlipay(this,mHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpHelper.questMWalletbalance(this,mHandler);
    }

    private class LocalCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // wallet balance loaded
                case HttpHelper.MY_WALLET_BALANCE:
                    WalletBalanceData data = (WalletBalanceData)msg.obj;
                    // The balance is shown through JcUtil.formatTWOdecimals rather than as the raw
                    // value.
                    tvMyWalletCount.setText(JcUtil.formatTWOdecimals(data.data.balance,false));
                    break;
                // Alipay payment account loaded
                case HttpHelper.GET_PAYMENT_ACCOUNT_FOR_ALIPAY:
                    PaymentAccountAlipayData paymentAccountAlipayData = (PaymentAccountAlipayData)msg.obj;
                    String account = paymentAccountAlipayData.data.account;
                    // An empty account string means none is linked, so the user is sent to bind
                    // one; any other value opens the cash exchange screen. Written as
                    // "".equals(account), a null account gives false and also goes to the exchange
                    // screen.
                    if("".equals(account)){
                        intent = new Intent(MWalletActivity.this,BindAlipayAccountActivity.class);
                    }else{
                        intent = new Intent(MWalletActivity.this , ExchangedCashActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
            return false;
        }

    }
}
