/*
 * Shows a merchant identified by the "merchant_id" and "merchant_name" extras. onCreate starts two
 * requests, one for the merchant's details and one for its technicians, and mHandler routes each
 * reply by message id to fillMerchantsData or fillJsList. The details fill the title, address,
 * introduction, up to four album thumbnails and the genre labels. The technician list leaves out
 * the logged-in user and shows a count of the rest. Tapping a thumbnail opens ImagePagerActivity
 * at that index. Tapping a technician opens JsInfoWithRefreshActivity with that technician's id.
 * The phone icon offers to dial when a number is known.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.JsListAdapter;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.model.MerchantsDetail;
import com.mibezo.app4w.model.Search;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.widget.ExpandableTextView;
import com.mibezo.app4w.widget.HeaderWidget;
import com.mibezo.app4w.lib.HttpConstantsID;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情（商家有ID时）：商家信息、相册、项目、所属其他技师
 */
public class MerchantsDetailActivity extends BaseActivity implements View.OnClickListener {

	private String merchant_id;
	private String merchant_name;
	/**
	 * Null until the detail reply arrives, which the phone handler checks for.
	 */
	private MerchantsDetail detail;

	// 商家相册
	private List<RoundedImageView> pics = new ArrayList<RoundedImageView>();
	private TextView tvMerchantsDis;// 地址
	// 商家标签：足疗、按摩、SPA、中医推拿、盲人按摩（genre_id 1~5）
	private List<TextView> merchantLabels = new ArrayList<TextView>();
	private ExpandableTextView expand_text_view;

	private TextView tvMerchantsOthersJsNum;// 所属其他技师
	private ListView mJsListView;// 其他技师列表
	private List<Js> jsList = new ArrayList<Js>();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstantsID.MERCHANTS_DETAIL_INFO:
				// The two replies can arrive in either order, and each one fills only its own part
				// of the screen.
				detail = (MerchantsDetail) msg.obj;
				fillMerchantsData();
				break;
			case HttpConstantsID.MERCHANTS_JS_LIST:
				Search search = (Search) msg.obj;
				fillJsList(search.list);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_detail);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		merchant_id = getIntent().getStringExtra("merchant_id");
		merchant_name = getIntent().getStringExtra("merchant_name");
		initView();
		HttpHelper.getMerchantsDetail(this, mHandler, merchant_id);
		HttpHelper.getMerchantsJS(this, mHandler, merchant_id);
	}

	private void initView() {
		((HeaderWidget) findViewById(R.id.header)).setTitle(merchant_name);
		// There are four fixed thumbnail slots, in the same order as the browsePics indices in
		// onClick.
		int[] picIds = { R.id.position0, R.id.position1, R.id.position2, R.id.position3 };
		for (int id : picIds) {
			RoundedImageView pic = (RoundedImageView) findViewById(id);
			pic.setOnClickListener(this);
			pics.add(pic);
		}
		tvMerchantsDis = (TextView) findViewById(R.id.tv_merchants_dis);
		findViewById(R.id.iv_phone_call).setOnClickListener(this);

		merchantLabels.add((TextView) findViewById(R.id.tv_foot_lable));
		merchantLabels.add((TextView) findViewById(R.id.tv_massage_lable));
		merchantLabels.add((TextView) findViewById(R.id.tv_spa_lable));
		merchantLabels.add((TextView) findViewById(R.id.tv_china_pursh_lable));
		merchantLabels.add((TextView) findViewById(R.id.tv_blind_massage_lable));

		expand_text_view = (ExpandableTextView) findViewById(R.id.expand_text_view);
		tvMerchantsOthersJsNum = (TextView) findViewById(R.id.tv_marchants_Others_js);
		mJsListView = (ListView) findViewById(R.id.lv_marchants_Others_js);
		mJsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MerchantsDetailActivity.this, JsInfoWithRefreshActivity.class);
				i.putExtra("id", jsList.get(position).mid);
				startActivity(i);
			}
		});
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
		case R.id.iv_phone_call:
			// No dialog appears when the phone number is missing or empty.
			if (detail != null && detail.phone != null && detail.phone.length() > 0) {
				JcUtil.dialogPhone(this, detail.phone);
			}
			break;
		default:
			break;
		}
	}

	private void browsePics(int index) {
		Session.getInstance().getMerchantsDetailPic(detail.album);
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_index", index);
		startActivity(intent);
	}

	private void fillMerchantsData() {
		if (detail.merchant_name != null) {
			((HeaderWidget) findViewById(R.id.header)).setTitle(detail.merchant_name);
		}
		tvMerchantsDis.setText("地址：" + (detail.address == null ? "" : detail.address));
		expand_text_view.setText(detail.introduce == null ? "" : detail.introduce);
		if (detail.album != null) {
			// The loop is bounded by both the album size and the four slots. For example, two
			// album images make slots 0 and 1 visible and leave the other two as laid out.
			for (int i = 0; i < detail.album.size() && i < pics.size(); i++) {
				pics.get(i).setVisibility(View.VISIBLE);
				imageLoader.displayImage(detail.album.get(i).small_image_url, pics.get(i), options);
			}
		}
		if (detail.genres != null) {
			for (MerchantsDetail.Genres_id genre : detail.genres) {
				try {
					// genre_id is a string, so "3" maps to index 2, the SPA label. Ids that are
					// out of range or not numeric are skipped.
					int index = Integer.parseInt(genre.genre_id) - 1;
					if (index >= 0 && index < merchantLabels.size()) {
						merchantLabels.get(index).setVisibility(View.VISIBLE);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	private void fillJsList(List<Js> list) {
		jsList.clear();
		if (list != null) {
			String myId = GlobalCacheUtils.getGlobalToken().mid;
			for (Js js : list) {
				// The logged-in user is left out, so the count and the list show only the other
				// technicians.
				if (!myId.equals(js.mid)) {
					jsList.add(js);
				}
			}
		}
		tvMerchantsOthersJsNum.setText("所属其他技师（" + jsList.size() + "）");
		// A new adapter is set on each call, so the list always reflects jsList after it is
		// cleared and refilled.
		mJsListView.setAdapter(new JsListAdapter(this, jsList));
	}
}
