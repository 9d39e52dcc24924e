package com.mibezo.app4w.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.OrderData;
import com.mibezo.app4w.data.UserData;
import com.mibezo.app4w.dialog.CompleteInfoPromptDialog;
import com.mibezo.app4w.im.ChatHistoryActivity;
import com.mibezo.app4w.lib.HttpConstantsID;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.LoginManager;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.service.GeoService;
import com.mibezo.app4w.service.OrderRemindService;
import com.mibezo.app4w.service.OrederRemindBroadCast;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.BannerWidget;

/**
 * 主界面：轮播图、功能入口、签到
 */
public class MainActivityByRefresh extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static reference, set in onCreate and cleared in onDestroy.
	 */
	public static MainActivityByRefresh instance;

	private BannerWidget banner;
	private TextView orderNew;
	private View msgNew;
	private TextView msgNum;
	/** 已打开登录页，等待登录完成 */
	private boolean waitLogin = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpHelper.CHECK:
				// 资料未完善时提示去完善
				User user = ((UserData) msg.obj).data;
				// The prompt shows when there is no passport state, or when the state is register
				// and the profile is still auditable; any other state shows nothing.
				if (user.passport_state == null || ("register".equals(user.passport_state)
						&& "auditable".equals(user.profile_audited_state))) {
					new CompleteInfoPromptDialog(MainActivityByRefresh.this,
							new CompleteInfoPromptDialog.OnChooseListener() {
								@Override
								public void onChoose(String which) {
									if ("go".equals(which)) {
										startActivity(new Intent(MainActivityByRefresh.this, SettingInfoActivity.class));
									}
								}
							}).show();
				}
				break;
			case HttpHelper.CONFIRM_ORDER_LIST:
				// 已接受待确认的订单交给提醒服务
				for (OrderInfo info : ((OrderData) msg.obj).data.list) {
					Intent intent = new Intent(MainActivityByRefresh.this, OrderRemindService.class);
					intent.putExtra("orderInfo", info);
					startService(intent);
				}
				break;
			case HttpHelper.ACCOUNT_ACTIVITY_QUERY_DATA:
				// Account activity data came back, so the banner is reloaded.
				HttpHelper.banner(banner);
				break;
			case HttpConstantsID.SIGN:
				Utils.showToast(MainActivityByRefresh.this, "签到成功");
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other screens send this action to close the home screen.
			if ("com.mibezo.toHome".equals(action)) {
				finish();
			} else if (EMChatManager.getInstance().getNewMessageBroadcastAction().equals(action)) {
				showUnread();
			} else {
				// 用户信息有变，重新获取
				HttpHelper.accountActivityQueryData(MainActivityByRefresh.this, mHandler);
			}
		}
	};

	private OrederRemindBroadCast orderReceiver = new OrederRemindBroadCast() {
		@Override
		protected void onNewMessage() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;

		banner = (BannerWidget) findViewById(R.id.banner);
		orderNew = (TextView) findViewById(R.id.order_new);
		msgNew = findViewById(R.id.msg_new);
		msgNum = (TextView) findViewById(R.id.msg_num);
		findViewById(R.id.tv_NearPeerActivity).setOnClickListener(this);
		findViewById(R.id.tv_CustomerActivity).setOnClickListener(this);
		findViewById(R.id.tv_NewOrderActivity).setOnClickListener(this);
		findViewById(R.id.tv_ChatHistoryActivity).setOnClickListener(this);
		findViewById(R.id.tv_personal_center).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.sign).setOnClickListener(this);

		IntentFilter filter = new IntentFilter("com.mibezo.toHome");
		filter.addAction("com.mibezo.addIntent");
		filter.addAction("com.mibezo.getinfodata");
		filter.addAction(EMChatManager.getInstance().getNewMessageBroadcastAction());
		registerReceiver(receiver, filter);
		// Order broadcasts use their own receiver and filter.
		registerReceiver(orderReceiver, new IntentFilter("com.facelikew.order"));

		// Loads only with a token; without one, onResume opens login and loads afterwards.
		if (GlobalCacheUtils.getGlobalToken() != null) {
			load();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 注册或找回密码后回到主界面
		waitLogin = false;
		if (GlobalCacheUtils.getGlobalToken() != null) {
			load();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalCacheUtils.getGlobalToken() == null) {
			// waitLogin stops each later onResume, while still logged out, from starting another
			// login flow.
			if (!waitLogin) {
				waitLogin = true;
				LoginManager.execute(this, LoginActivity.class, false, new LoginManager.OnLoginListener() {
					@Override
					public void afterLogin() {
						waitLogin = false;
						load();
					}
				});
			}
		} else {
			// The unread count and new orders refresh every time the screen comes back, and only
			// when logged in.
			showUnread();
			requestNewOrders();
		}
	}

	/** 登录后加载 */
	private void load() {
		HttpHelper.banner(banner);
		HttpHelper.checkIsCompleteInfoMain(mHandler);
		// load() must only run with a token, since its mid is read directly.
		HttpHelper.postHeartbeat(this, GlobalCacheUtils.getGlobalToken().mid);
		HttpHelper.getGenreList(this);
		HttpHelper.getConfirmOrderList(this, mHandler);
		// Started on every load; starting a running service only delivers another start request.
		startService(new Intent(this, GeoService.class));
	}

	/** 未读消息数 */
	private void showUnread() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		msgNum.setText(String.valueOf(count));
		msgNew.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** 新订单（未处理）数 */
	private void requestNewOrders() {
		// This request bypasses mHandler and writes the badge directly; on failure or a non-zero
		// code the badge is left as it was.
		HttpUtils http = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);
		params.addQueryStringParameter("state", "unhandled");
		http.send(HttpRequest.HttpMethod.GET, Urls.get_order_info.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid), params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				OrderData data = HttpHelper.changeGsonToBean(responseInfo.result.toString(), OrderData.class);
				if (data != null && data.code == 0) {
					// The badge shows the size of the returned list.
					int count = data.data.list.size();
					orderNew.setText(String.valueOf(count));
					orderNew.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_NearPeerActivity:
			startActivity(new Intent(this, NearPeerActivity.class));
			break;
		case R.id.tv_CustomerActivity:
			startActivity(new Intent(this, CustomerActivity.class));
			break;
		case R.id.tv_NewOrderActivity:
			startActivity(new Intent(this, NewOrderActivity.class));
			break;
		case R.id.tv_ChatHistoryActivity:
			startActivity(new Intent(this, ChatHistoryActivity.class));
			break;
		case R.id.tv_personal_center:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case R.id.tv_setting:
			startActivity(new Intent(this, SystemSettingActivity.class));
			break;
		case R.id.sign:
			HttpHelper.signIn(this, mHandler);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate are unregistered here so they are not leaked.
		unregisterReceiver(receiver);
		unregisterReceiver(orderReceiver);
		// Stops the banner's static rotation task.
		BannerWidget.cancelTask();
		instance = null;
	}
}
