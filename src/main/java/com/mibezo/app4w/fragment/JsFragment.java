/*
 * Shows one paged list of peers, chosen by the "args" argument: liveness, hot, good_rate, or
 * distance for any other value. Each tab binds its adapter to one of four static lists, so every
 * instance of the same tab shares data and the handler only calls notifyDataSetChanged. Pull-down
 * reloads page 1 and pull-up loads the next page. The last refresh time is kept in the "mibezo"
 * preferences under jsTime.
 */
package com.mibezo.app4w.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.JsInfoWithRefreshActivity;
import com.mibezo.app4w.adapter.JsListActiveAdapter;
import com.mibezo.app4w.adapter.JsListAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 同行列表Fragment（活跃、人气、好评、距离）
 */
public class JsFragment extends Fragment implements XListView.IXListViewListener {

    //数据，由HttpHelper.getJsListInfo填充
    public static List<Js> listData_liveness = new ArrayList<Js>();
    public static List<Js> listData_hot = new ArrayList<Js>();
    public static List<Js> listData_good = new ArrayList<Js>();
    public static List<Js> listData_distance = new ArrayList<Js>();

    private String tab;
    private List<Js> listData;
    private XListView listView;
    private BaseAdapter adapter;
    private Context context;
    private SharedPreferences mSharedPreferences;
    /**
     * Page number sent with the next request: reset to 1 on refresh and incremented on each
     * load-more.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        mSharedPreferences = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);
        tab = getArguments().getString("args");
        View view = inflater.inflate(R.layout.jlist_fragment, container, false);

        // The same tab string selects the sort field in orderby, so both chains must agree. An
        // unknown tab falls into the distance list and distance ordering.
        if ("liveness".equals(tab)) {
            listData = listData_liveness;
            // Only the liveness tab uses the active-style adapter; the other three share
            // JsListAdapter.
            adapter = new JsListActiveAdapter(context, listData);
        } else if ("hot".equals(tab)) {
            listData = listData_hot;
            adapter = new JsListAdapter(context, listData);
        } else if ("good_rate".equals(tab)) {
            listData = listData_good;
            adapter = new JsListAdapter(context, listData);
        } else {
            listData = listData_distance;
            adapter = new JsListAdapter(context, listData);
        }

        listView = (XListView) view.findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(mSharedPreferences.getString("jsTime", ""));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Js js = (Js) parent.getItemAtPosition(position);
                if (js != null) {
                    Intent i = new Intent(context, JsInfoWithRefreshActivity.class);
                    i.putExtra("id", js.mid);
                    startActivity(i);
                }
            }
        });

        request(true);
        return view;
    }

    /**
     * A refresh starts over at page 1 and turns load-more back on, since a short page may have
     * turned it off. Otherwise the request advances one page; for example, page 1 becomes 2 on the
     * first pull-up.
     */
    private void request(boolean isRe) {
        if (isRe) {
            page = 1;
            listView.setPullLoadEnable(true);
        } else {
            page++;
        }
        HttpHelper.getJsListInfo(context, mHandler, page, null, null, orderby(), null, tab);
    }

    /** 标签对应的排序字段 */
    private String orderby() {
        if ("liveness".equals(tab)) {
            return "last_active_time";
        } else if ("hot".equals(tab)) {
            return "book_times";
        } else if ("good_rate".equals(tab)) {
            return "fav_rate";
        }
        return "distance";
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to Integer as the number of items returned. Fewer than 10 marks the
            // last page, so the footer is hidden and pull-up loading stays off until a refresh
            // turns it back on.
            if (msg.what == HttpHelper.JSINFO) {
                adapter.notifyDataSetChanged();
                //数据在10以下
                if ((Integer) msg.obj < 10) {
                    listView.getFooterView().hide();
                    listView.setPullLoadEnable(false);
                }
            }
        }
    };

    /**
     * 停止刷新和加载更多
     */
    private void onLoad() {
        // Called right after the request is issued, so the indicators stop without waiting for the
        // response.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(mSharedPreferences.getString("jsTime", "刚刚"));
    }

    @Override
    public void onRefresh() {
        // The work is delayed 500 ms and posted on mHandler, so it runs on the main thread. The
        // new timestamp is saved before onLoad reads it back into the label.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                mSharedPreferences.edit().putString("jsTime", sdf.format(new Date())).commit();
                request(true);
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request(false);
                onLoad();
            }
        }, 500);
    }
}
