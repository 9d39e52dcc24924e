/*
 * Shows the logged-in user's own profile screen. onCreate wires the views and sends two HTTP
 * requests: one for the profile and one for order and comment counts. The results come back as
 * messages to MyHandler, which stores the profile in the static js field and calls fillData to
 * fill the avatar, the two photo rows, the text fields and the price list. onClick mostly opens
 * other screens using data from js, so most branches wait until js is set. Tapping edit sets
 * JcjApp.isEdit, so onResume refetches the profile once on return.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.PriceListAdapter;
import com.mibezo.app4w.data.JsData;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.WaiterCountData;
import com.mibezo.app4w.dialog.MoreOptionDialog;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.LoginManager;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.ExpandableTextView;
import com.mibezo.app4w.widget.NoScrollListView;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for the clickable views wired in init, so onClick routes by
 * view id.
 */
public class AccountActivity extends Activity implements View.OnClickListener {
	public static List<NearWaiter> list = new ArrayList<NearWaiter>();
	/**
	 * Static and reassigned by each new instance in init; fillData writes the nickname into it.
	 */
	public static TextView tv_name;

	private NoScrollListView listView;
	private PriceListAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ExpandableTextView expandTextView;
	private XListView mListView;
	private TextView tel_tv;
	private Intent intent = null;
	/**
	 * Member id of the logged-in user, read from the global token in onCreate and used for the
	 * order-count query.
	 */
	private String id;
	/**
	 * Receives every HTTP result for this screen; the no-argument Handler binds to the looper of
	 * the thread constructing the activity.
	 */
	private MyHandler mHandler = new MyHandler();
	private ImageView collect_iv;
	private SharedPreferences timeSP;
	private LinearLayout attention;
	private WxmpFollowingQrcodeDialog qrcodeDialog;

	private TextView text;

	private TextView reportJsInfo;
	/**
	 * Keyed by pic_items constant names; filled in init and read by showPic and the avatar load
	 * callback.
	 */
	private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
	/**
	 * Keyed by text_items constant names; filled in init and written by fillData and the count
	 * handler.
	 */
	private Map<String, TextView> textMap = new HashMap<String, TextView>();

	public static NearPeerActivity instance;

	/**
	 * Profile from the latest JS_INFO_DATA response; null until the first response arrives, which
	 * is why most onClick branches check it first.
	 */
	public static JsInfo js;
	private ReportJsInfoDialog dlg;
	private ImageView ivTwoCode;
	private RelativeLayout ll_aulbm;
	private RelativeLayout ll_top;
	private RoundedImageView albumPhoto0;
	private RoundedImageView albumPhoto1;
	private RoundedImageView albumPhoto2;
	private RoundedImageView albumPhoto3;
	private RoundedImageView albumPhoto4;
	private RoundedImageView albumPhoto5;
	private RoundedImageView albumPhoto6;
	private RoundedImageView albumPhoto7;
	private RoundedImageView ppicPhoto0;
	private RoundedImageView ppicPhoto1;
	private RoundedImageView ppicPhoto2;
	private RoundedImageView ppicPhoto3;
	private LinearLayout llIntroduce;
	private RelativeLayout ll_code2;
	/**
	 * Set on JS_ORDER_COUNT; the QR-code branch needs it together with js.
	 */
	private WaiterCountData waiterCountData;
	private ImageView headPic;

	/**
	 * Each constant name must equal a view id in the layout, because init looks ids up by name:
	 * pic is the avatar, photo0 to photo7 the personal album, position0 to position3 the merchant
	 * album.
	 */
	private enum pic_items {
		pic, photo0, photo1, photo2, photo3, photo4, photo5, photo6, photo7, position0, position1, position2, position3,;
	}

	/**
	 * Like pic_items, each name must match a TextView id in the layout.
	 */
	private enum text_items {
		name, age, type, no, count, job_number, rate, desc, location, address, tel, collect,;
	}

	TextView isCertifiedTv; // 是否认证
	TextView isStarTv; // 明星
	private HorizontalScrollView h_scrollview;
	private ImageView iv_next_pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		HttpHelper.postUsageStat("view_profile");
		// Precondition: a global token must exist, since its mid is read directly.
		id = GlobalCacheUtils.getGlobalToken().mid;
		timeSP = PreferenceManager.getDefaultSharedPreferences(this);
		imageLoader = ImageLoader.getInstance();

