/*
 * Shows the profile of one js, identified by the mid Intent extra, together with the booking count
 * and rating that the caller passes in. onCreate builds the views, shows a progress indicator and
 * starts HttpHelper.getJsInfo. The reply arrives in mHandler, which stores it in js and calls
 * fillData to fill the picture views, the text views and the price list. Until that reply arrives
 * js is null, so every click handler that reads it returns early. Clicks open photo viewers, a
 * call dialog, comments, or a report dialog that first needs a logged-in global user.
 */
package com.mibezo.app4w.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.PriceListAdapter;
import com.mibezo.app4w.data.AccountData;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.UIUtils;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.CustomProgress;
import com.mibezo.app4w.widget.NoScrollListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技师信息展示界面
 *
 */
public class AccountJsActivity extends BaseActivity implements View.OnClickListener {
	private NoScrollListView listView;
	private PriceListAdapter adapter;
	private User js;
	private TextView tel_tv,count_tv,rate_tv,job_number_tv;
	private String mid,book_times,fav_rate;
	private Intent intent;
	/**
	 * View lookups keyed by enum constant name; init fills them and fillData and showPic read
	 * them.
	 */
	private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
	private Map<String, TextView> textMap = new HashMap<String, TextView>();
	private ImageView headPic, albumPhoto0, albumPhoto1, albumPhoto2,
			albumPhoto3, ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
	private TextView reportJsInfoTv=null;
	private ReportJsInfoDialog dlg;

	/**
	 * The default_img placeholder is used while loading, for an empty URI and on failure, and
	 * images are cached in memory and on disk.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_js);
		// book_times and fav_rate are only displayed as given; the server reply does not replace
		// them.
		mid = getIntent().getStringExtra("mid");
		book_times = getIntent().getStringExtra("book_times");
		fav_rate = getIntent().getStringExtra("fav_rate");
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
		init();
		// The progress indicator stays visible until mHandler receives JS_INFO; the other message
		// types do not hide it.
		CustomProgress.getInstance().showProgress(this);
		query();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			// js is still null before the JS_INFO reply arrives, so the tap is ignored then.
			if (js == null) break;
			intent = new Intent(this,PicBrowseActivity.class);
			intent.putExtra("PHOTO_URL", js.avatar.large_image_url);
			startActivity(intent);
			break;
		case R.id.comment_layout:
			intent = new Intent(this, CommentActivity.class);
			intent.putExtra("mine", false);
			intent.putExtra("jid", mid);
			startActivity(intent);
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
		case R.id.tel:
			if (js == null) break;
			String phone = js.business.merchant_phone;
			dialogPhone(phone);
			break;
		case R.id.position0:
			browseImage(0);
			break;
		case R.id.position1:
			browseImage(1);
			break;
		case R.id.position2:
			browseImage(2);
			break;
		case R.id.position3:
			browseImage(3);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.setting:
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
			break;
		case R.id.report_js_info:
			// Reporting needs a logged-in user; without one, the login screen is started with this
			// class and mid instead.
			if(GlobalCacheUtils.getGlobalUser() == null){
				JcUtil.startNeedLoginPhoneActivity(AccountJsActivity.this, AccountJsActivity.class, mid);
			}else{
				reportJsInfo();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 举报技师个人信息
	 */
	private void reportJsInfo() {
		// The dialog is created once and reused on later taps.
		if(dlg == null){
			dlg = new ReportJsInfoDialog(this, new ReportJsInfoDialog.OnChooseListener() {
				@Override
				public void onChoose(String str) {
					// Any choice other than the cancel item is posted with the reported mid and
					// the logged-in token's mid, and mHandler receives the reply.
					if(!str.equals("取消")){
						HttpHelper.postReportJsInfo(mid, GlobalCacheUtils.getGlobalToken().mid,str, mHandler);
					}
				}
			});			
		}
		dlg.show();
	}

