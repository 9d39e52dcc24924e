/*
 * Shows the fans half of a customers/fans screen; the customers half is a separate activity it
 * jumps to. onCreate logs a usage stat, wires the tab views, starts the count requests and adds a
 * FansFragment to the container. getConsumersCount calls getFollowersCount from both its success
 * and failure callbacks, so the two requests run one after the other. The tab labels are written
 * only when the followers request succeeds. Tapping the customer tab replaces this activity with
 * CustomerActivity.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.CountData;
import com.mibezo.app4w.fragment.FansFragment;
import com.mibezo.app4w.im.BaseActivity;
import com.mibezo.app4w.im.ChatAllHistoryFragment;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.stat.StatService;

public class CustomerNewActivity extends BaseActivity implements
        OnClickListener {

    /**
     * tabs_lin holds the two clickable tab containers and tabs their labels; show restyles only
     * entries 0 and 1 of each.
     */
    private LinearLayout[] tabs_lin = new LinearLayout[2];
    private TextView[] tabs = new TextView[3];
    private Fragment[] fragments = new Fragment[2];
    TextView tv_customerCount, tv_FansCount;
    private FansFragment fansFragment;
    /**
     * Set by the first request and read only after the second succeeds; it stays null if the first
     * failed, and setCount then leaves that label alone.
     */
    private String customerCount;
    private String followersCount;
    private TextView tv_send_group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_new);
        HttpHelper.postUsageStat("view_consumers");
        initView();
        getConsumersCount();

        // show is not called here, so the tab backgrounds stay as the layout defines them until a
        // tab is tapped.
        fansFragment = new FansFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fansFragment, "chathis").commit();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        tv_send_group = (TextView) findViewById(R.id.tv_send_group);
        tabs[0] = (TextView) findViewById(R.id.time);
        tabs[1] = (TextView) findViewById(R.id.count);
        tabs[2] = (TextView) findViewById(R.id.distance);
        tabs_lin[0] = (LinearLayout) findViewById(R.id.time_lin);
        tabs_lin[0].setOnClickListener(this);
        tabs_lin[1] = (LinearLayout) findViewById(R.id.count_lin);
        tabs_lin[1].setOnClickListener(this);
        fragments[0] = new ChatAllHistoryFragment();
        fragments[1] = new FansFragment();
        // These resolve to the same views as tabs[0] and tabs[1], so setCount writes the counts
        // into the tab labels themselves.
        tv_customerCount = (TextView) findViewById(R.id.time);
        tv_FansCount = (TextView) findViewById(R.id.count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.time_lin:// 客户
            show(0);
            break;
        case R.id.count_lin: // 粉丝
            StatService.trackCustomEvent(this, "app4w_011", "");
            show(1);
            break;
        default:
            break;
        }
    }

    /**
     * @param index
     *            [0.客户 1.粉丝]
     */
    private void show(int index) {
        // res and res_select run parallel to tabs_lin: tab i gets res_select[i] when selected and
        // res[i] otherwise. For example, show(1) gives tab 0 near_hot_normal with white text and
        // tab 1 near_dis_press with tab_select text.
        int res[] = { R.drawable.near_hot_normal, R.drawable.near_dis_normal };
        int res_select[] = { R.drawable.near_hot_press,
                R.drawable.near_dis_press };
        for (int i = 0; i < 2; i++) {
            if (index == i) {
                tabs_lin[i].setBackgroundResource(res_select[i]);
                tabs[i].setTextColor(getResources().getColor(R.color.tab_select));
            } else {
                tabs_lin[i].setBackgroundResource(res[i]);
                tabs[i].setTextColor(Color.WHITE);
            }
        }
        // The group-send button shows only for the customer tab. Picking that tab then opens
        // CustomerActivity with no transition animation and finishes this one, so Back does not
        // return here.
        tv_send_group.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            Intent i = new Intent(CustomerNewActivity.this,
                    CustomerActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    public void getConsumersCount() {
        // The {waiter_id} placeholder in the URL template is replaced with the mid of the cached
        // global token; getFollowersCount builds its URL the same way.
        String url = Urls.getConsumersCount.replace("{waiter_id}",
                GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);
        RequestParams params = HttpHelper.getTokenParams(true);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        Gson gson = new Gson();
                        // The raw result is parsed as CountData: code 0 means success, and
                        // data.count holds the count as a string.
                        CountData countData = gson.fromJson(
                                objectResponseInfo.result.toString(),
                                CountData.class);
                        if (countData.code == 0) {
                            customerCount = countData.data.count;
                        } else {
                            Utils.showToast(CustomerNewActivity.this,
                                    "请求失败！");
                        }
                        // Called after either branch, and again from onFailure, so the followers
                        // count is requested even when the customer count fails.
                        getFollowersCount();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Utils.showToast(CustomerNewActivity.this, "请求失败！");
                        getFollowersCount();
                    }
                });
    }

    public void getFollowersCount() {
        String url = Urls.getFollowersCount.replace("{waiter_id}",
                GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils http = new HttpUtils(Tools.getUserAgentString());
        http.configCurrentHttpCacheExpiry(100);
        RequestParams params = HttpHelper.getTokenParams(true);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        Gson gson = new Gson();
                        CountData countData = gson.fromJson(
                                objectResponseInfo.result.toString(),
                                CountData.class);
                        if (countData.code == 0) {
                            followersCount = countData.data.count;
                            // The only place that updates the labels; customerCount may still be
                            // null here if the first request failed.
                            setCount(customerCount, followersCount);
                        } else {
                            Utils.showToast(CustomerNewActivity.this,
                                    "请求失败！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Utils.showToast(CustomerNewActivity.this, "请求失败！");
                    }
                });
    }

    /**
     * Null or empty values leave the matching label untouched; setCount("12", "5") gives 客户12 and
     * 粉丝5.
     */
    public void setCount(String customerCount, String FansCount) {
        if (!TextUtils.isEmpty(customerCount)) {
            tv_customerCount.setText("客户" + customerCount);
        }
        if (!TextUtils.isEmpty(FansCount)) {
            tv_FansCount.setText("粉丝" + FansCount);
        }
    }

}
