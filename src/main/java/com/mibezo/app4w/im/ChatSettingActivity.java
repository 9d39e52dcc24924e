/*
 * Shows another user's profile in a chat and lets the current user follow or unfollow, blacklist
 * or unblacklist, and report them. onCreate reads the target id, then init binds views, creates
 * the handler and sends the profile, follow-status and blacklist-status requests. Every HttpHelper
 * call posts its reply to mHandler, and LocalCallback dispatches on msg.what. Change replies never
 * flip the flags locally; they trigger a fresh status query, and only status replies set
 * isAttention and isBlack.
 */
package com.mibezo.app4w.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.BlackData;
import com.mibezo.app4w.data.CustomerInfoData;
import com.mibezo.app4w.data.FollowData;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.lib.HttpConstantsID;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.CustomerInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.CustomProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Receives every HTTP reply for this screen, so it must exist before the first request is
	 * sent.
	 */
	private Handler mHandler;
	private TextView tvName;
	private TextView tvAge;
	private ImageView ivPic;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView attention;
	/**
	 * Target user id from the launching intent's "id" extra; it may be null, and only the report
	 * path checks for that.
	 */
	private String id;
	/**
	 * Set only from GET_FOLLOW replies and false until the first one arrives, so a tap before then
	 * sends a follow request.
	 */
	private boolean isAttention;
	private TextView attention_tv;
	
	// 加入黑名单
	private ImageView blacklist;
	private TextView blacklist_tv;
	/**
	 * Set only from GET_BLACK replies; on tap it chooses between unblacklisting and opening the
	 * confirmation screen.
	 */
	private boolean isBlack;
	//弹出dialog
	private ReportJsInfoDialog dlg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		imageLoader = ImageLoader.getInstance();
		// The default image is shown while loading, for an empty URL and on failure, and loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		id = this.getIntent().getStringExtra("id");

		init();
	}

	private void init() {
		// Created before the three requests below because each of them is handed this handler.
		mHandler = new Handler(new LocalCallback());

		ivPic = (ImageView) findViewById(R.id.pic);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvAge = (TextView) findViewById(R.id.age);
		
		findViewById(R.id.report).setOnClickListener(this);
		attention = (ImageView) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		attention_tv = (TextView) findViewById(R.id.attention_text);
		
		blacklist = (ImageView) findViewById(R.id.blacklist);
		blacklist.setOnClickListener(this);
		blacklist_tv = (TextView) findViewById(R.id.blacklist_text);
		// Only the profile request shows the progress indicator, which is hidden when the
		// GET_CUSTOMER_INFO reply is handled.
		questCustomerInfo();
		getFollow();
		getBlack();
	}

	private void questCustomerInfo() {
		CustomProgress.getInstance().showProgress(this);
		HttpHelper.getCustomerInfo(this, mHandler, id);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.attention:
			if (isAttention) {
				deleteFollow();
			} else {
				postFollow();
			}
			break;
		case R.id.blacklist:
			if (isBlack) {
				deleteBlack();
			} else {
				// Confirmation screen launched for a result with request code 10; onActivityResult
				// posts the blacklist only when it returns RESULT_OK, so cancelling changes
				// nothing.
				Intent intent = new Intent(this, AlertDialog.class);
				intent.putExtra("msg", "一经拉黑，该名客户就不能咨询和预约您。确定要拉黑吗？");
				intent.putExtra("cancel", true);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.report:
			reportJsInfo();
			break;
		default:
			break;
		}
	}

	private class LocalCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// The case is chosen by msg.what, and msg.obj carries the parsed reply for the data
			// cases.
			switch (msg.what) {
			case HttpHelper.GET_CUSTOMER_INFO:
				// 客户资料
				CustomProgress.getInstance().hideProgress();
				CustomerInfo customer = ((CustomerInfoData) msg.obj).data;
				imageLoader.displayImage(customer.avatar.small_image_url,
						ivPic, options);
				tvName.setText(customer.nickname);
				tvAge.setText(JcUtil.ageFormat(customer.year));
				tvAge.setBackgroundDrawable(JcUtil.getGenderBackground(customer.gender));
				tvAge.setCompoundDrawablesWithIntrinsicBounds(
						JcUtil.getGenderIcon(customer.gender), null, null, null);
				// Only the exact value "male" picks the 他 labels; any other gender, including
				// null, gets 她.
				if("male".equals(customer.gender)) {
					attention_tv.setText("关注他");
					blacklist_tv.setText("屏蔽他");
				}else {
					attention_tv.setText("关注她");
					blacklist_tv.setText("屏蔽她");
				}
				break;
			case HttpConstantsID.GET_FOLLOW:
				FollowData followData = (FollowData) msg.obj;
				// Only the string "1" counts as followed; any other value, including null, leaves
				// the user shown as not followed.
				if("1".equals(followData.data.in_whitelist)) {
					isAttention = true;
					attention.setImageResource(R.drawable.on);
				}else {
					isAttention = false;
					attention.setImageResource(R.drawable.off);
				}
				attention.setVisibility(View.VISIBLE);
				break;
			// After a follow or unfollow, status is queried again so the icon and isAttention
			// follow the server's answer.
			case HttpConstantsID.POST_FOLLOW:
				getFollow();
				break;
			case HttpConstantsID.DELETE_FOLLOW:
				getFollow();
				break;
			// Reply to the blacklist post; like DELETE_BLACK below, it only triggers a fresh
			// status query.
			case HttpConstantsID.BLACK:
				getBlack();
				break;
			case HttpConstantsID.GET_BLACK:
				BlackData blackData = (BlackData) msg.obj;
				// Same rule as for follows: only "1" means blacklisted.
				if("1".equals(blackData.data.in_blacklist)) {
					isBlack = true;
					blacklist.setImageResource(R.drawable.on);
				}else {
					blacklist.setImageResource(R.drawable.off);
					isBlack = false;
				}
				blacklist.setVisibility(View.VISIBLE);
				break;
			case HttpConstantsID.DELETE_BLACK:
				getBlack();
				break;
			case HttpHelper.REPORT_JS_INFO:
				// 举报成功
				new android.app.AlertDialog.Builder(ChatSettingActivity.this)
						.setTitle("已举报")
						.setItems(new String[] { "感谢你帮助我们维护健康的氛围" },
								null).setNegativeButton("确定", null).show();
				break;
			// On failure the dialog shows error_str from the message's data bundle instead of the
			// thank-you line.
			case HttpHelper.REPORT_JS_INFO_ERROR:
				// 举报失败
				new android.app.AlertDialog.Builder(ChatSettingActivity.this)
						.setTitle("已举报")
						.setItems(new String[] { msg.getData().getString("error_str") },
								null).setNegativeButton("确定", null).show();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run afterwards, which for a
			// plain Handler does nothing.
			return false;
		}
	}

	private void getFollow() {
		HttpHelper.get_follow(this, mHandler, id);
	}

	private void deleteFollow() {
		HttpHelper.delete_follow(this, mHandler, id);
		
	}

	private void postFollow() {
		HttpHelper.post_follow(this, mHandler, id);
		
	}


	private void getBlack() {
		HttpHelper.get_black(this, mHandler, id);
	}

	private void postBlack() {
		HttpHelper.postBlackManToList(this, id, mHandler);
	}

	private void deleteBlack() {
		HttpHelper.delete_black(this, mHandler, id);
	}
	
	private void reportJsInfo() {
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(this,
					new ReportJsInfoDialog.OnChooseListener() {

						@Override
						public void onChoose(String result) {
							// The listener receives the chosen reason text, and "取消" sends
							// nothing. A report needs a stored login token, whose mid is sent as
							// the reporter, and a non-null target id; if either is missing, a
							// toast says which.
							if (!result.equals("取消")) {
								if (GlobalCacheUtils.getGlobalToken() == null) {
									Utils.showToast(JcjApp.getInstance(), "请登录");
								} else if (id == null) {
									Utils.showToast(JcjApp.getInstance(), "获取用户id失败");
								} else {
									HttpHelper.postReportJsInfo(ChatSettingActivity.this, id, 
											GlobalCacheUtils.getGlobalToken().mid, result, 
											mHandler);
								}
							}
						}
					});

		}
		dlg.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the blacklist confirmation (request 10) accepted with RESULT_OK posts the
		// blacklist.
		if (resultCode == Activity.RESULT_OK && 10 == requestCode) {
			postBlack();
		}
	}
}
