/*
 * Drives the settings screen: each row's click is routed through one switch to toggle
 * notifications, toggle profile photo privacy, check for updates, open other screens, call the
 * hotline or log out. The notification switch is stored locally at once, but the photo privacy
 * switch changes only when the handler gets the server's modify message, so is_allow and the
 * cached user stay in step with the server. Logout asks for confirmation, then sends a DELETE for
 * the token and tears down local state and the location service only when that request succeeds.
 */
package com.mibezo.app4w.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.constant.DemoHXSDKHelper;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.service.GeoService;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.stat.StatService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * <p>Description: 系统设置</p>
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	final String TAG = "SettingActivity";

	/**
	 * Receives the result of the privacy change request; it is created on the UI thread, so
	 * handleMessage can update views directly.
	 */
	private Handler mHandler = new MyHandler();

	private ImageView msg;
	private ImageView is_allow_photo;

	/**
	 * Mirrors the cached user's profile_is_secret: "0" means off, and any other value is shown as
	 * on.
	 */
	private String is_allow = "0";

	private SharedPreferences isNotifySP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting);

		isNotifySP = PreferenceManager.getDefaultSharedPreferences(this);
		init();
	}

	private void init() {
		msg = (ImageView) findViewById(R.id.msg);
		// A missing "isNotify" key counts as true, so notifications start out on until the user
		// turns them off.
		if (isNotifySP.getBoolean("isNotify", true)) {
			msg.setImageResource(R.drawable.on);
		} else {
			msg.setImageResource(R.drawable.off);
		}
		msg.setOnClickListener(this);

		is_allow_photo = (ImageView) findViewById(R.id.is_allow_photo);
		is_allow_photo.setOnClickListener(this);
		// Read from the global user cache; init must run after that cache is filled, or
		// getGlobalUser() has nothing to read.
		is_allow = GlobalCacheUtils.getGlobalUser().profile_is_secret;
		if ("0".equals(is_allow)) {
			is_allow_photo.setImageResource(R.drawable.off);
		} else {
			is_allow_photo.setImageResource(R.drawable.on);
		}
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.about_app).setOnClickListener(this);
		findViewById(R.id.contact_us).setOnClickListener(this);
		findViewById(R.id.check_updata_rl).setOnClickListener(this);
		findViewById(R.id.blacklist_rl).setOnClickListener(this);
		findViewById(R.id.rl_7_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_app:
			Intent intent = new Intent(this, AboutAPP4W.class);
			startActivity(intent);
			break;
		case R.id.msg:
			// Reads the saved value rather than the icon, so the stored flag, the icon and the
			// chat helper's notify state are all flipped together; commit() writes the preference
			// synchronously before the helper is told.
			if (isNotifySP.getBoolean("isNotify", true)) {
				msg.setImageResource(R.drawable.off);
				isNotifySP.edit().putBoolean("isNotify", false).commit();
				DemoHXSDKHelper.changeNotifyState(false);
			} else {
				msg.setImageResource(R.drawable.on);
				isNotifySP.edit().putBoolean("isNotify", true).commit();
				DemoHXSDKHelper.changeNotifyState(true);
			}
			break;
		case R.id.blacklist_rl:
			StatService.trackCustomEvent(this, "app4w_015", "");
			Intent intent_blacklist_rl = new Intent(this, BlackListActivity.class);
			startActivity(intent_blacklist_rl);
			break;
		case R.id.check_updata_rl:
			UmengUpdateAgent.forceUpdate(this);
			// Auto popup is turned off so that the listener below decides what to show for each
			// update status; the listener must be set before update() starts the check.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SystemSettingActivity.this, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(SystemSettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(SystemSettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(SystemSettingActivity.this, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
			break;
		case R.id.contact_us:
			Intent intent_con = new Intent(this, ContactUsActivity.class);
			startActivity(intent_con);
			break;
		case R.id.rl_7_phone:// 拨打7*24小时热线
			JcUtil.dialogPhone(this, ContactUsActivity.HOTLINE);
			break;
		case R.id.is_allow_photo:
			// The request asks for the opposite of the current value ("0" sends "1", anything else
			// sends "0"), and is_allow itself is left alone until the server confirms.
			if ("0".equals(is_allow)) { // 开启
				CustomProgress.getInstance().showProgress(this);
				HttpHelper.modifyNoPrompt(this, "1", "profile_is_secret", Urls.new_postModifInfo.replace("{waiter_id}", Global.token.mid), mHandler);
			} else {
				CustomProgress.getInstance().showProgress(this);
				HttpHelper.modifyNoPrompt(this, "0", "profile_is_secret", Urls.new_postModifInfo.replace("{waiter_id}", Global.token.mid), mHandler);
			}
			break;
		case R.id.logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.MODIFY:
				CustomProgress.getInstance().hideProgress();
				// Flipping here produces the same value that was sent in onClick, because is_allow
				// has not changed since the request. Writing it into the cached user makes init
				// show the new state the next time the screen opens.
				is_allow = "0".equals(is_allow) ? "1" : "0"; // 服务器确认后才切换
				GlobalCacheUtils.getGlobalUser().profile_is_secret = is_allow;
				if ("0".equals(is_allow)) {
					is_allow_photo.setImageResource(R.drawable.off);
				} else {
					is_allow_photo.setImageResource(R.drawable.on);
				}
				break;
			default:
				break;
			}
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// 清除环信的登录状态
				EMChatManager.getInstance().logout();

				// Keeps the first stored user-info field and blanks the second, and this happens
				// before the token request is sent.
				String[] userInfo = Session.getInstance().getUserInfo();
				Session.getInstance().saveUserInfo(userInfo[0], "");

				HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
				RequestParams params = HttpHelper.getTokenParams(true);

				// The token URL is built as deleteToken + mid + "/token", using the mid of the
				// cached global token.
				String url = Urls.deleteToken + GlobalCacheUtils.getGlobalToken().mid + "/token";
				httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						// Local teardown runs only after the server has accepted the token
						// deletion; on failure the screen stays open and only a toast is shown.
						JcjApp.isNeedCheckState = true; //下次登录需要检查状态

						Global.isStopHeartBeat = true;
						// Heartbeat is stopped and pending network tasks are cancelled before the
						// local cache is cleared.
						HttpHelper.cancelTask(); // 取消所有网络任务
						LocalCache.clear();

						JcjApp.isNeedCheckCity = true;
						Intent intent = new Intent(SystemSettingActivity.this, GeoService.class);
						stopService(intent);
						SystemSettingActivity.this.finish();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(SystemSettingActivity.this, "退出失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.create().show();
	}
}
