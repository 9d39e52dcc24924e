/*
 * Shows the wallet's payment records as a paged, pull-to-refresh XListView. A refresh or load-more
 * gesture waits 500 ms, then queryBalanceOfPaymentsDetails picks the page and asks
 * HttpHelper.getBalanceOfPaymentsDetails for it, passing mHandler. LocalCallback receives the
 * reply, appends its records to walletListInfos and binds or refreshes the adapter. The pages
 * field links the request to the reply handling, and initView must run before the first query
 * because it creates the handler.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.BalanceOfPaymentsDetailsAdapter;
import com.mibezo.app4w.data.WalletDetailsData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.WalletListInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MWalletDetailsActivity extends Activity implements XListView.IXListViewListener{

    private Handler mHandler;
    /**
     * Static and shared across instances; cleared on every first-page query and in onDestroy.
     */
    public static List<WalletListInfo> walletListInfos = new ArrayList<WalletListInfo>();
    private SharedPreferences timeSP;
    private XListView mListView;
    private BalanceOfPaymentsDetailsAdapter mAdapter;
    /**
     * Last page requested; set to 1 by a first-page query, raised by load-more, lowered again when
     * a page is empty.
     */
    private int pages = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwallet_details);
        initView();
        queryBalanceOfPaymentsDetails(true);
    }

    /**
     * isFirst restarts at page 1, empties the list and notifies any adapter so old rows disappear
     * before the reply; false just advances one page.
     */
    private void queryBalanceOfPaymentsDetails(Boolean isFirst) {
        if(isFirst){
            pages = 1;
            walletListInfos.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }else {
            pages ++;
        }
        HttpHelper.getBalanceOfPaymentsDetails(this,mHandler,"wallet",pages);
    }

    private void initView() {
        timeSP = getSharedPreferences("mibezo", MODE_PRIVATE);
        mListView = (XListView)findViewById(R.id.listView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mHandler = new Handler(new LocalCallback());
    }

    /**
     * Stops both spinners and shows the saved "jsTime" text or a fixed default. Called right after
     * the request is issued, not when the reply lands.
     */
    @SuppressWarnings("deprecation")
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(timeSP.getString("jsTime", "刚刚"));
    }

    /**
     * Spinners stop at once; the restart from page 1 follows 500 ms later.
     */
    @Override
    public void onRefresh() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // 加载数据
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryBalanceOfPaymentsDetails(true);
                // 更新完成后调用该方法
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // Input stays off until a WALLET_DETAILS_DATA reply turns it back on.
        mListView.setEnabled(false);
        mListView.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryBalanceOfPaymentsDetails(false);
                // 更新完成后调用该方法
                onLoad();
            }
        }, 500);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        walletListInfos.clear();
    }
    private class LocalCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // balance of payments details loaded
                case HttpHelper.WALLET_DETAILS_DATA:
                    WalletDetailsData walletDetailsData = (WalletDetailsData)msg.obj;
                    int listSize = walletDetailsData.data.list.size();
                    if(listSize > 0){
                        walletListInfos.addAll(walletDetailsData.data.list);
                        // Only page 1 creates and sets an adapter; later pages notify, since the
                        // adapter wraps the same list object.
                        if(pages == 1){
                            mAdapter = new BalanceOfPaymentsDetailsAdapter(MWalletDetailsActivity.this,walletListInfos);
                            mListView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        if(pages != 1){
                            JcUtil.showToast(MWalletDetailsActivity.this, "没有更多数据");
                        }
                        // Rolls the counter back so the next load-more retries that page:
                        // requesting page 4 and getting nothing leaves pages at 3. An empty first
                        // page leaves it at 0, so the next load-more asks for page 1 and sets the
                        // adapter then.
                        pages--;
                    }
                    mListView.setEnabled(true);
                    mListView.setClickable(true);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }

    }
}
