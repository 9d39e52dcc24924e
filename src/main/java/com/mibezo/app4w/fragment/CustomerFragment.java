/*
 * Lists a waiter's customers, or followers when the "fans" argument is true, in a pull-to-refresh
 * XListView, paging through HttpHelper.getCustomer with a sort key. Three tab headers change the
 * sort key and restart from page 1, and a fourth opens the group-message screen. request(true)
 * resets the page counter, empties the matching static list and binds a fresh adapter before
 * asking for the next page; request(false) only asks for the next page. Refresh and load-more
 * disable the list and send the request after 500 ms. MyHandler re-enables the list when a reply
 * or a no-data message arrives.
 */
package com.mibezo.app4w.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.SendGroupMsgActivity;
import com.mibezo.app4w.adapter.CustomerFansListAdapter;
import com.mibezo.app4w.adapter.CustomerListAdapter;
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
 * 顾客和粉丝Fragment
 */
public class CustomerFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Empty-state label. It is shown when NO_DATA_INFO arrives, and nothing here hides it again.
     */
    private TextView null_text;
    private XListView listView;

    //数据
    public static int start = 0,startFans = 0,refreshCnt=0,refreshCntFans=0;
    /**
     * These lists and the counters are static, so every instance of this fragment shares them.
     * listData backs customer mode and listDataFans backs fans mode.
     */
    public static List<Customer> listData = new ArrayList<Customer>();
    public static List<Customer> listDataFans = new ArrayList<Customer>();

    /**
     * adapter shows listData and adapterCount shows listDataFans; both are CustomerListAdapter
     * instances.
     */
    private CustomerListAdapter adapter,adapterCount;//两套adapter对应两套数据
    private CustomerFansListAdapter fans_adapter;
    XListViewFooter footer;
    private Context context;
    private SharedPreferences mSharedPreferences;

    private boolean isFansTab;//指定需要显示哪一种

    //tab
    private LinearLayout[] tabs_lin = new LinearLayout[3];
    /**
     * Index i of tabs and tabs_lin refers to the same tab: 0 is time, 1 is count, 2 is distance,
     * matching the index passed to show().
     */
    private TextView[] tabs = new TextView[3];
    /**
     * Sort key sent with every request. It also decides which adapter MyHandler refreshes:
     * "book_times" selects adapterCount, any other value selects adapter.
     */
    private String orderby = "latest_booked_time";
    Handler mHandler = new MyHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        mSharedPreferences = context.getSharedPreferences("mibezo",Context.MODE_PRIVATE);

        // Falls back to customer mode if the "fans" flag is absent, but getArguments() itself must
        // not be null.
        isFansTab =getArguments().getBoolean("fans",false);

        View view = inflater.inflate(R.layout.fragment_customer, container, false);

        null_text = (TextView) view.findViewById(R.id.null_text);
        init(view);

        request(true);//重新打开时从第一页重新取
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each sort tab sets orderby before calling show(), because show() immediately calls
        // request(true), which reads it.
        switch (v.getId()){
            case R.id.time_lin:
                orderby = "latest_booked_time";
                show(0);
            break;
            case R.id.count_lin:
                orderby = "book_times";
                show(1);
            break;
            case R.id.distance_lin:
                orderby = "range";
                show(2);
            break;
            case R.id.group_lin:
                group();
            break;
        }
    }

    /**
     * Wires the three sort tabs and the group button to onClick and sets up the list for the
     * current mode. It must run before request(), which uses listView. Both modes hide the top
     * bar. Fans mode sets orderby to "book_times" so that MyHandler picks adapterCount.
     */
    private void init(View v){
        tabs[0] = (TextView) v.findViewById(R.id.time);
        tabs[1] = (TextView) v.findViewById(R.id.count);
        tabs[2] = (TextView) v.findViewById(R.id.distance);
        tabs_lin[0] = (LinearLayout) v.findViewById(R.id.time_lin);
        tabs_lin[0].setOnClickListener(this);
        tabs_lin[1] = (LinearLayout) v.findViewById(R.id.count_lin);
        tabs_lin[1].setOnClickListener(this);
        tabs_lin[2] = (LinearLayout) v.findViewById(R.id.distance_lin);
        tabs_lin[2].setOnClickListener(this);

        v.findViewById(R.id.group_lin).setOnClickListener(this);
        listView = (XListView) v.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        if (isFansTab){
            v.findViewById(R.id.customer_top_lin).setVisibility(View.GONE);
            listView.setRefreshTime(mSharedPreferences.getString("fansTime", ""));

            adapterCount = new CustomerListAdapter(context,listDataFans);
            listView.setAdapter(adapterCount);
            orderby = "book_times";
        }else{
            v.findViewById(R.id.customer_top_lin).setVisibility(View.GONE);
            listView.setRefreshTime(mSharedPreferences.getString("customerTime", ""));

            adapter = new CustomerListAdapter(context,listData);
            listView.setAdapter(adapter);
            orderby = "latest_booked_time";
        }
        // One footer serves both modes; MyHandler hides it when the last page arrives.
        footer = listView.getFooterView();
    }

    /**
     * Gives the tab at index the pressed background, white text and pressed arrow, and resets the
     * other two to normal. It then reloads from page 1 with the current orderby. index must be 0
     * to 2.
     */
    private void show(int index){
        int[] res = {R.drawable.near_hot_normal,R.drawable.near_good_normal,R.drawable.near_dis_normal};
        int[] res_select = {R.drawable.near_hot_press,R.drawable.near_good_press,R.drawable.near_dis_press};
        for (int i = 0,len = tabs.length;i<len;i++){
            if(index == i){
                tabs_lin[i].setBackgroundResource(res_select[i]);
                tabs[i].setTextColor(Color.WHITE);
                tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_up_press, 0);
            }else{
                tabs_lin[i].setBackgroundResource(res[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.tab_select));
                tabs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.near_up_normal, 0);
            }
        }

        request(true);
    }

    /**
     * When isRe is true, this re-enables load-more (a short page may have turned it off), sets the
     * counter to 0, clears the list and binds a new adapter. The counter is then incremented and
     * sent, so a reset asks for page 1. After two load-mores, for example, start is 3.
     */
    private void request(boolean isRe){
        if(isRe){
            listView.setPullLoadEnable(true);
            if(isFansTab){
                startFans = 0;
                listDataFans.clear();
                adapterCount = new CustomerListAdapter(context,listDataFans);
                listView.setAdapter(adapterCount);
            }else{
                start = 0;
                listData.clear();
                adapter = new CustomerListAdapter(context,listData);
                listView.setAdapter(adapter);
            }

        }
        // The {waiter_id} placeholder in the endpoint template is filled with the mid of the
        // cached global token, which must already be set.
        String customerListUrl = Urls.new_getConsumers.replace("{waiter_id}",GlobalCacheUtils.getGlobalToken().mid);
        if(isFansTab){
            startFans++;
            HttpHelper.getCustomer(context, customerListUrl, mHandler, startFans, orderby);
        }else {
            start++;
            HttpHelper.getCustomer(context, customerListUrl, mHandler, start, orderby);
        }

    }
    /**
     * Opens the group-message activity using the fragment's activity as context.
     */
    private void group(){
        Intent intent = new Intent(context,SendGroupMsgActivity.class);
        context.startActivity(intent);
    }


    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
       // Stops both indicators and shows the stored refresh time for the current mode, falling
       // back to "刚刚" if none was saved.
       if (isFansTab){
           listView.stopRefresh();

           listView.stopLoadMore();
           listView.setRefreshTime(mSharedPreferences.getString("fansTime","刚刚"));
       }else{
           listView.stopRefresh();

           listView.stopLoadMore();
           listView.setRefreshTime(mSharedPreferences.getString("customerTime","刚刚"));
       }
    }

    /**
     * 下拉刷新上拉加载
     */
    @Override
    public void onRefresh() {
        // The list stays disabled until MyHandler gets a reply, which blocks taps while the
        // request is pending.
        listView.setEnabled(false);
        listView.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFansTab){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    // The time is saved before request(true) so that onLoad can show it.
                    // "fansTime" is the same key FansFragment uses, and "customerTime" belongs to
                    // customer mode.
                    mSharedPreferences.edit().putString("fansTime", sdf.format(new Date())).commit();
                    request(true);
                }else{
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    mSharedPreferences.edit().putString("customerTime", sdf.format(new Date())).commit();
                    request(true);
                }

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


    /**
     * For CUSTOMER_INFO, rebinds the adapter that orderby selects to its static list. When arg1 is
     * below 10 (a short, final page) it hides the footer and stops load-more. It then re-enables
     * the list that onRefresh or onLoadMore disabled.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.CUSTOMER_INFO:{//顾客数据返回
                    if("book_times".equals(orderby)){
                        adapterCount.setData(listDataFans);
                        adapterCount.notifyDataSetChanged();
                    }else{
                        adapter.setData(listData);
                        adapter.notifyDataSetChanged();
                    }

                    //数据在10以下
                    if(msg.arg1<10&&footer!=null){
                        footer.hide();
                        listView.setPullLoadEnable(false);
                    }

                    listView.setEnabled(true);
                    listView.setClickable(true);

                break;
                    }

                // No results: shows the empty label, turns off load-more, re-enables the list and
                // hides the footer. The footer is set in init, so this relies on init having run.
                case HttpHelper.NO_DATA_INFO:{
                    null_text.setVisibility(View.VISIBLE);
                    listView.setPullLoadEnable(false);
                    listView.setEnabled(true);
                    listView.setClickable(true);
                    null_text.setVisibility(View.VISIBLE);
                    footer.hide();
                break;
            }

            }
        }
    }

}
