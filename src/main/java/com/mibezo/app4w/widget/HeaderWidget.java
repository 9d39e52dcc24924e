/*
 * A title bar built from widget_header and configured only from XML attributes read once in the
 * constructor. A back control finishes the hosting activity. The right text and icon appear only
 * when their attributes are set. Both share one listener that, on tap, calls the public method
 * named by onRightClick with the tapped View on the context object, found by reflection.
 */
package com.mibezo.app4w.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;

/** 标题栏：返回、标题、右侧文字或图片（点击调用Activity中onRightClick指定的方法） */
public class HeaderWidget extends LinearLayout {
	private TextView mTitle;

	public HeaderWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_header, this);
		mTitle = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		TextView text = (TextView) findViewById(R.id.text);
		ImageView icon = (ImageView) findViewById(R.id.icon);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Header);
		mTitle.setText(a.getString(R.styleable.Header_title));
		String rightText = a.getString(R.styleable.Header_text);
		Drawable img = a.getDrawable(R.styleable.Header_img);
		// The back control is enabled unless the attribute says false.
		boolean showBack = a.getBoolean(R.styleable.Header_back, true);
		final String onRightClick = a.getString(R.styleable.Header_onRightClick);
		a.recycle();

		if (showBack) {
			// getContext() must be the Activity itself. Any other context makes the cast throw
			// when back is tapped.
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) getContext()).finish();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the back control's space in the row.
			back.setVisibility(View.INVISIBLE);
		}
		if (rightText != null) {
			text.setText(rightText);
			text.setVisibility(View.VISIBLE);
		}
		if (img != null) {
			icon.setImageDrawable(img);
			icon.setVisibility(View.VISIBLE);
		}
		// The name is resolved only at tap time, so a misspelled name fails on the first tap, not
		// when the view is inflated.
		if (onRightClick != null) {
			OnClickListener right = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// getMethod finds only public methods, inherited ones included, whose
						// single parameter is exactly View.
						getContext().getClass().getMethod(onRightClick, View.class).invoke(getContext(), v);
					} catch (Exception e) {
						// Any lookup or access failure, and any exception thrown by the called
						// method, comes back as an unchecked exception.
						throw new IllegalStateException("无法调用方法 " + onRightClick + "(View)", e);
					}
				}
			};
			text.setOnClickListener(right);
			icon.setOnClickListener(right);
		}
	}

	/**
	 * Replaces the title that was read from the XML attribute.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
