// Stand-in for SwipeListView (com.swipelistview, 47deg-style): a plain ListView without swiping; a row click reaches onClickFrontView.
package com.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private BaseSwipeListViewListener swipeListViewListener;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (swipeListViewListener != null) {
            swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
            return true;
        }
        return handled;
    }

    /**
     * Empty here, like the swipe setters below it, while the library uses each value to configure
     * how rows swipe.
     */
    public void setSwipeMode(int swipeMode) {
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
    }

    public void setOffsetLeft(float offsetLeft) {
    }

    public void setAnimationTime(long animationTime) {
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
    }
}
