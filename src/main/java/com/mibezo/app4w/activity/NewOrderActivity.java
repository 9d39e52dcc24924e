/*
 * Shows the waiter's orders under two tabs, new (unhandled) and history, in one paged list. show
 * records the tab, recolours the tab labels and reloads. request builds the GET for the current
 * tab and page and handles the reply in a callback that captures the tab and page it was sent for,
 * so replies for a tab that is no longer selected are dropped. Tapping an order opens
 * OrderDetailsActivity with the order and its ids, and a long press asks for confirmation before
 * sending a delete request. stateText turns an order's state and confirmation into the label shown
 * on each row. The static instance is cleared in onDestroy.
 */
package com.mibezo.app4w.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.OrderData;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单页面：新订单 / 历史订单
 */
public class NewOrderActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	public static NewOrderActivity instance = null;

	/**
	 * The index matches type: 0 is the new-orders tab and 1 is the history tab.
	 */
	private TextView[] tabs = new TextView[2];
	private XListView listView;
	private TextView null_text;
	private OrderAdapter adapter;
	private List<OrderInfo> listData = new ArrayList<OrderInfo>();
	/** 0新订单 1历史订单 */
	private int type = 0;
	/**
	 * 1-based page of the latest request; callbacks compare their captured page against it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_new);
		instance = this;
		findViewById(R.id.back).setOnClickListener(this);
		tabs[0] = (TextView) findViewById(R.id.order_in);
		tabs[1] = (TextView) findViewById(R.id.order_success);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		null_text = (TextView) findViewById(R.id.null_text);
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for any header or footer rows the list adds; those
				// positions return null and are ignored.
				OrderInfo info = (OrderInfo) parent.getItemAtPosition(position);
				if (info == null) {
					return;
				}
				Intent i = new Intent(NewOrderActivity.this, OrderDetailsActivity.class);
				i.putExtra("orderInfo", info);
				i.putExtra("order_id", info.order_id);
				i.putExtra("order_customer_mid", info.mid);
				i.putExtra("viewer_mid", GlobalCacheUtils.getGlobalToken().mid);
				startActivity(i);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final OrderInfo info = (OrderInfo) parent.getItemAtPosition(position);
				if (info == null) {
					return false;
				}
				new AlertDialog.Builder(NewOrderActivity.this)
						.setMessage("是否删除此订单？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = Urls.del_order.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
										.replace("{order_id}", info.order_id);
								// The current tab type is sent along with the delete URL.
								HttpHelper.deleteOrder(NewOrderActivity.this, url, type);
							}
						})
						.setNegativeButton("取消", null)
						.show();
				return true;
			}
		});
		show(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * 显示标签并重新加载
	 * @param type 0新订单 1历史订单
	 */
	public void show(int type) {
		this.type = type;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == type ? getResources().getColor(R.color.tab_select) : Color.GRAY);
		}
		request(true);
	}

	/**
	 * 加载当前标签的订单
	 * @param isRefresh true从第一页重新加载，false加载下一页
	 */
	public void request(boolean isRefresh) {
		if (isRefresh) {
			page = 1;
			listView.setPullLoadEnable(true);
		} else {
			page++;
		}
		// The tab and page are copied now, so the async callback sees the values this request was
		// made for, even if the user switches tabs or pages before it returns.
		final int requestType = type;
		final int requestPage = page;
		String url = Urls.get_order_info.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addQueryStringParameter("page", "" + requestPage);
		// Only the new-orders tab filters by state on the server; history asks for all states and
		// filters them locally below.
		if (requestType == 0) {
			params.addQueryStringParameter("state", "unhandled");
		}
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		// Cached responses expire after 100 ms, so repeated requests fetch fresh data.
		http.configCurrentHttpCacheExpiry(100);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// Replies for a tab that is no longer shown are dropped, for example a history
				// reply that arrives after switching back to new orders.
				if (responseInfo.statusCode != 200 || requestType != type) {
					return;
				}
				OrderData data = HttpHelper.changeGsonToBean(responseInfo.result.toString(), OrderData.class);
				if (data != null && data.code == 0) {
					if (requestPage == 1) {
						listData.clear();
					}
					int size = 0;
					if (data.data != null && data.data.list != null) {
						// size counts the server's items before filtering, so a history page full
						// of unhandled orders still keeps load-more on.
						size = data.data.list.size();
						for (OrderInfo info : data.data.list) {
							//历史订单不含待处理的
							if (requestType == 0 || !"unhandled".equals(info.order_state)) {
								listData.add(info);
							}
						}
					}
					adapter.notifyDataSetChanged();
					//数据在10以下
					if (size < 10) {
						listView.setPullLoadEnable(false);
					}
					null_text.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// The page is stepped back only if no newer request has moved it since; for
					// example, a failed page 3 returns page to 2, so the next load-more retries
					// page 3.
					if (requestPage > 1 && requestPage == page) {//下一页没有取到，退回页码
						page--;
					}
					Utils.showToast(JcjApp.getInstance(), HttpHelper.getError(data).toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (requestPage > 1 && requestPage == page) {//下一页没有取到，退回页码
					page--;
				}
				JcUtil.showToast(JcjApp.getInstance(), HttpHelper.getErrorString(NewOrderActivity.this, error));
			}
		});
	}

	@Override
	public void onRefresh() {
		request(true);
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		request(false);
		listView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_in:
			show(0);
			break;
		case R.id.order_success:
			show(1);
			break;
		default:
			break;
		}
	}

	/** 订单状态文字 */
	private static String stateText(OrderInfo o) {
		// Any state other than unhandled, timeout or accepted falls through to the rejected label.
		// For accepted orders, confirmation decides the label: presence with has_comment "1"
		// counts as reviewed, and an unrecognised or missing confirmation shows awaiting arrival.
		if ("unhandled".equals(o.order_state)) {
			return "待处理";
		} else if ("timeout".equals(o.order_state)) {
			return "已超时";
		} else if ("accepted".equals(o.order_state)) {
			if ("presence".equals(o.confirmation)) {
				return "1".equals(o.has_comment) ? "已评价" : "待评价";
			} else if ("absence".equals(o.confirmation)) {
				return "爽约";
			} else if ("cancel".equals(o.confirmation)) {
				return "已取消";
			}
			return "待到店";
		}
		return "已拒绝";
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused, and every field is set on each bind, so a
			// recycled row always shows the current order.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewOrderActivity.this).inflate(R.layout.order_item_new, parent, false);
			}
			OrderInfo o = listData.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(o.nickname);
			((TextView) convertView.findViewById(R.id.time_tv)).setText("预约时间:" + JcUtil.convertDate(o.booked_time, "yyyy-MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.appraise_state)).setText(stateText(o));
			return convertView;
		}
	}
}