	/**
	 * 是否拨打此号码
	 * 
	 * @param oldPhone
	 */
	private void dialogPhone(String oldPhone) {
		// JcUtil.getPhoneNum normalizes the raw merchant phone before it is shown and dialed.
		final String phone = JcUtil.getPhoneNum(oldPhone);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否拨打此号码？");
		builder.setMessage(phone);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// ACTION_CALL places the call at once rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Personal album viewer: the photo list goes to the Session singleton and only the tapped
	 * index travels in the Intent, so photoN opens ImagePagerActivity at index N.
	 */
	public void browsePic(int index) {
		if (js == null) return;
		Session.getInstance().getJsListMy(js.album);
		intent = new Intent(this,ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}
	public void browseImage(int index) {
		if (js == null) return;
		// Same as browsePic, but with the merchant album behind the positionN views.
		Session.getInstance().getJsLists(js.business.merchant_album);
		intent = new Intent(this,ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}

	private void init() {
		// Thumbnail side chosen so that four squares and five gaps fill the screen width; for
		// example, width 1080 and spacing 20 give (1080 - 100) / 4 = 245 px.
		int w = (UIUtils.getScreenW(this) - getResources()
				.getDimensionPixelSize(R.dimen.spacing) * 5) / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		String packageName = JcjApp.getInstance().getPackageName();
		int id;
		// 初始化图片控件
		for (pic_items s : pic_items.values()) {
			// Enum constant names must match layout id names exactly, because ids are resolved by
			// string at runtime; for an unmatched name getIdentifier returns 0 and no view is
			// found.
			id = getResources()
					.getIdentifier(s.name(), "id", packageName);
			ImageView iv = (ImageView) findViewById(id);
			// The avatar keeps its layout size; only the eight album thumbnails get the square
			// params.
			if(!s.name().equals(pic_items.pic.name())){
				iv.setLayoutParams(params);
			}
			picMap.put(s.name(), iv);
		}
		// 初始化文本控件
		for (text_items s : text_items.values()) {
			id = getResources()
					.getIdentifier(s.name(), "id", packageName);
			textMap.put(s.name(), (TextView) findViewById(id));
		}

		// 初始化点击控件
		for (click_items s : click_items.values()) {
			id = getResources()
					.getIdentifier(s.name(), "id", packageName);
			findViewById(id).setOnClickListener(this);
		}

		headPic = (ImageView) findViewById(R.id.pic);
		headPic.setOnClickListener(this);
		
		albumPhoto0 = (ImageView) findViewById(R.id.photo0);
		albumPhoto1 = (ImageView) findViewById(R.id.photo1);
		albumPhoto2 = (ImageView) findViewById(R.id.photo2);
		albumPhoto3 = (ImageView) findViewById(R.id.photo3);
		
		ppicPhoto0 = (ImageView) findViewById(R.id.position0);
		ppicPhoto1 = (ImageView) findViewById(R.id.position1);
		ppicPhoto2 = (ImageView) findViewById(R.id.position2);
		ppicPhoto3 = (ImageView) findViewById(R.id.position3);

		albumPhoto0.setOnClickListener(this);
		albumPhoto1.setOnClickListener(this);
		albumPhoto2.setOnClickListener(this);
		albumPhoto3.setOnClickListener(this);
		
		ppicPhoto0.setOnClickListener(this);
		ppicPhoto1.setOnClickListener(this);
		ppicPhoto2.setOnClickListener(this);
		ppicPhoto3.setOnClickListener(this);
		reportJsInfoTv=(TextView) findViewById(R.id.report_js_info);
		reportJsInfoTv.setOnClickListener(this);
		
		count_tv = (TextView) findViewById(R.id.count);
		rate_tv = (TextView) findViewById(R.id.rate);
		job_number_tv = (TextView)findViewById(R.id.job_number);
		tel_tv = (TextView) findViewById(R.id.tel);
		tel_tv.setOnClickListener(this);
		// The settings button from the shared layout is hidden but still takes up its space.
		findViewById(R.id.setting).setVisibility(View.INVISIBLE);
		listView = (NoScrollListView) findViewById(R.id.listView);
		adapter = new PriceListAdapter(this);
		listView.setAdapter(adapter);
	}

	private enum pic_items {
		pic, photo0, photo1, photo2, photo3, position0, position1, position2, position3
	}

	private enum text_items {
		name, age, type, no, desc, location, address, tel
	}

	private enum click_items {
		back, setting, comment_layout
	}

	/**
	 * The call is asynchronous: the reply is delivered to mHandler, not returned.
	 */
	private void query() {
		HttpHelper.getJsInfo(AccountJsActivity.this, mHandler, mid);
		}
		/**
		 * Runs only after a successful JS_INFO reply has set js, and needs js to have its avatar,
		 * album and business present.
		 */
		private void fillData() {
		
		imageLoader.displayImage(js.avatar.small_image_url,
		picMap.get(pic_items.pic.name()), options,
		new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// On failure the same URL is requested once more without a listener, so a second failure
		// falls back to the default image rather than retrying again.
		imageLoader.displayImage(js.avatar.small_image_url,
		picMap.get(pic_items.pic.name()), options);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
		});
		
		
		// Only the small image URLs are shown as thumbnails; the full lists stay on js for the
		// viewers.
		List<String> newAlbumList = new ArrayList<String>();
		for (int i = 0; i < js.album.size(); i++) {
			newAlbumList.add(js.album.get(i).small_image_url);
		}
		showPic(newAlbumList, new String[]{pic_items.photo0.name(),pic_items.photo1.name(),pic_items.photo2.name(),pic_items.photo3.name()});
		List<String> newOrgalbumList = new ArrayList<String>();
		for (int i = 0; i < js.business.merchant_album.size(); i++) {
			newOrgalbumList.add(js.business.merchant_album.get(i).small_image_url);
		}
		showPic(newOrgalbumList, new String[]{pic_items.position0.name(),pic_items.position1.name(),pic_items.position2.name(),pic_items.position3.name()});
		textMap.get(text_items.name.name()).setText(js.nickname);
		textMap.get(text_items.age.name()).setText(JcUtil.ageFormat(js.year));
		// Any gender value other than "male", null included, gets the female icon.
		if ("male".equals(js.gender)) {
			textMap.get(text_items.age.name()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
			}else{
			textMap.get(text_items.age.name()).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
		}
		try {
		// genre_id is a string; if parsing or the genre lookup throws, the type shows 未知.
		textMap.get(text_items.type.name()).setText(JcUtil.getGenreStr(Integer.parseInt(js.genre_id)));
		}catch(Exception e){
			textMap.get(text_items.type.name()).setText("未知");
		}
		textMap.get(text_items.no.name()).setText("ID："+js.waiter_code);
		textMap.get(text_items.desc.name()).setText(	js.business.merchant_introduce);
		textMap.get(text_items.location.name()).setText(
		js.business.merchant_name);
		textMap.get(text_items.address.name()).setText(
		js.business.merchant_address);
		textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);
		job_number_tv.setText("店内工号:" + js.business.staff_code);
		count_tv.setText("总预约数:"+book_times);
		rate_tv.setText("好评率:"+fav_rate+"%");
		// business.price holds a JSON array of Price; a null JSON string makes Gson return null,
		// and the adapter is then handed a null list.
		Price[] prices = new Gson().fromJson(js.business.price, Price[].class);
		List<Price> list = null;
		if (prices != null) {
			list = Arrays.asList(prices);
		}
		adapter.setItems(list,false);
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the activity, so HttpHelper
	 * replies are handled where the views may be touched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.JS_INFO:
				CustomProgress.getInstance().hideProgress();
				AccountData data = (AccountData) msg.obj;
				// code 0 marks success; any other code shows the server's error text and leaves js
				// unchanged.
				if (data.code == 0) {
					js = data.data;
					fillData();
				} else {
					Utils.showToast(AccountJsActivity.this, data.error);
				}
				break;
			case HttpHelper.REPORT_JS_INFO:
				new AlertDialog.Builder(AccountJsActivity.this).setTitle("已举报")
				.setItems(new String[] { "感谢你帮助我们维护健康的氛围" },null).setNegativeButton("确定", null).show();
				break;
			case HttpHelper.REPORT_JS_INFO_ERROR:
				// Failure uses the same title but shows error_str from the message Bundle as its
				// only item.
				new AlertDialog.Builder(AccountJsActivity.this).setTitle("已举报")
				.setItems(new String[] { msg.getData().getString("error_str") }, null).setNegativeButton("确定", null).show();
				break;
		}
		}
	};

	/**
	 * Fills the views named in objValues, in order, with the URLs and makes each one visible. With
	 * more than four URLs the fifth index throws and the catch ends the loop, so at most four are
	 * shown, and unused views keep their layout visibility.
	 */
	private void showPic(List<String> list, String[] objValues) {
		if (list != null) {
			try {
				int i = 0;
				for (String url : list) {
					picMap.get(objValues[i]).setVisibility(View.VISIBLE);
					imageLoader.displayImage(url, picMap.get(objValues[i]),
							options);
					i++;
				}
			} catch (Exception e) {
			}
		}
	}

}
