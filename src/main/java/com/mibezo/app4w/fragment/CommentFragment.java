/*
 * Shows one tab of order comments for a single item in a pull-to-refresh XListView, chosen by the
 * "rank" argument ("good", "ok", or anything else for the third list). onCreateView resets that
 * tab's page counter and list, binds a new adapter, then sends a count request and the first page
 * request. HttpHelper answers through mHandler, which rebinds the adapter and turns off load-more
 * on a short page. The lists, page counters and comment count are static, so every instance with
 * the same rank shares and resets the same state. Refresh and load-more call request() after a
 * 2-second delay on the same handler, then stop the list indicators.
 */
package com.mibezo.app4w.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.CommentListAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.model.CommentCount;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.mibezo.app4w.widget.xlistview.XListViewFooter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评价Fragment
 */

public class CommentFragment extends Fragment implements XListView.IXListViewListener {

    //数据
    public static CommentCount commentCount;
    /**
     * There is one static list per rank. This class only clears these lists and hands them to
     * adapters; it never adds items itself.
     */
    public static List<Comment> listDataGood = new ArrayList<Comment>();
    public static List<Comment> listDataOk = new ArrayList<Comment>();
    public static List<Comment> listDataBad = new ArrayList<Comment>();
    /**
     * Last page number requested for each rank. request() increments the counter before sending,
     * so after a reset to 0 the first request asks for page 1, and each load-more asks for page 2,
     * 3 and so on.
     */
    public static int startGood = 0,startOK = 0,startBad = 0;
    //tab类别
    private String rank;
    /**
     * Spliced into both request URLs, between the base URL and the "/orders/..." suffix.
     */
    private String jid;
    private XListView listView;
    Context context;
    private CommentListAdapter adapterGood,adapterOk,adapterBad;
    private SharedPreferences timeSP;//存放刷新的时间
    XListViewFooter footerGood,footerOk,footerBad;

    /**
     * Receives HTTP replies. COMMENT_COUNT stores the count object in the static field. COMMENT
     * refreshes whichever adapter matches this fragment's own rank field.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.COMMENT_COUNT:
                    commentCount=(CommentCount)msg.obj;
                break;
                case HttpHelper.COMMENT:
                    if("good".equals(rank)){

                        adapterGood.setData(listDataGood);
                        adapterGood.notifyDataSetChanged();

                        //数据在10以下
                        if(msg.arg1 < 10 && footerGood!=null){
                            footerGood.hide();
                            listView.setPullLoadEnable(false);
                        }
                    }else if("ok".equals(rank)){
                        adapterOk.setData(listDataOk);
                        adapterOk.notifyDataSetChanged();

                        //数据在10以下
                        if(msg.arg1 < 10 && footerOk!=null){
                            footerOk.hide();
                            listView.setPullLoadEnable(false);
                        }
                    }else{
                        // Any rank other than "good" or "ok" falls through to the bad-comment
                        // list, including a null rank.
                        adapterBad.setData(listDataBad);
                        adapterBad.notifyDataSetChanged();

                        //数据在10以下
                        if(msg.arg1 < 10 && footerBad!=null){
                            footerBad.hide();
                            listView.setPullLoadEnable(false);
                        }
                    }
                break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Both values are read without a check, so the fragment must be created with an arguments
        // Bundle. A missing "rank" selects the bad list.
        jid = getArguments().getString("jid");
        rank = getArguments().getString("rank");

        timeSP = PreferenceManager.getDefaultSharedPreferences(context);

        // The count request goes out before the list view exists. Its reply only sets commentCount
        // and touches no views.
        getCommentCount();

        View view = inflater.inflate(R.layout.xlistview, container, false);

        listView = (XListView) view;
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        // Each branch restores that rank's stored refresh label, resets its page counter to 0 and
        // empties its static list before creating the adapter. A recreated view therefore starts
        // again from page 1.
        if("good".equals(rank)){
            listView.setRefreshTime(timeSP.getString("refreshTimeGood","刚刚"));
            startGood = 0;
            listDataGood.clear();
            adapterGood = new CommentListAdapter(context, listDataGood, jid, false);
            listView.setAdapter(adapterGood);
            // The footer is kept per rank so the handler can hide the matching one when a short
            // page arrives.
            footerGood = listView.getFooterView();
        }else if("ok".equals(rank)){
            listView.setRefreshTime(timeSP.getString("refreshTimeOk","刚刚"));
            startOK = 0;
            listDataOk.clear();
            adapterOk = new CommentListAdapter(context, listDataOk, jid, false);
            listView.setAdapter(adapterOk);
            footerOk = listView.getFooterView();
        }else{
            listView.setRefreshTime(timeSP.getString("refreshTimeBad","刚刚"));
            startBad = 0;
            listDataBad.clear();
            adapterBad = new CommentListAdapter(context, listDataBad, jid, false);
            listView.setAdapter(adapterBad);
            footerBad = listView.getFooterView();
        }


        // The counter was just reset, so this first request asks for page 1.
        request();

        return view;
    }


    /**
     * 取评价数目
     */
    private void getCommentCount(){

        HttpHelper.getCommentCount(context,Urls.getOrderCommentCount+jid+"/orders/count", mHandler);
    }

