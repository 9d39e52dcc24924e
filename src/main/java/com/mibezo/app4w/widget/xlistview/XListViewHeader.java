/*
 * The list's header row. The inflated content sits in a container whose layout height is the
 * visible height, starting at 0 and clamped at 0. Bottom gravity keeps the content at the lower
 * edge, so pulling reveals it from the bottom up. setState switches the arrow, the progress view
 * and the hint text among three states.
 */
package com.mibezo.app4w.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibezo.app4w.R;

/** 下拉刷新的头部：提示文字、箭头、进度条和上次更新时间 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;

	public XListViewHeader(Context context) {
		super(context);
		// Inflated without a parent, so the XML root's own layout params are dropped. The next
		// line sets full width and a height of 0 instead.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Aligns the container to the bottom, so a partly open header shows the bottom of its
		// content first.
		setGravity(Gravity.BOTTOM);
		mArrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
	}

	public void setState(int state) {
		mArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// The arrow is turned 180 degrees only in READY and back to 0 in the other states.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			// NORMAL and any unknown value get the normal hint.
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Clamped at 0, because XListView adds negative drag deltas.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the height last requested, not a measured height. XListView treats a value above
		// 0 as "pulled open or refreshing".
		return mContainer.getLayoutParams().height;
	}
}
