/*
 * A vertical container whose inflated XML must hold a TextView (expandable_text) and an
 * ImageButton (expand_collapse). setText marks the view for a recount. The next onMeasure then
 * lays the text out with no line limit to count its lines, and shows the button only when the
 * count exceeds the collapsed limit. Clicks on the text or the button flip mCollapsed and swap the
 * limit and the icon. The expanded or collapsed state carries over to later texts.
 */
package com.mibezo.app4w.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;

/** 超过maxCollapsedLines行时收起、点击展开/收起的文字 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private TextView mTv;
	private ImageButton mButton;
	private int mMaxCollapsedLines;
	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;
	/**
	 * Not reset by setText, so new text keeps whichever state the user left.
	 */
	private boolean mCollapsed = true;
	/**
	 * Set by setText and cleared by the first measure that recounts. Later measures, such as those
	 * caused by setMaxLines on click, do not redo the count.
	 */
	private boolean mRelayout;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		// Defaults to 8 lines when the attribute is absent.
		mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
		mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
		mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
		a.recycle();
		if (mExpandDrawable == null) {
			mExpandDrawable = getResources().getDrawable(android.R.drawable.arrow_down_float);
		}
		if (mCollapseDrawable == null) {
			mCollapseDrawable = getResources().getDrawable(android.R.drawable.arrow_up_float);
		}
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must exist by these ids. Calling setText before inflation finishes would
		// find mTv still null.
		mTv = (TextView) findViewById(R.id.expandable_text);
		mButton = (ImageButton) findViewById(R.id.expand_collapse);
		mButton.setImageDrawable(mExpandDrawable);
		mTv.setOnClickListener(this);
		mButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// While the text fits, the button stays hidden and clicks do nothing.
		if (mButton.getVisibility() != View.VISIBLE) {
			return;
		}
		mCollapsed = !mCollapsed;
		mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
		// Integer.MAX_VALUE removes the limit. The resulting layout is an ordinary measure, since
		// mRelayout is already false.
		mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A GONE view returns before mRelayout is cleared. The recount is therefore kept for the
		// first measure after the view becomes visible.
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mRelayout = false;
		// 先按全部行测量，行数超过maxCollapsedLines才显示按钮并收起
		mButton.setVisibility(View.GONE);
		mTv.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Text within the limit keeps the button gone and no line cap, and the first measure
		// stands as the result.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {
			return;
		}
		mButton.setVisibility(View.VISIBLE);
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		// The button's visibility and the line cap changed after the first pass, so the view is
		// measured again. For example, 12 lines with a limit of 8 end with the button shown and an
		// 8-line height while collapsed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setText(CharSequence text) {
		mRelayout = true;
		mTv.setText(text);
		// Empty or null text hides the whole view.
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		requestLayout();
	}
}
