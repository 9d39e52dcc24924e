/*
 * Shows a person's WeChat following QR code under a profile card. Both are built from the
 * serializable extras "JsInfoData" and "waiterCountData", which must be present before initView
 * runs. The card shows the avatar, nickname, genre and age badges with a gender icon, and a
 * five-star rating drawn by JcUtil.judgeRatingLevel.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.WaiterCountData;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.util.JcUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WXQrcodeActivity extends Activity {
	private String mQrcodeUrl;
	private JsInfo jsinfo;
	private ImageView ivPic;
	private TextView tvName;
	private TextView genre;
	private TextView tvAge;
	private ImageView[] rating = new ImageView[5];
	private WaiterCountData waiterCountData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxqrcode);
		// Both extras are used without null checks, so a missing one crashes on first use.
		this.jsinfo = (JsInfo) getIntent().getSerializableExtra("JsInfoData");
		this.waiterCountData = (WaiterCountData) getIntent().getSerializableExtra("waiterCountData");
		this.mQrcodeUrl = jsinfo.wxmp_following_qrcode_url;
		initView();
	}

	/**
	 * 初始化二维码界面
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(jsinfo.nickname+"的二维码");
		ImageView qrcode_iv = (ImageView) findViewById(R.id.iv_wxmp_following_qrcode);
		ImageLoader.getInstance().displayImage(mQrcodeUrl, qrcode_iv);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivPic = (ImageView) findViewById(R.id.pic);
		tvName = (TextView) findViewById(R.id.name);
		genre = (TextView) findViewById(R.id.genre);
		tvAge = (TextView) findViewById(R.id.age);
		rating[0] = (ImageView) findViewById(R.id.serve_attitude1);
		rating[1] = (ImageView) findViewById(R.id.serve_attitude2);
		rating[2] = (ImageView) findViewById(R.id.serve_attitude3);
		rating[3] = (ImageView) findViewById(R.id.serve_attitude4);
		rating[4] = (ImageView) findViewById(R.id.serve_attitude5);
		// Avatar is loaded only for a non-empty URL; an empty one keeps the layout's default
		// image.
		if (!"".equals(jsinfo.avatar.small_image_url)) {
			ImageLoader.getInstance().displayImage(
					jsinfo.avatar.small_image_url, ivPic);
		}
		tvName.setText(jsinfo.nickname);
		// genre_id arrives as text; a non-numeric value throws NumberFormatException here.
		int genreInt = Integer.parseInt(jsinfo.genre_id);
		genre.setText(JcUtil.getGenreStr(genreInt));
		genre.setBackgroundDrawable(JcUtil.getGenreBackground(genreInt));
		tvAge.setText(JcUtil.age(jsinfo.year));
		tvAge.setBackgroundDrawable(JcUtil.getGenderBackground(jsinfo.gender));
		Drawable genderIcon = JcUtil.getGenderIcon(jsinfo.gender);
		// setCompoundDrawables uses the drawable's bounds as they are, so without setting bounds
		// here the icon would not show.
		genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(),
				genderIcon.getMinimumHeight());
		tvAge.setCompoundDrawables(genderIcon, null, null, null);
		
		// Fills the five star views as full, half or gray stars from comment_star.
		JcUtil.judgeRatingLevel(waiterCountData.data.comment_star, rating, R.drawable.small_star,R.drawable.small_star_half, R.drawable.small_star_gray);
	}
}
