/*
 * Shows one booking and lets the user accept, reject, confirm or phone about it. onCreate reads
 * the order ids from the intent, binds views in init, then fires two independent HTTP requests
 * whose callbacks fill the customer card and the order card. Accept and reject go through
 * HttpHelper with mHandler. On a success message the handler refreshes NewOrderActivity if it is
 * alive, sends a chat message built from the loaded order details, and closes the screen. The
 * order details must therefore have loaded before accept or reject succeeds, since sendOrderToHXID
 * reads orderDetailsInfo.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.CustomerInfoData;
import com.mibezo.app4w.data.OrderDetailsInfoData;
import com.mibezo.app4w.dialog.ConfirmOrderDialog;
import com.mibezo.app4w.dialog.OrderRejectedReasonDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.OrderDetailsInfo;
import com.mibezo.app4w.model.OrderInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

public class OrderDetailsActivity extends Activity implements View.OnClickListener{
    /**
     * Holds the most recently created instance so other code can reach this screen; it is set in
     * onCreate and not cleared here.
     */
    public static OrderDetailsActivity instance = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView gender;
	private LinearLayout gender_bg;
	private TextView age, name;
	private RoundedImageView pic;
	private TextView order_time,commit_order_time;
	private TextView service_type,price,service_time;
	private TextView store_name;
	private TextView store_address;
	private TextView contact_name,contact_phone;
	private TextView tv_comment_view,tv_confirm_order;
	private SharedPreferences mSharedPreferences;
	private LinearLayout llIsAcceptOrReject;

	private Button butReject;
	private Button butAccept;
	
	private DisplayImageOptions options;
	private OrderInfo orderInfo;
	private String order_id;
	/**
	 * Starts as empty, but getStringExtra overwrites it and yields null when the extra is absent.
	 */
	private String order_customer_mid = "";
	private String viewer_mid = "";
	private CustomerInfoData customerInfo;
	/**
	 * Null until getOrderDetails succeeds; initOrderDetails and sendOrderToHXID both read it.
	 */
	private OrderDetailsInfo orderDetailsInfo;
	/**
	 * Receives the success messages that HttpHelper's accept and reject posts send back; see
	 * MyHandler.
	 */
	private Handler mHandler=new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		instance = this;
		 // Loading, empty-URI and failure states all show the same default image, and results are
		 // cached in memory and on disk.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img)
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		order_id = getIntent().getStringExtra("order_id");
		order_customer_mid=getIntent().getStringExtra("order_customer_mid");
		viewer_mid=getIntent().getStringExtra("viewer_mid");
		init();
		// The guards compare only against the empty string, so a null extra still passes and the
		// request is sent.
		if(!"".equals(order_customer_mid)){
			getOrderDetails();
		}
		if(!"".equals(order_id)){
			getCustomerInfo();
		}

	}
	
	/**
	 * Looks up every view once and registers this activity as click listener for the phone number,
	 * the comment link, the confirm link and both accept and reject buttons; onClick dispatches on
	 * the view id.
	 */
	private void init() {
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		pic = (RoundedImageView) findViewById(R.id.pic);
		name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		gender_bg = (LinearLayout) findViewById(R.id.gender_bg);
		gender = (ImageView) findViewById(R.id.gender);
		
		order_time = (TextView) findViewById(R.id.order_time);
		service_type = (TextView) findViewById(R.id.service_type);
		price = (TextView) findViewById(R.id.price);
		service_time = (TextView) findViewById(R.id.service_time);
		commit_order_time = (TextView) findViewById(R.id.commit_order_time);
		store_name = (TextView) findViewById(R.id.store_name);
		store_address = (TextView) findViewById(R.id.store_address);
		contact_name = (TextView) findViewById(R.id.contact_name);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		contact_phone.setOnClickListener(this);
		tv_comment_view = (TextView) findViewById(R.id.tv_comment_view);
		tv_comment_view.setOnClickListener(this);
		tv_confirm_order = (TextView) findViewById(R.id.tv_confirm_order);
		tv_confirm_order.setOnClickListener(this);
		butReject = (Button) findViewById(R.id.button_reject);
		butAccept = (Button) findViewById(R.id.button_accept);
		llIsAcceptOrReject = (LinearLayout) findViewById(R.id.ll_is_accept_or_reject);
		butReject.setOnClickListener(this);
		butAccept.setOnClickListener(this);
	}
	
	/**
	 * 获取顾客信息
	 */
	public void getCustomerInfo() {
		// A new client is built per call, with its response cache lifetime set to 100 ms.
		HttpUtils httpUtils=new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(100L);
		RequestParams params=HttpHelper.getTokenParams(true);
		params.addBodyParameter("viewer_mid", viewer_mid);
		// The customer id from the intent is substituted into the URL template; viewer_mid and the
		// token params travel as request parameters.
		String url=Urls.get_customer_info_from_order.replace("{customer_id}", order_customer_mid);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

	        @Override
	        public void onSuccess(ResponseInfo<Object> responseInfo) {
	            // Only HTTP 200 is handled; any other status that reaches onSuccess is ignored
	            // without a message.
	            if (responseInfo.statusCode == 200) {
	            	CustomerInfoData customerInfoData = HttpHelper
							.changeGsonToBean(responseInfo.result.toString(), CustomerInfoData.class);
					// A body code of 0 means success and the whole wrapper is kept; otherwise
					// HttpHelper.getError turns the parsed response into the toast text.
					if (customerInfoData != null && customerInfoData.code == 0) {
						customerInfo = customerInfoData;
						initCustomerInfo();
					} else {
						Utils.showToast(JcjApp.getInstance(), HttpHelper.getError(customerInfoData).toString());
					}
	            }
	        }


	        @Override
	        public void onFailure(HttpException error, String msg) {  //网络数据获取发生错误
			    	// Shows a generic network-error toast asking the user to retry; nothing else
			    	// is updated.
			    	JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
	        }
	    });
	}
	/**
	 * 获取订单详情
	 */
	public void getOrderDetails() {
		HttpUtils httpUtils=new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(100L);
		RequestParams params=HttpHelper.getTokenParams(true);
		params.addBodyParameter("viewer_mid", viewer_mid);
		// The waiter id comes from the globally cached token, not the intent, while the order id
		// comes from the intent extra.
		String url=Urls.get_order_details_info.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid).replace("{order_id}", order_id);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<Object>() {

	        @Override
	        public void onSuccess(ResponseInfo<Object> responseInfo) {
	            if (responseInfo.statusCode == 200) {
	            	OrderDetailsInfoData orderDetailsInfoData = HttpHelper
							.changeGsonToBean(responseInfo.result.toString(), OrderDetailsInfoData.class);
					if (orderDetailsInfoData != null && orderDetailsInfoData.code == 0) {
						// Only the data payload is kept, unlike getCustomerInfo which keeps the
						// whole wrapper.
						orderDetailsInfo = orderDetailsInfoData.data;
						initOrderDetails();
					} else {
						Utils.showToast(JcjApp.getInstance(), HttpHelper.getError(orderDetailsInfoData).toString());
					}
	            }
	        }


	        @Override
	        public void onFailure(HttpException error, String msg) {  //网络数据获取发生错误
			    	JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
	        }
	    });
	}
	/**
	 * Fills the customer card; must run after customerInfo is set, since it dereferences
	 * customerInfo.data directly.
	 */
	private void initCustomerInfo(){
		imageLoader.displayImage(customerInfo.data.avatar.small_image_url, pic, options);
		name.setText(customerInfo.data.nickname);
		// A year of "0" or "" means no birth year, so the age is cleared and both gender views are
		// hidden. Otherwise the age comes from JcUtil.ageFormat, and any gender other than "male"
		// gets the female icon and background.
		if (!"0".equals(customerInfo.data.year) && 
				!"".equals(customerInfo.data.year)) {
			age.setText(JcUtil.ageFormat(customerInfo.data.year));
			if ("male".equals(customerInfo.data.gender)) {
				gender.setImageResource(R.drawable.js_list_male);
				gender_bg.setBackgroundResource(R.drawable.js_list_male_bg);
			}else {
				gender.setImageResource(R.drawable.js_list_female);
				gender_bg.setBackgroundResource(R.drawable.js_list_female_bg);
			}
		}else {
			age.setText("");
			gender.setVisibility(View.INVISIBLE);
			gender_bg.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Maps the loaded order onto the order card; both times are formatted by JcUtil.convertDate to
	 * minute precision, and the duration gets a minutes suffix.
	 */
	private void initOrderDetails(){
		order_time.setText("预约时间:" + JcUtil.convertDate(orderDetailsInfo.booked_time,"yyyy-MM-dd HH:mm"));
		commit_order_time.setText(JcUtil.convertDate(orderDetailsInfo.submitted_time,"yyyy-MM-dd HH:mm"));
		service_time.setText(orderDetailsInfo.service_duration+"分钟");
		service_type.setText(orderDetailsInfo.service_name);
		price.setText(orderDetailsInfo.service_price);
		store_name.setText(orderDetailsInfo.merchant_name);
		store_address.setText(orderDetailsInfo.merchant_address);
		contact_name.setText(orderDetailsInfo.contact_name);
		contact_phone.setText(orderDetailsInfo.contact_mobile);
		if ("timeout".equals(orderDetailsInfo.state)) {
			//预约超时
		}
		// Accept and reject buttons are revealed only for unhandled orders; nothing here hides
		// them for other states.
		if ("unhandled".equals(orderDetailsInfo.state)) {
			//未处理
			llIsAcceptOrReject.setVisibility(View.VISIBLE);
		}
		// The confirm link is reset to gone each time the details load, so the refresh after
		// confirming can remove it.
		tv_confirm_order.setVisibility(View.GONE);
		// Example: state "accepted" with confirmation "none" shows the link; "accepted" with
		// "cancel" keeps its space but hides it; "presence" or "absence" leaves it gone.
		if ("accepted".equals(orderDetailsInfo.state) && 
				!"presence".equals(orderDetailsInfo.confirmation) && !"absence".equals(orderDetailsInfo.confirmation)) {
			if ("cancel".equals(orderDetailsInfo.confirmation)) {
				//预约被顾客取消
				tv_confirm_order.setVisibility(View.INVISIBLE);
			}else {
				//预约成功、未服务、未放鸽子
				tv_confirm_order.setVisibility(View.VISIBLE);
			}
		}
		if ("cancel".equals(orderDetailsInfo.state) && "none".equals(orderDetailsInfo.confirmation)) {
			//预约被拒绝
		}
		// The comment link appears only when has_comment is exactly "1".
		if ("1".equals(orderDetailsInfo.has_comment)) {
			tv_comment_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The phone branch needs non-empty number text, which initOrderDetails fills in.
		case R.id.contact_phone:
		case R.id.comment_photo:
			if(!TextUtils.isEmpty(contact_phone.getText().toString())){  //电话号不为空
				dialogPhone(contact_phone.getText().toString());
			}
			break;

		case R.id.tv_comment_view:
			// Uses the waiter and order ids from the serialized orderInfo extra, so this throws if
			// the launching intent did not supply it.
			Intent i = new Intent(this, CommentViewActivity.class);
			i.putExtra("waiter_id", orderInfo.mid);
			i.putExtra("order_id", orderInfo.order_id);
			startActivity(i);
			break;
		case R.id.tv_confirm_order:
			StatService.trackCustomEvent(this, "app4w_018", "");
			// Whatever state the confirmation dialog reports, the details are refetched so
			// initOrderDetails redraws the card with the new state.
			new ConfirmOrderDialog(this, new ConfirmOrderDialog.OnChooseListener() {
				
				@Override
				public void onChoose(String order_state) {
					getOrderDetails();
					
				}
			}, orderInfo).show();
			break;
		case R.id.button_accept:
			// The result arrives later in mHandler as POST_ORDER_ACCEPT_SUCCESS.
			HttpHelper.postOrderAccept(this, order_id, mHandler);
			break;
		case R.id.button_reject:
			new OrderRejectedReasonDialog(OrderDetailsActivity.this, new OrderRejectedReasonDialog.OnChooseListener() {
				
				@Override
				public void onChoose(String order_state) {
					// Maps the dialog's reason codes to the server's: "no_time" to "have_no_time"
					// and "already_offwork" to "get_off_work"; any other choice sends no request.
					if("no_time".equals(order_state)){
						HttpHelper.postOrderReject(OrderDetailsActivity.this, order_id, mHandler,"have_no_time");
					}else if("already_offwork".equals(order_state)){
						HttpHelper.postOrderReject(OrderDetailsActivity.this, order_id, mHandler,"get_off_work");
					}
					
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks before dialing the number that JcUtil.getPhoneNum extracts from the displayed text.
	 */
	private void dialogPhone(String content) {
		final String phone = JcUtil.getPhoneNum(content);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否拨打此号码？");
		builder.setMessage(phone);
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
						// 关闭dialog
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭dialog
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * 给路姐发送信息
	 * @param message 信息内容
	 * @param isAccept 是否接受订单
	 */
	public void sendOrderToHXID(String message,boolean isAccept) {
		// Relies on orderDetailsInfo being loaded; the chat peer is the order's chat_username.
		EMConversation conversation = EMChatManager.getInstance().getConversation(
				orderDetailsInfo.chat_username);
		EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);

		TextMessageBody txtBody = new TextMessageBody(message);
		emMessage.addBody(txtBody);
		emMessage.setAttribute("orderId", order_id);
		// mtime is the first ten characters of booked_time parsed as an int, e.g. "1234567890123"
		// gives 1234567890; a shorter or non-numeric value throws.
		emMessage.setAttribute("mtime", Integer.valueOf((orderDetailsInfo.booked_time).substring(0, 10)).intValue());
		emMessage.setAttribute("cmd", "1");
		// State is 2 for acceptance and 3 for rejection, alongside the fixed cmd value "1".
		emMessage.setAttribute("state", isAccept?2:3);
		emMessage.setReceipt(orderDetailsInfo.chat_username);
		conversation.addMessage(emMessage);
		
		// The send result is not acted on; success, progress and errors are all ignored.
		EMChatManager.getInstance().sendMessage(emMessage,new EMCallBack() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String error) {
			}
		});
	}
	
	
	/**
	 * Handles the accept and reject success codes posted by HttpHelper. Both refresh the new-order
	 * list through its static instance if it still exists, notify the customer over chat, and
	 * close this screen; other codes are ignored.
	 */
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.POST_ORDER_ACCEPT_SUCCESS:
				if(NewOrderActivity.instance != null){//路姐已接单
					NewOrderActivity.instance.request(true);
				}
				sendOrderToHXID("接受了预约申请", true);
				OrderDetailsActivity.this.finish();
				break;
			case HttpHelper.POST_ORDER_REJECT_SUCCESS:
				if(NewOrderActivity.instance != null){//路姐已拒单
					NewOrderActivity.instance.request(true);
				}
				sendOrderToHXID("拒绝了预约申请", false);
				OrderDetailsActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
