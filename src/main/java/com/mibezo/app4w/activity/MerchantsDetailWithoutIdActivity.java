/*
 * Shows a merchant's details from a JsInfo passed in the intent extra "JS_DATA" rather than
 * loading them by id. onCreate builds the image options and reads the extra. initView then binds
 * the views and sets the title, and fillMerchantsData fills up to four album thumbnails, the
 * address and the introduction. Tapping a thumbnail goes through onClick to browsePics, which
 * passes the merchant album to Session and opens ImagePagerActivity at that thumbnail's index.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.widget.ExpandableTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MerchantsDetailWithoutIdActivity extends Activity implements View.OnClickListener{
	
	//Js列表
	private List<Js> jsList = new ArrayList<Js>();
	//商家相册
	private List<RoundedImageView> pics = new ArrayList<RoundedImageView>();
	
	private String merchant_id;
	private String merchant_name;
	
	//商家相册
	private RoundedImageView ppicPhoto0;
	private RoundedImageView ppicPhoto1;
	private RoundedImageView ppicPhoto2;
	private RoundedImageView ppicPhoto3;

	private ImageView ivGpsMap;// 地图图标
	private TextView tvMerchantsDis;// 地址
	private ImageView ivPhoneCall;// 呼叫商家

	private TextView tvFootLable;// 足疗
	private TextView tvMassageLable;// 按摩
	private TextView tvSpaLable;// spa
	private TextView tvChinaPurshLable;// 中式推拿
	private List<TextView> merchantLables = new ArrayList<TextView>();;// 商家标签

	private TextView tvMarchantsOthersJsNum;// 所属其他技师
	private ListView mJsListView;// 其他技师列表
	private Handler mHandler;
	
	private Intent intent;
	
	private JsInfo js;
	
	//扩展文本
	private  ExpandableTextView expand_text_view;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_detail_without_id);
		imageLoader =ImageLoader.getInstance();
		// Every thumbnail shows default_img while loading, when its URL is empty and when loading
		// or decoding fails; downloads are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_img)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_img)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.build();
		js = (JsInfo) getIntent().getSerializableExtra("JS_DATA");
		// Read before initView because initView writes this name into the title view; with no
		// extra the title is set to null.
		merchant_name = js != null ? js.business.merchant_name : null;
		this.initView();
		// Without the extra the views keep their layout defaults.
		if(js != null){
			fillMerchantsData();
		}
	}

	private void initView() {
		
		ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
		ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
		ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
		ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);
		pics.add(ppicPhoto0);
		pics.add(ppicPhoto1);
		pics.add(ppicPhoto2);
		pics.add(ppicPhoto3);
		
		ppicPhoto0.setOnClickListener(this);
		ppicPhoto1.setOnClickListener(this);
		ppicPhoto2.setOnClickListener(this);
		ppicPhoto3.setOnClickListener(this);
		
		ivGpsMap = (ImageView) findViewById(R.id.iv_gps_map);
		ivGpsMap.setOnClickListener(this);

		tvMerchantsDis = (TextView) findViewById(R.id.tv_merchants_dis);
		ivPhoneCall = (ImageView) findViewById(R.id.iv_phone_call);
		ivPhoneCall.setOnClickListener(this);

		tvFootLable = (TextView) findViewById(R.id.tv_foot_lable);
		tvMassageLable = (TextView) findViewById(R.id.tv_massage_lable);

		tvSpaLable = (TextView) findViewById(R.id.tv_spa_lable);
		tvChinaPurshLable = (TextView) findViewById(R.id.tv_china_pursh_lable);

		merchantLables.add(tvFootLable);
		merchantLables.add(tvMassageLable);
		merchantLables.add(tvSpaLable);
		merchantLables.add(tvChinaPurshLable);

		tvMarchantsOthersJsNum = (TextView) findViewById(R.id.tv_marchants_Others_js);
		mJsListView = (ListView) findViewById(R.id.lv_marchants_Others_js);
		
		((TextView)findViewById(R.id.title)).setText(merchant_name);
		expand_text_view = (ExpandableTextView)findViewById(R.id.expand_text_view); 

	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.position0:
			browsePics(0);
			break;
			
		case R.id.position1:
			browsePics(1);
			break;
		case R.id.position2:
			browsePics(2);
			break;
		
		case R.id.position3:
			browsePics(3);
			break;

		default:
			break;
		}

	}
	
	/**
	 * The index travels as "image_index" so ImagePagerActivity can open that picture. Session's
	 * getJsposList is called first with the whole album, before the pager is started.
	 */
	public void browsePics(int index){
		Session.getInstance().getJsposList( js.business.merchant_album);
		intent = new Intent(this,ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}
	
	/**
	 * Only small_image_url of each album entry is used. A null album leaves the thumbnails as laid
	 * out, while the address and introduction are still set.
	 */
	private void fillMerchantsData(){
		if(js.business.merchant_album != null){
			
			List<String> org_albumList = new ArrayList<String>();
			for(int i=0;i<js.business.merchant_album.size();i++){
				org_albumList.add(js.business.merchant_album.get(i).small_image_url);
			}
			showPic(org_albumList);
		}
		tvMerchantsDis.setText("地址：" + js.business.merchant_address);
		expand_text_view.setText(js.business.merchant_introduce);

	}
	
	/**
	 * Makes slot i visible and loads the i-th URL into it. There are four slots: with six URLs the
	 * fifth pics.get throws, the empty catch swallows it and the loop ends, so the first four
	 * show. Slots beyond the list's size are left untouched.
	 */
	private void showPic(List<String> list){
		if(list != null){
			try {
				int i=0;
				for (String str : list) {
					pics.get(i).setVisibility(View.VISIBLE);
					imageLoader.displayImage(str, pics.get(i),options);
					i++;
				}
			} catch (Exception e) {
			}
		}
	}
}
