/*
 * Shows one photo full screen from the PHOTO_URL extra through JcUtil.loadImage, and closes on a
 * tap on the root layout.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.util.JcUtil;

public class PicBrowseActivity extends BaseActivity implements View.OnClickListener {
	
	private String picUrl;
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pic_browse_activity);
		// A missing extra leaves picUrl null, which is passed unchanged to JcUtil.loadImage.
		picUrl = getIntent().getStringExtra("PHOTO_URL");
		init();
		
		View v = findViewById(R.id.rl_picture_browse);
		v.setOnClickListener(this);
	}

	private void init() {
		ImageView imageView =  (ImageView)findViewById(R.id.iv_pic_browse);
		JcUtil.loadImage(picUrl, imageView);		
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
