/*
 * Lists the waiter's followers in a pull-to-refresh XListView, one page at a time through
 * HttpHelper.getFansList. request(true) resets the static page counter and list and binds a new
 * adapter; request(false) only asks for the next page. Refresh and load-more disable the list,
 * then after 500 ms on mHandler they send the request and stop the indicators. The handler
 * re-enables the list when a reply or a no-data message arrives.
 */
package com.mibezo.app4w.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.CustomerFansListAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Customer;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.mibezo.app4w.widget.xlistview.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 粉丝Fragment
 */
public class FansFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

    private TextView null_text;
    private XListView listView;

    //数据
    public static int start = 0;
    /**
     * This list and the counter start are static, so all instances share them. A new view clears
     * both through request(true).
     */
    public static List<Customer> listDataFans = new ArrayList<Customer>();

    private CustomerFansListAdapter fans_adapter;
    private XListViewFooter footer;
    private Context context;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        mSharedPreferences = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.fragment_fans, container, false);

        init(view);
        //第一次加载粉丝
        request(true);
        return view;
    }

    /**
     * Must run before request(), which uses listView and fans_adapter. Before any refresh the time
     * label is empty; after onLoad it falls back to "刚刚".
     */
    private void init(View v) {
        listView = (XListView) v.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(mSharedPreferences.getString("fansTime", ""));

        fans_adapter = new CustomerFansListAdapter(context, listDataFans);

        listView.setAdapter(fans_adapter);


        footer = listView.getFooterView();

        null_text = (TextView) v.findViewById(R.id.null_text);

    }

    /**
     * start is incremented before the call, so a reset asks for page 1 and each load-more asks for
     * the next page. The {waiter_id} in the URL is filled from the cached global token's mid.
     */
    private void request(boolean isRe) {
        if (isRe) {
            listView.setPullLoadEnable(true);
            start = 0;
            listDataFans.clear();
            fans_adapter = new CustomerFansListAdapter(context, listDataFans);
            listView.setAdapter(fans_adapter);
        }
        String followersListUrl = Urls.new_getFollowers.replace("{waiter_id}",GlobalCacheUtils.getGlobalToken().mid);
        start++;
        HttpHelper.getFansList(context, followersListUrl, mHandler, start);
    }

    /**
     * Receives replies to getFansList requests.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HttpHelper.FANS_INFO:
                    fans_adapter.setData(listDataFans);
                    fans_adapter.notifyDataSetChanged();

                    //数据在10以下
                    if (msg.arg1 < 10 && footer != null) {
                        footer.hide();
                        listView.setPullLoadEnable(false);
                    }
                    listView.setEnabled(true);
                    listView.setClickable(true);
                    break;

                // Shows the empty label and turns off load-more. The list is re-enabled in both
                // cases.
                case HttpHelper.NO_DATA_INFO:

                    null_text.setVisibility(View.VISIBLE);
                    listView.setPullLoadEnable(false);
                    listView.setEnabled(true);
                    listView.setClickable(true);
                    break;


            }
        }
    };

    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
        listView.stopRefresh();

        listView.stopLoadMore();
        listView.setRefreshTime(mSharedPreferences.getString("fansTime", "刚刚"));
    }

    /**
     * 下拉刷新上拉加载
     */
    @Override
    public void onRefresh() {
        // The list stays disabled until mHandler receives a reply.
        listView.setEnabled(false);
        listView.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                // Saves the time under "fansTime", the same key CustomerFragment uses in fans
                // mode, before onLoad reads it back.
                mSharedPreferences.edit().putString("fansTime", sdf.format(new Date())).commit();
                request(true);

                // The indicators stop right after the request is sent, not when the reply arrives.
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        listView.setEnabled(false);
        listView.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Keeps the existing rows and requests the next page.
                request(false);
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {

    }
}
