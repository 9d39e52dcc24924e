/*
 * A ListView with a pull-down header and a pull-up or tap footer. Touch moves resize the header's
 * visible height while the list is at the top, or the footer's bottom margin while the last row is
 * visible. Release past a threshold starts a refresh or a load and calls the listener.
 * mPullRefreshing and mPullLoading block repeats until the client calls stopRefresh or
 * stopLoadMore. The footer stays hidden until setPullLoadEnable(true).
 */
package com.mibezo.app4w.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.app4w.R;

/** 下拉刷新、上拉（或点击底部）加载更多的ListView */
public class XListView extends ListView {
	/**
	 * Finger travel is divided by this, so a 90px drag moves the header or footer by 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * The footer's bottom margin, in pixels, that must be exceeded to load more on release.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private XListViewHeader mHeader;
	private View mHeaderContent;
	private TextView mHeaderTime;
	private XListViewFooter mFooter;
	private IXListViewListener mListener;
	/**
	 * -1 means no baseline yet, so the next move takes its own position as the start.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Guards the footer from being added more than once when setAdapter is called repeatedly.
	 */
	private boolean mFooterAdded = false;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = new XListViewHeader(context);
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header, so it is position 0 and the list's count includes it.
		addHeaderView(mHeader, null, false);
		mFooter = new XListViewFooter(context);
		mFooter.hide();
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer loads only when loading is enabled and no load is already
				// running.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The footer is added before the adapter reaches super, so it is part of the first
			// adapter set.
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header's content but keeps its size, which resetHeaderHeight reads.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any load still marked as running, so the footer accepts a new
			// pull or tap.
			mPullLoading = false;
			mFooter.show();
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooter.hide();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Must be called after the data arrives. Until then, mPullRefreshing stays true and no new
	 * refresh can start.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setState(XListViewHeader.STATE_NORMAL);
			// With mPullRefreshing now false, this collapses the header to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public XListViewFooter getFooterView() {
		return mFooter;
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void resetHeaderHeight() {
		// While refreshing, the header stays open just tall enough to show its content. Otherwise
		// it closes.
		mHeader.setVisibleHeight(mPullRefreshing ? mHeaderContent.getHeight() : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Positive when the finger moves down. Only the change since the last event is used,
			// so the header follows the drag step by step.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = ev.getRawY();
			// The header grows on a downward drag at the top. Once open, it also shrinks on an
			// upward drag, because its height is above 0.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) deltaY);
				if (!mPullRefreshing) {
					// READY once the open height exceeds the content height, which is the same
					// test the release uses to start a refresh.
					mHeader.setState(mHeader.getVisibleHeight() > mHeaderContent.getHeight()
							? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				}
				// Keeps the first row, the header, at the top while it grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				// getCount() includes the header and footer, so the test above means the footer is
				// visible. An upward move has a negative deltaY, which increases the margin.
				mFooter.setBottomMargin(mFooter.getBottomMargin() - (int) deltaY);
				mFooter.setState(mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastY = -1;// 另一手指按下或抬起：拖动未结束，下次移动时重新取起点
			break;
		default:
			mLastY = -1;
			// Every other action, including ACTION_UP and ACTION_CANCEL, ends the drag and settles
			// the header and footer.
			if (mHeader.getVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > mHeaderContent.getHeight()) {
					mPullRefreshing = true;
					mHeader.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mFooter.getBottomMargin() > 0) {
				// For example, a release with the margin at 60 (over 50) starts a load, while 40
				// only snaps back.
				if (mEnablePullLoad && !mPullLoading && mFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooter.setBottomMargin(0);
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and item clicks keep working
		// during pulls.
		return super.onTouchEvent(ev);
	}
}
