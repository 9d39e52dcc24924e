/*
 * Shows one customer comment on a waiter's order. The waiter and order ids come from the launching
 * intent. The code binds the views, fetches the comment over HTTP, and then fills in the text,
 * avatar, up to four album thumbnails and three five-star ratings. Tapping a thumbnail stores the
 * whole album in Session and opens an image pager at that position. The report link asks for a
 * reason and posts a report, but only when a login token exists.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.CommentData;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.UIUtils;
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

public class CommentViewActivity extends BaseActivity {

	/**
	 * Caps how many album thumbnails are shown and sizes both the slot array and the width split
	 * in init.
	 */
	private final int COUNT = 4;

	private TextView comment;
	private TextView time;
	private TextView name;
	private TextView is_real_avatar;
	private String waiter_id;
	private String order_id;

	/**
	 * Thumbnail slots, bound in init by looking up the ids pic1 to pic4 by name.
	 */
	private RoundedImageView[] pic = new RoundedImageView[COUNT];

	/**
	 * Five star views per rating category; setStars lights the first n of them.
	 */
	private ImageView[] serveLevel = new ImageView[5];
	private ImageView[] serveAttitude = new ImageView[5];
	private ImageView[] paceEnvironment = new ImageView[5];

	private RoundedImageView pic_head;
	DisplayImageOptions options;
	private LinearLayout comment_photo;
	
	private TextView tv_report;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_view);

		findViewById(R.id.back).setVisibility(View.VISIBLE);
		// A default image is shown while loading, for an empty URI and on failure, and nothing is
		// cached in memory or on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false).build();
		waiter_id = getIntent().getStringExtra("waiter_id");
		order_id = getIntent().getStringExtra("order_id");
		// init must run before load, because the response callback's fillData writes into views
		// that init binds.
		init();
		load();
	}

	private void init() {
		// Square thumbnail side: screen width minus 100 px, split across COUNT slots. For example,
		// a 1080 px screen gives (1080 - 100) / 4 = 245 px. Every slot except the first gets a 5
		// px left margin.
		int w = (UIUtils.getScreenW(this) - 100) / COUNT;
		for (int i = 0; i < COUNT; i++) {
			// Ids are resolved by name at runtime, so the layout must declare pic1 to pic4 or the
			// cast and setLayoutParams fail.
			int id = getResources().getIdentifier("pic" + (i + 1), "id",
					getPackageName());
			pic[i] = (RoundedImageView) findViewById(id);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
					w);
			if (i != 0)
				params.setMargins(5, 0, 0, 0);
			pic[i].setLayoutParams(params);
		}

		comment = (TextView) findViewById(R.id.comment);
		time = (TextView) findViewById(R.id.time);

		pic_head = (RoundedImageView) findViewById(R.id.pic);
		name = (TextView) findViewById(R.id.name);
		is_real_avatar = (TextView) findViewById(R.id.is_real_avatar);
		serveLevel[0] = (ImageView) findViewById(R.id.serve_level1);
		serveLevel[1] = (ImageView) findViewById(R.id.serve_level2);
		serveLevel[2] = (ImageView) findViewById(R.id.serve_level3);
		serveLevel[3] = (ImageView) findViewById(R.id.serve_level4);
		serveLevel[4] = (ImageView) findViewById(R.id.serve_level5);

		serveAttitude[0] = (ImageView) findViewById(R.id.serve_attitude1);
		serveAttitude[1] = (ImageView) findViewById(R.id.serve_attitude2);
		serveAttitude[2] = (ImageView) findViewById(R.id.serve_attitude3);
		serveAttitude[3] = (ImageView) findViewById(R.id.serve_attitude4);
		serveAttitude[4] = (ImageView) findViewById(R.id.serve_attitude5);

		paceEnvironment[0] = (ImageView) findViewById(R.id.pace_environment1);
		paceEnvironment[1] = (ImageView) findViewById(R.id.pace_environment2);
		paceEnvironment[2] = (ImageView) findViewById(R.id.pace_environment3);
		paceEnvironment[3] = (ImageView) findViewById(R.id.pace_environment4);
		paceEnvironment[4] = (ImageView) findViewById(R.id.pace_environment5);

		comment_photo = (LinearLayout) findViewById(R.id.comment_photo);
		
		tv_report = (TextView) findViewById(R.id.report);
	}

	private void load() {
		// Both intent extras must be present, since String.replace throws NullPointerException on
		// a null replacement.
		String url = Urls.get_waitersCommentsByOrderId
				.replace("{waiter_id}", waiter_id)
				.replace("{order_id}", order_id);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		httpUtils.configCurrentHttpCacheExpiry(500);
		RequestParams params = HttpHelper.getTokenParams(true);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<Object>() {

					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						// Only a 200 response is parsed. A body code of 0 means success; any other
						// code shows the server's error text.
						if (objectResponseInfo.statusCode == 200) {
							CommentData obj = HttpHelper.changeGsonToBean(
									objectResponseInfo.result.toString(),
									CommentData.class);
							if (obj.code == 0)
								fillData(obj.data);
							else
								Utils.showToast(CommentViewActivity.this,
										obj.error);
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	private void fillData(final Comment commentInfo) {
		comment.setText(commentInfo.comment_content);
		name.setText(commentInfo.nickname);
		time.setText(JcUtil.convertDate(commentInfo.comment_time, "yyyy-MM-dd"));
		// Only the string "1" shows 真实; anything else, null included, shows 虚假.
		is_real_avatar.setText("1".equals(commentInfo.is_real_avatar) ? "真实"
				: "虚假");
		ImageLoader.getInstance().displayImage(
				commentInfo.avatar.small_image_url, pic_head, options);

		// The photo row is hidden for a null or empty album, and album entries beyond COUNT are
		// never shown.
		if (commentInfo.comment_album != null
				&& commentInfo.comment_album.size() > 0) {
			comment_photo.setVisibility(View.VISIBLE);
			for (int i = 0; i < commentInfo.comment_album.size() && i < COUNT; i++) {
				ImageLoader.getInstance().displayImage(
						commentInfo.comment_album.get(i).small_image_url,
						pic[i], options);
				// The tag holds the slot index, which equals the album index because slot i shows
				// album item i. The click handler reads it back as image_index.
				pic[i].setTag(i);
				pic[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The full album, not just the visible four, is stored in Session before
						// the pager starts so it can page through every image.
						Session.getInstance().getCommentList(
								commentInfo.comment_album);
						Intent intent = new Intent(CommentViewActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("image_index", (Integer) v.getTag());

						CommentViewActivity.this.startActivity(intent);

					}
				});
			}
			// Unused slots are made INVISIBLE, so they keep their space. For example, two photos
			// hide slots 2 and 3.
			if (commentInfo.comment_album.size() < COUNT) {
				for (int i = commentInfo.comment_album.size(); i < COUNT; i++) {
					pic[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			comment_photo.setVisibility(View.GONE);
		}

		setStars(commentInfo.star_attitude, serveAttitude);
		setStars(commentInfo.star_service, serveLevel);
		setStars(commentInfo.star_environment, paceEnvironment);

		tv_report.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a global token the login flow starts instead of the report dialog.
				if(GlobalCacheUtils.getGlobalToken()==null){
					JcUtil.startNeedLoginActivity(CommentViewActivity.this, CommentActivity.class);
				}else{
					ReportJsInfoDialog dialog = new ReportJsInfoDialog(CommentViewActivity.this, new ReportJsInfoDialog.OnChooseListener(){
						@Override
						public void onChoose(String choice) {
							// The choice 取消 cancels the report; any other string is sent as the
							// report reason.
							if(!choice.equals("取消")){
								reportJsInfo(order_id,commentInfo.comment_id,choice);
							}
						}
					});
					dialog.show();
				}
			}
		});
		
	}

	/**
	 * A null or empty string leaves the stars untouched. Otherwise the value must parse as an
	 * integer from 0 to 5. For example, "3" lights indices 0 to 2.
	 */
	private void setStars(String numStr, ImageView[] imageViewsList) {
		if (numStr == null || "".equals(numStr)) {
			return;
		}
		int num = Integer.parseInt(numStr);
		for (int i = 0; i < num; i++) {
			imageViewsList[i].setImageResource(R.drawable.rating_select);
		}
	}
	
	/**
	 * Fills {waiter_id} from the logged-in token's mid, so the token must be non-null; the only
	 * caller runs after the token check.
	 */
	private void reportJsInfo(String order_id,String comment_id,String reason) {
		String url = Urls.postCommentReport
				.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid)
				.replace("{order_id}", order_id)
				.replace("{comment_id}", comment_id);
		HttpHelper.postReportCommentInfo(this, url, GlobalCacheUtils.getGlobalToken().mid, order_id,comment_id,reason);
	}
}