    /**
     * 下拉刷新 上拉加载
     */

    @Override
    public void onRefresh() {
        // The work is posted to mHandler with a 2000 ms delay, so it runs on the handler's thread
        // after the pull gesture.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The new refresh time is stored for this rank before the list is cleared, so the
                // onLoad call below shows it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                if("good".equals(rank)){
                    timeSP.edit().putString("refreshTimeGood", sdf.format(new Date())).commit();
                    startGood = 0;//下拉刷新从第一页重新取
                    listDataGood.clear();
                    adapterGood.notifyDataSetChanged();
                }else if("ok".equals(rank)){
                    timeSP.edit().putString("refreshTimeOk", sdf.format(new Date())).commit();
                    startOK = 0;//下拉刷新从第一页重新取
                    listDataOk.clear();
                    adapterOk.notifyDataSetChanged();
                }else{
                    timeSP.edit().putString("refreshTimeBad", sdf.format(new Date())).commit();
                    startBad = 0;//下拉刷新从第一页重新取
                    listDataBad.clear();
                    adapterBad.notifyDataSetChanged();
                }
                // request() sends page 1, and onLoad() stops both indicators straight away without
                // waiting for the reply in mHandler.
                request();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the existing items and only moves the page counter forward through
        // request().
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                request();
                onLoad();
            }
        }, 2000);
    }
    /** * 停止刷新和加载更多 */

    private void onLoad() {
        // Stops both indicators, whichever gesture started them. It then re-reads this rank's
        // stored refresh time, falling back to the "刚刚" label if none was saved.
        listView.stopRefresh();

        listView.stopLoadMore();
        if("good".equals(rank)){
            listView.setRefreshTime(timeSP.getString("refreshTimeGood","刚刚"));
        }else if("ok".equals(rank)){
            listView.setRefreshTime(timeSP.getString("refreshTimeOk","刚刚"));
        }else{
            listView.setRefreshTime(timeSP.getString("refreshTimeBad","刚刚"));
        }

    }
    /**
     * Increments this rank's page counter and asks HttpHelper for that page of comments, passing
     * the rank string and mHandler as the reply target.
     */
    private void request(){

        if("good".equals(rank)){
            startGood++;

            HttpHelper.getComment(context, Urls.getCommentData + jid + "/orders/comments", mHandler, startGood, rank);
        }else if("ok".equals(rank)){
            startOK++;

            HttpHelper.getComment(context, Urls.getCommentData + jid + "/orders/comments", mHandler, startOK, rank);
        }else{
            startBad++;

            HttpHelper.getComment(context, Urls.getCommentData + jid + "/orders/comments", mHandler, startBad, rank);
        }
    }
}
