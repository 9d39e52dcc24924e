/*
 * Shows a technician's reviews in a paged list, for the id passed as "jid" or, when none is
 * passed, for the logged-in user. request resets or advances page and then fetches. The handler
 * replaces the list on page 1, appends on later pages, and turns off load-more once a page returns
 * fewer than 10 items. The "mine" flag and jid are passed to CommentListAdapter, which renders the
 * rows.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.CommentListAdapter;
import com.mibezo.app4w.data.CommentListData;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 技师的评价列表
 */
public class CommentActivity extends BaseActivity implements XListView.IXListViewListener {

    private String jid;
    private XListView listView;
    private TextView null_text;
    private CommentListAdapter adapter;
    private List<Comment> listData = new ArrayList<Comment>();
    /**
     * 1-based page of the most recent request; the handler compares it to 1 to decide whether to
     * clear the list.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        jid = getIntent().getStringExtra("jid");
        if (jid == null) {//登录后无参数启动：看自己的评价
            jid = GlobalCacheUtils.getGlobalToken().mid;
        }
        boolean mine = getIntent().getBooleanExtra("mine", false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        null_text = (TextView) findViewById(R.id.null_text);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new CommentListAdapter(this, listData, jid, mine);
        listView.setAdapter(adapter);
        request(true);
    }

    private void request(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            // Load-more is re-enabled on every refresh, because an earlier short page may have
            // switched it off.
            listView.setPullLoadEnable(true);
        } else {
            page++;
        }
        String url = Urls.get_waitersComments.replace("{waiter_id}", jid);
        HttpHelper.getWaiterComments(this, url, mHandler, page);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HttpHelper.WAITER_COMMENT) {
                CommentListData data = (CommentListData) msg.obj;
                if (page == 1) {
                    listData.clear();
                }
                int size = 0;
                if (data.data != null && data.data.list != null) {
                    size = data.data.list.size();
                    listData.addAll(data.data.list);
                }
                adapter.notifyDataSetChanged();
                //数据在10以下
                if (size < 10) {
                    listView.setPullLoadEnable(false);
                }
                // The empty text appears only when nothing has been loaded at all, not when a
                // later page is empty.
                null_text.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void onRefresh() {
        request(true);
        // The refresh indicator is stopped as soon as the request is queued, not when the reply
        // arrives.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        request(false);
        listView.stopLoadMore();
    }
}
