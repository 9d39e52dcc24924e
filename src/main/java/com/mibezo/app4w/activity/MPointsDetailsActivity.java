/*
 * Shows a paged list of point records in a pull-to-refresh XListView. Refresh and load-more
 * gestures post a delayed task that calls queryBalanceOfPaymentsDetails, which sets the page
 * number and passes it with mHandler to HttpHelper.getPointDetails. The reply comes back as a
 * message to LocalCallback, which appends the records to pointList and then either installs an
 * adapter or notifies it. The pages counter is shared by the request side and the callback.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.PointsDetailsAdapter;
import com.mibezo.app4w.data.PointDetailsData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Point;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.mibezo.app4w.lib.HttpConstantsID;

import java.util.ArrayList;
import java.util.List;

public class MPointsDetailsActivity  extends Activity implements XListView.IXListViewListener{

    private Handler mHandler;
    /**
     * Static, so the list outlives any one instance of the screen; it is cleared on every
     * first-page query and in onDestroy so records do not pile up across visits.
     */
    public static List<Point> pointList = new ArrayList<Point>();
    private SharedPreferences timeSP;
    private XListView mListView;
    private PointsDetailsAdapter mAdapter;
    /**
     * Page last requested: 0 until the first query sets it to 1, and stepped back by one whenever
     * a page comes back empty.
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
     * With isFirst true it restarts at page 1 and empties the list, notifying any existing adapter
     * so stale rows vanish at once; otherwise it moves on to the next page.
     */
    private void queryBalanceOfPaymentsDetails(Boolean isFirst) {
        if(isFirst){
            pages = 1;
            pointList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }else {
            pages ++;
        }
        HttpHelper.getPointDetails(this,mHandler,pages);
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
     * Ends both spinners and shows the time saved under "jsTime", or a fixed default text. It runs
     * as soon as the request is sent, not when the reply arrives.
     */
    @SuppressWarnings("deprecation")
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(timeSP.getString("jsTime", "刚刚"));
    }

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
        // The list stays disabled until LocalCallback handles a POINT_DETAILS reply.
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
        pointList.clear();
    }
    private class LocalCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // point details loaded
                case HttpConstantsID.POINT_DETAILS:
                    PointDetailsData  pointDetailsData= (PointDetailsData)msg.obj;
                    int listsize = pointDetailsData.data.list.size();
                    if(listsize > 0){
                        pointList.addAll(pointDetailsData.data.list);
                        // Page 1 gets a fresh adapter over pointList; later pages only notify,
                        // since the adapter already holds the same list object.
                        if(pages == 1){
                            mAdapter = new PointsDetailsAdapter(MPointsDetailsActivity.this,pointList);
                            mListView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        if(pages != 1){
                            JcUtil.showToast(MPointsDetailsActivity.this, "没有更多数据");
                        }
                        // Undoes the increment so the next load-more asks for the same page again:
                        // page 3 empty leaves pages at 2, and the next pull requests 3 once more.
                        // An empty first page drops it to 0, so the next load-more requests page 1
                        // and builds the adapter.
                        pages--;
                    }
                    mListView.setEnabled(true);
                    mListView.setClickable(true);

                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }

    }
}
