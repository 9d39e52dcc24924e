/*
 * Fetches a customer's recent bookings with the current waiter as soon as the dialog is created,
 * and lists each booking time as a text row. The request uses the waiter id from the cached global
 * token and the customer id given to the constructor. A missing or empty list shows a single
 * placeholder row. A parse failure or non-zero code shows a toast, and the close button works at
 * any time.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.RecentBookedData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

/**
 * 客人最近的预约记录
 */
public class LatelyOrderDialog extends Dialog {

	private String customerMid;
	private LinearLayout content;

	public LatelyOrderDialog(Context context, int theme, String customerMid) {
		super(context, theme);
		this.customerMid = customerMid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lately_order_dialog);
		// The container must be assigned before load() runs, because the response callback appends
		// rows to it.
		content = (LinearLayout) findViewById(R.id.content);
		findViewById(R.id.lately_exist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		load();
	}

	private void load() {
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addQueryStringParameter("customer_id", customerMid);
		String url = Urls.getRecentBooked.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				RecentBookedData data = HttpHelper.changeGsonToBean(responseInfo.result.toString(), RecentBookedData.class);
				if (data != null && data.code == 0) {
					// Null data, a null list and an empty list all produce the same single
					// placeholder row.
					if (data.data == null || data.data.list == null || data.data.list.isEmpty()) {
						addRow("暂无预约记录");
					} else {
						for (RecentBookedData.RecentBooked b : data.data.list) {
							// Each booking time is formatted with the pattern yyyy-MM-dd HH:mm and
							// added in the order the server returned.
							addRow(JcUtil.convertDate(b.booked_time, "yyyy-MM-dd HH:mm"));
						}
					}
				} else {
					// A null parse result shows a generic message; otherwise the server's error
					// text is shown.
					Utils.showToast(getContext(), data == null ? "服务器开小差了，请稍后再试~~！" : data.error);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(getContext(), "网络错误，请重试！");
			}
		});
	}

	/**
	 * Rows are only ever appended and nothing clears the container, so load() must run once per
	 * dialog, as onCreate does.
	 */
	private void addRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#333333"));
		// The padding is in raw pixels: 10 above and 10 below each row.
		tv.setPadding(0, 10, 0, 10);
		content.addView(tv);
	}
}
