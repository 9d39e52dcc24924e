// Stand-in for SwipeListView (com.swipelistview, 47deg-style): listener with no-op defaults.
package com.swipelistview;

public class BaseSwipeListViewListener {
    public void onClickFrontView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
