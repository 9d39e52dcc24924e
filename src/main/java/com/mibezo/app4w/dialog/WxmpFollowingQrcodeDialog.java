/*
 * Displays a QR code image loaded from the given url through JcUtil.loadImage, with a close icon
 * that notifies the listener.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.util.JcUtil;

/**
 * 技师公众号二维码（由调用者关闭）
 */
public class WxmpFollowingQrcodeDialog extends Dialog {

	private String url;
	private OnChooseListener listener;

	public WxmpFollowingQrcodeDialog(Context context, String url, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wxmp_following_qrcode);
		JcUtil.loadImage(url, (ImageView) findViewById(R.id.iv_wxmp_following_qrcode));
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports "close" without dismissing, so the caller's callback must close the
				// dialog. The listener must not be null.
				listener.onChoose("close");
			}
		});
	}

	public interface OnChooseListener {
		void onChoose(String which);
	}
}