		// Uses one placeholder for loading, empty URI and failure, and caches images in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img)
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		// Runs after imageLoader and options are set, because the requests started in init lead to
		// showPic, which uses both.
		init();
	}

	private void init() {
		ll_aulbm = (RelativeLayout) findViewById(R.id.ll_aulbm);
		findViewById(R.id.rl_my_points).setOnClickListener(this);
		findViewById(R.id.rl_my_wallet).setOnClickListener(this);
		findViewById(R.id.rl_my_project).setOnClickListener(this);// 我的项目
		findViewById(R.id.rl_my_comment).setOnClickListener(this);
		findViewById(R.id.rl_store_name).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.name);
		expandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);

		// 将需要的View添加到map里
		int w = (Tools.getScreenW(this) - 100) / 4;
		// Each thumbnail is w by w, where w is a quarter of the screen width minus 100 px; a 1080
		// px wide screen gives (1080 - 100) / 4 = 245 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		String packageName = getPackageName();
		// getIdentifier resolves each enum name to a view id at runtime, so renaming a constant or
		// a layout id breaks the lookup.
		for (pic_items item : pic_items.values()) {
			int id = getResources().getIdentifier(item.name(), "id",
					packageName);
			ImageView iv = (ImageView) findViewById(id);

			// All views except the avatar get the square size and a 10 px right margin; photo3 is
			// skipped for the margin, and position3 has it cleared.
			if (!item.name().equals("pic")) {
				// A fresh params object per view, so a later margin change cannot alter views that
				// already hold an earlier object.
				params = new LinearLayout.LayoutParams(w, w);
				if (!item.name().equals("photo3")) {
					params.setMargins(0, 0, 10, 0);
				}

				// position3 first gets the margin above and then has it reset, leaving the
				// merchant row without a trailing gap.
				if(item.name().equals("position3")){
					params.setMargins(0, 0, 0, 0);
				}
				iv.setLayoutParams(params);
			}

			picMap.put(item.name(), iv);
		}
		for (text_items item : text_items.values()) {
			int id = getResources().getIdentifier(item.name(), "id",
					packageName);
			textMap.put(item.name(), (TextView) findViewById(id));
		}
		attention = (LinearLayout) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		
		h_scrollview = (HorizontalScrollView) findViewById(R.id.h_scrollview);
		// The arrow scrolls the album row right; see the iv_next_pic case in onClick.
		iv_next_pic = (ImageView)findViewById(R.id.iv_next_pic);
		iv_next_pic.setOnClickListener(this);
		headPic = (ImageView) findViewById(R.id.pic);
		headPic.setOnClickListener(this);
		
		albumPhoto0 = (RoundedImageView) findViewById(R.id.photo0);
		albumPhoto1 = (RoundedImageView) findViewById(R.id.photo1);
		albumPhoto2 = (RoundedImageView) findViewById(R.id.photo2);
		albumPhoto3 = (RoundedImageView) findViewById(R.id.photo3);
		albumPhoto4 = (RoundedImageView) findViewById(R.id.photo4);
		albumPhoto5 = (RoundedImageView) findViewById(R.id.photo5);
		albumPhoto6 = (RoundedImageView) findViewById(R.id.photo6);
		albumPhoto7 = (RoundedImageView) findViewById(R.id.photo7);
		
		ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
		ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
		ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
		ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);
		ll_top = (RelativeLayout) findViewById(R.id.ll_top);
		// Album taps go to browsePic and merchant taps to browsePos, each with its slot index.
		albumPhoto0.setOnClickListener(this);
		albumPhoto1.setOnClickListener(this);
		albumPhoto2.setOnClickListener(this);
		albumPhoto3.setOnClickListener(this);
		albumPhoto4.setOnClickListener(this);
		albumPhoto5.setOnClickListener(this);
		albumPhoto6.setOnClickListener(this);
		albumPhoto7.setOnClickListener(this);
		ppicPhoto0.setOnClickListener(this);
		ppicPhoto1.setOnClickListener(this);
		ppicPhoto2.setOnClickListener(this);
		ppicPhoto3.setOnClickListener(this);
		llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);
		
		reportJsInfo = (TextView) findViewById(R.id.report_js_info);
		reportJsInfo.setOnClickListener(this);
		
		ll_code2 = (RelativeLayout) findViewById(R.id.ll_code2);
		ll_code2.setOnClickListener(this);

		collect_iv = (ImageView) findViewById(R.id.collect_iv);
		tel_tv = (TextView) findViewById(R.id.tel);
		text = (TextView) findViewById(R.id.text);
		isCertifiedTv = (TextView) findViewById(R.id.is_certified_tv);
		isStarTv = (TextView) findViewById(R.id.is_star_tv);

		listView = (NoScrollListView) findViewById(R.id.listView);
		// The adapter starts empty and gets its price items in fillData.
		adapter = new PriceListAdapter(this);
		listView.setAdapter(adapter);
		// Both requests post back to mHandler and may arrive in either order; each handler case
		// only touches its own views and fields.
		query();
		queryWaiterOrderCount();

		// The edit label shows the in-review text while either the profile or the staff audit is
		// applied, and the edit text otherwise; fillData repeats this check after each reload.
		if ("audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state) || "audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
			text.setText("审核中");
		} else {
			text.setText("编辑");
		}
		text.setOnClickListener(this);
	}

	/**
	 * Called only from the JS_INFO_DATA case after js is set; any exception escaping it is caught
	 * there and shown as a load-failure toast, and the remaining layout steps are skipped.
	 */
	private void fillData() {
		/*
		 * 排版赋值
		 */
		if (!"".equals(js.avatar.small_image_url)){
			// Loads the bitmap without a target view so one bitmap can fill the avatar and also
			// feed the blurred header; with an empty URL the avatar keeps its layout default.
			ImageLoader.getInstance().loadImage(js.avatar.small_image_url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					picMap.get(pic_items.pic.name()).setImageBitmap(bitmap);

					// 缩小并模糊头像作为顶部背景
					Bitmap bm = Tools.zoomImage(bitmap,Tools.getScreenW(AccountActivity.this)/10 , Tools.getScreenH(AccountActivity.this)/10);
					// Blurs the downscaled copy with radius 20; the copy is a tenth of the screen
					// in each direction, e.g. 108x192 on a 1080x1920 screen.
					Bitmap bm1 = Tools.fastblur(AccountActivity.this, bm, 20);
					ll_top.setBackgroundDrawable(new BitmapDrawable(bm1));

				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
		tv_name.setText(js.nickname);
		// Only an exactly empty introduce hides the section.
		if ("".equals(js.introduce)) {
			llIntroduce.setVisibility(View.GONE);
		} else {
			llIntroduce.setVisibility(View.VISIBLE);
		}
		expandTextView.setText(js.introduce);
		// Any value other than the string "0", null included, shows the certified badge.
		if (!"0".equals(js.staff_certified_time)) {
			isCertifiedTv.setVisibility(View.VISIBLE);
		} else {
			isCertifiedTv.setVisibility(View.GONE);
		}
		if ("1".equals(js.is_star)) {
			isStarTv.setVisibility(View.VISIBLE);
		} else {
			isStarTv.setVisibility(View.GONE);
		}
		// The combined badge needs both the star flag "1" and a certified time other than "0".
		if ("1".equals(js.is_star) && !"0".equals(js.staff_certified_time)) {
			findViewById(R.id.js_certified).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.js_certified).setVisibility(View.GONE);
		}
		tv_name.setText(js.nickname);
		List<String> albumList = new ArrayList<String>();
		for (int i = 0; i < js.album.size(); i++) {
			albumList.add(js.album.get(i).small_image_url);
		}
		// Fills up to eight personal album slots from the small image URLs.
		showPic(
				albumList,
				new String[] {pic_items.photo0.name(), pic_items.photo1.name(),
						pic_items.photo2.name(), pic_items.photo3.name(),
						pic_items.photo4.name(), pic_items.photo5.name(),
						pic_items.photo6.name(), pic_items.photo7.name(), });
		
		//机构
		List<String> org_albumList = new ArrayList<String>();
		for (int i = 0; i < js.business.merchant_album.size(); i++) {
			org_albumList.add(js.business.merchant_album.get(i).small_image_url);
		}
		// The merchant row has only four slots.
		showPic(
				org_albumList,
				new String[] {pic_items.position0.name(), 
						pic_items.position1.name(),
						pic_items.position2.name(),
						pic_items.position3.name(),});
		
		// Only the personal album decides whether the album container shows; the merchant row is
		// not affected.
		if(albumList.size() == 0)
			ll_aulbm.setVisibility(View.GONE);
		else
			ll_aulbm.setVisibility(View.VISIBLE);
		
		TextView ageTextView = textMap.get(text_items.age.name());
		if ("male".equals(js.gender)) {
			ageTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_user_male, 0, 0, 0);
		} else {
			ageTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_user_famale, 0, 0, 0);
		}
		// The gender icon is male only for exactly "male"; any other value gets the female icon.
		ageTextView.setText(JcUtil.ageFormat(js.year));

		// These setters share one try, so a failure such as a non-numeric genre_id throwing
		// NumberFormatException leaves every later field in the block unset.
		try {
			textMap.get(text_items.type.name()).setText(
					JcUtil.getGenreStr(Integer.valueOf(js.genre_id)));
			textMap.get(text_items.no.name()).setText(js.waiter_code + "");
			// An empty staff_code shows the unknown label instead of a blank.
			textMap.get(text_items.job_number.name()).setText("".equals(js.business.staff_code) ? "未知" : (js.business.staff_code + ""));
			textMap.get(text_items.desc.name()).setText(
					js.business.merchant_introduce);
			textMap.get(text_items.location.name()).setText(
					js.business.merchant_name);
			textMap.get(text_items.address.name()).setText(
					js.business.merchant_address);
			textMap.get(text_items.address.name()).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);
		} catch (Exception e) {
			
		}
		Price[] prices = null;
		try{
			// js.business.price holds a JSON array of prices; a parse error or a null string
			// leaves prices null, and setItems then receives null.
			prices = new Gson().fromJson(js.business.price, Price[].class);
		}catch(Exception e){
			
		}
		List<Price> resultPrices = null; 
		if(prices != null){
			resultPrices = Arrays.asList(prices);
		}
		
		adapter.setItems(resultPrices, false);
		if ("audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state) || "audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
			text.setText("审核中");
		} else {
			text.setText("编辑");
		}
	}

	/**
	 * Normalises the number with JcUtil.getPhoneNum and asks before calling; ACTION_CALL dials
	 * directly and needs the CALL_PHONE permission.
	 */
	private void dialogPhone(final String oldPhone) {
		final String phone = JcUtil.getPhoneNum(oldPhone);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否拨打此号码？");
		builder.setMessage(phone);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phone));
						startActivity(intent);
						dialogInterface.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ImageLoader显示网络图片
	 * 
	 * @param list
	 *            图片地址列表
	 * @param ivs
	 *            要显示的 imageview 的 key 列表，顺序要和 list 一致
	 */
	private void showPic(List<String> list, String[] ivs) {
		// A null list leaves every slot unchanged.
		if (list != null) {
			try {
				int i = 0;
				// URL i goes to key ivs[i]; with more URLs than keys the loop fails at the first
				// extra index, the exception is swallowed, and only the first slots show.
				for (String str : list) {
					picMap.get(ivs[i]).setVisibility(View.VISIBLE);
					imageLoader.displayImage(str, picMap.get(ivs[i]), options);

					i++;
				}
				// Unused slots become INVISIBLE, not GONE, so the row keeps its width; e.g. 3 URLs
				// with 8 keys shows photo0 to photo2 and hides photo3 to photo7.
				if (i < ivs.length) {
					for (int j = i; j < ivs.length; j++) {
						picMap.get(ivs[j]).setVisibility(View.INVISIBLE);

					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Dispatches on msg.what; each case casts msg.obj to the type that the matching HttpHelper
	 * request posts.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.JS_ORDER_COUNT:
				waiterCountData = (WaiterCountData) msg.obj;
				// Bookings are shown as received.
				textMap.get(text_items.count.name()).setText(waiterCountData.data.book_times);
				try {
					// A rating shows only when comment_times is non-null and not "0" and
					// comment_star is non-empty; otherwise, or on any parse error, the rating
					// shows 0.
					if (waiterCountData.data.comment_times != null && !waiterCountData.data.comment_times.equals("0")) {
						if(waiterCountData.data.comment_star != null && !"".equals(waiterCountData.data.comment_star)) {
							// Rounds to one decimal: 4.67 becomes round(46.7) = 47, then 47 / 10 =
							// 4.7.
							float comment_star = Math.round(Float.valueOf(waiterCountData.data.comment_star) * 10) / 10f;
							textMap.get(text_items.rate.name()).setText(comment_star + "");
						} else {
							textMap.get(text_items.rate.name()).setText("0");
						}
					} else {
						textMap.get(text_items.rate.name()).setText("0");
					}
				} catch (Exception e) {
					textMap.get(text_items.rate.name()).setText("0");
				}
				break;
			// 数据返回
			case HttpHelper.JS_INFO_DATA:
				JsData jsData = (JsData) msg.obj;
				// js is replaced before fillData, so click handlers see the new data even if
				// rendering fails.
				js = jsData.data;
				try {
					fillData();
				} catch (Exception e) {
					Utils.showToast(AccountActivity.this, "资料加载失败");
				}
				break;
			// Codes 1 and 4 carry follow and unfollow results; code 0 shows success, anything else
			// the server error, and both re-query the profile.
			case 1:// 关注
				JcUtil.showToast(AccountActivity.this,
						((Obj) msg.obj).code == 0 ? "关注成功！" : ((Obj) msg.obj).error);
				query();
				break;
			case 4:// 取消关注
				JcUtil.showToast(AccountActivity.this,
						((Obj) msg.obj).code == 0 ? "取消关注成功！" : ((Obj) msg.obj).error);
				query();
				break;
			/*
			 * 举报回调
			 */
			case HttpHelper.REPORT_JS_INFO:
				// Shows the report confirmation as a single list item under the reported title.
				new AlertDialog
						.Builder(AccountActivity.this)
						.setTitle("已举报")
						.setItems(new String[] { "感谢你帮助我们维护健康的氛围" },
								null).setNegativeButton("确定", null).show();
				break;
			case HttpHelper.REPORT_JS_INFO_ERROR:
				// The error text comes from the message bundle's error_str key, shown under the
				// same title.
				new AlertDialog.Builder(AccountActivity.this).setTitle("已举报")
						.setItems(new String[] { msg.getData().getString(
								"error_str") }, null).setNegativeButton("确定", null)
						.show();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:// 头像
			// Opens the picture browser with the large image URL once the profile and its avatar
			// are loaded.
			if (js != null && js.avatar != null) {
				if (js.avatar.small_image_url != null) {
					intent = new Intent(this, PicBrowseActivity.class);
					intent.putExtra("PHOTO_URL", js.avatar.large_image_url);
					startActivity(intent);
				}
			}
			break;
			case R.id.photo0:
				browsePic(0);
				break;
			case R.id.photo1:
				browsePic(1);
				break;
			case R.id.photo2:
				browsePic(2);
				break;
			case R.id.photo3:
				browsePic(3);
				break;
			case R.id.photo4:
				browsePic(4);
				break;
			case R.id.photo5:
				browsePic(5);
				break;
			case R.id.photo6:
				browsePic(6);
				break;
			case R.id.photo7:
				browsePic(7);
				break;
			case R.id.position0:
				browsePos(0);
				break;
			case R.id.position1:
				browsePos(1);
				break;
			case R.id.position2:
				browsePos(2);
				break;
			case R.id.position3:
				browsePos(3);
				break;
			case R.id.back:
				finish();
				break;
			case R.id.report_js_info:
				// Without a login token it goes to login and afterwards opens a new
				// AccountActivity with the profile mid as the id extra.
				if (js == null) break;
				if (GlobalCacheUtils.getGlobalToken() == null) {
					JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
						@Override
						public void afterLogin() {
							Intent i = new Intent(AccountActivity.this,
									AccountActivity.class);
							i.putExtra("id", js.mid);
							startActivity(i);
						}
					});
				} else {
					reportJsInfo();
				}
				break;
			case R.id.iv_next_pic:
				// arrowScroll moves focus to the right, scrolling the album row by one step.
				h_scrollview.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
				break;
			case R.id.rl_my_points:{
				Intent mPointsIntent = new Intent(this, MPointsActivity.class);
				startActivity(mPointsIntent);
				break;
			}
			case R.id.rl_my_wallet:{
				Intent mWalletIntent = new Intent(this, MWalletActivity.class);
				startActivity(mWalletIntent);
				break;
			}
			case R.id.rl_my_comment:
				if (js != null) {
					StatService.trackCustomEvent(this,"app4w_008","");

					Intent ci = new Intent(this, CommentActivity.class);
					ci.putExtra("jid", js.mid);
					ci.putExtra("mine", true);
					startActivity(ci);
				}
				break;
			case R.id.rl_my_project:
				// Opens the project screen only when the price JSON is present, passing it
				// unparsed.
				if (js != null && js.business != null && js.business.price != null) {
					Intent mProjectIntent = new Intent(this, MProject.class);
					mProjectIntent.putExtra("JS_PROJECT_PRICE",
							js.business.price);
					startActivity(mProjectIntent);
				}
				break;
			case R.id.ll_code2:
				// The QR-code screen needs both responses loaded and receives both objects as
				// extras.
				if (js == null || waiterCountData == null) break;
				Intent wxmpFollowingIntent = new Intent(this, WXQrcodeActivity.class);
				wxmpFollowingIntent.putExtra("JsInfoData", js);
				wxmpFollowingIntent.putExtra("waiterCountData", waiterCountData);
				startActivity(wxmpFollowingIntent);
				break;
			case R.id.rl_store_name:
				if (js == null) break;
				// A merchant_id of "0" opens the screen without an id and passes the whole
				// profile; any other id passes only the id and name.
				if(!"0".equals(js.business.merchant_id)){
					Intent intent = new Intent(this, MerchantsDetailActivity.class);
					intent.putExtra("merchant_id",js.business.merchant_id);
					intent.putExtra("merchant_name",js.business.merchant_name);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, MerchantsDetailWithoutIdActivity.class);
					intent.putExtra("JS_DATA", js);
					startActivity(intent);
				}
				break;
			case R.id.more_point://更多
				// Of the dialog's choices, only report is acted on.
				new MoreOptionDialog(this, new MoreOptionDialog.OnChooseListener() {
					@Override
					public void onChoose(String text) {
						if ("report".equals(text)) {
							reportJsInfo();
						}
					}
				}).show();
				break;
			case R.id.text://编辑
				// isEdit is set before the audit check, so the next onResume refetches even when
				// the edit screen is not opened.
				JcjApp.isEdit = true;
				if(Global.user != null && Global.user.mid != null) {
					if (!"audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state) && !"audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
						StatService.trackCustomEvent(this, "app4w_009", "");
						Intent i = new Intent(this, SettingInfoActivity.class);
						startActivity(i);
					} else {
						Utils.showToast(JcjApp.getInstance(), "您的资料正在审核中，请耐心等待");
					}
				}
				break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches once after an edit, then clears the flag so later resumes don't repeat the
		// request.
		if (JcjApp.isEdit) {
			query();
			JcjApp.isEdit = false;
		}
	}

	private void reportJsInfo() {
		// The report dialog is created on first use and reused; choosing the cancel text does
		// nothing.
		if (dlg == null) {
			dlg = new ReportJsInfoDialog(this, new ReportJsInfoDialog.OnChooseListener() {
				@Override
				public void onChoose(String chooseText) {
					if (!chooseText.equals("取消")) {
						if (GlobalCacheUtils.getGlobalToken() == null) {
							JcUtil.startActivityNeedLogin(AccountActivity.this, new LoginManager.OnLoginListener() {
								@Override
								public void afterLogin() {
									Intent i = new Intent(AccountActivity.this,
											AccountActivity.class);
									i.putExtra("id", js.mid);
									startActivity(i);
									// Reopens the screen after login and finishes this instance,
									// so only the new one stays.
									finish();
								}
							});
						} else {
						    /* 被举报人mid, 举报人mid */
							HttpHelper.postReportJsInfo(AccountActivity.this, js.mid,
									GlobalCacheUtils.getGlobalToken().mid, chooseText, mHandler);
						}
					}
				}
			});
		}
		dlg.show();
	}

	/**
	 * 刷新加载
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(timeSP.getString("refreshTime", "刚刚"));
	}

	/**
	 * 请求网络数据
	 */
	private void query() {
		// Fetches the logged-in user's own profile by token mid; the result arrives as
		// JS_INFO_DATA.
		HttpHelper.getWaiterInfo(this, GlobalCacheUtils.getGlobalToken().mid, mHandler);
	}

	/**
	 * 获取预约人数
	 */
	private void queryWaiterOrderCount() {
		// Uses the id saved in onCreate; the result arrives as JS_ORDER_COUNT.
		HttpHelper.queryWaiterCount(this, id, mHandler);
	}

	public void browsePic(int index) {
		if (js == null) return;
		// Passes js.album to Session's getJsList before starting the pager; the intent itself
		// carries only the start index.
		Session.getInstance().getJsList(js.album);
		intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}

	public void browsePos(int index) {
		if (js == null) return;
		// Same as browsePic, but with the merchant album.
		Session.getInstance().getJsposList(js.business.merchant_album);
		intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}

}
