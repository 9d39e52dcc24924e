/*
 * Asks whether the customer showed up for an order and posts the answer to the server. The
 * presence and absence buttons send "presence" or "absence" as the confirmation field. On a reply
 * with code 0 the dialog closes and passes the same state to the listener. Any other reply toasts
 * the server error, and a network failure toasts a retry message; in both cases the dialog stays
 * open. Cancel just closes it.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

/**
 * 确认客人是否到店，提交到服务器
 */
public class ConfirmOrderDialog extends Dialog implements View.OnClickListener {

	private OnChooseListener listener;
	private OrderInfo orderInfo;

	public ConfirmOrderDialog(Context context, OnChooseListener listener, OrderInfo orderInfo) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
		this.orderInfo = orderInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_order);
		findViewById(R.id.but_presence).setOnClickListener(this);
		findViewById(R.id.but_absence).setOnClickListener(this);
		findViewById(R.id.but_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_presence:
			confirm("presence");
			break;
		case R.id.but_absence:
			confirm("absence");
			break;
		default:
			dismiss();
			break;
		}
	}

	/**
	 * The URL template gets the waiter id from the cached global token and the order id from the
	 * order. Both values must be non-null, or replace throws.
	 */
	private void confirm(final String state) {
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addBodyParameter("confirmation", state);
		String url = Urls.post_confirm_order.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
				.replace("{order_id}", orderInfo.order_id);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The response text is parsed into the base Obj. A null parse result falls through
				// to the error branch.
				Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
				if (obj != null && obj.code == 0) {
					// The dialog is dismissed only on success, so after an error the buttons
					// remain available for another attempt.
					dismiss();
					listener.onChoose(state);
				} else {
					Utils.showToast(getContext(), HttpHelper.getError(obj));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(getContext(), "网络错误，请重试！");
			}
		});
	}

	public interface OnChooseListener {
		void onChoose(String state);
	}
}
