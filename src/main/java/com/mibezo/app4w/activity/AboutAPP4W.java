/*
 * Shows the app version and offers two actions: opening the app-store listing for this package so
 * the user can rate it, and opening AboutAppActivity.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.util.Tools;

/**
 * @category 关于APP4W界面
 */
public class AboutAPP4W extends BaseActivity implements View.OnClickListener{
	private TextView versionTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app4_w);
		findViewById(R.id.goscore).setOnClickListener(this);
		findViewById(R.id.about_app).setOnClickListener(this);
		versionTv = (TextView) findViewById(R.id.version_tv);
		versionTv.setText("7点钟技师版  " + Tools.getVersion(JcjApp.getInstance()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goscore:
			try{
			// Only an installed store app handles the market: scheme; without one, startActivity
			// throws and the catch turns that into a short toast.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK opens the store in its own task rather than on top of this activity.
			goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goMarket);
			} catch (Exception e) {
				Toast.makeText(this, "您的手机并没有安装相应的应用软件市场", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.about_app:
			Intent intent = new Intent(this,AboutAppActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
}
