/*
 * A base list adapter that holds a typed item list and delegates row views to subclasses through
 * getListView. setItems either replaces the list or appends to it. When the list exists but is
 * empty, the adapter reports a single disabled placeholder row drawn by getEmptyView. When no list
 * has been set yet, it reports no rows at all.
 */
package com.mibezo.app4w.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseXListAdapter<T> extends BaseAdapter {
    private List<T> mList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private TextView mTextView;

    public BaseXListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setItems(List<T> items, boolean isLoadMore) {
        // A fresh load replaces the list. A load-more call appends to the list built by an earlier
        // call.
        if (!isLoadMore) {
            mList = new ArrayList<T>();
        }
        if (null != items && items.size() > 0) {
            mList.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return null == mList || mList.size() == 0;
    }

    public void remove(int position) {
        mList.remove(position);
        this.notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mList;
    }

    protected View inflate(int resource, ViewGroup root) {
        return mLayoutInflater.inflate(resource, root);
    }

    @Override
    public int getCount() {
        // Null list gives 0 rows, empty list gives 1 placeholder row, and 5 items give 5 rows.
        return mList == null ? 0 : (mList.size() == 0 ? 1 : mList.size());
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no backing item, so position 0 yields null.
        return (mList == null || mList.size() == 0) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mList.size() == 0) {
            convertView = getEmptyView();
            // The tag marks the placeholder so it is never recycled as a normal row.
            convertView.setTag(JcjApp.empty_key, "empty");
        } else {
            // A recycled placeholder is passed to the subclass as null, so it inflates a real row
            // instead of reusing the TextView.
            convertView = getListView(position, convertView != null && "empty".equals(convertView.getTag(JcjApp.empty_key)) ? null : convertView,
                    parent);
        }
        return convertView;
    }

    public abstract View getListView(int position, View convertView, ViewGroup parent);

    public View getEmptyView() {
        // One TextView is created lazily and reused for every empty-state request.
        if (mTextView == null) mTextView = new TextView(this.mContext);
        return mTextView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables clicks on the placeholder row. Real rows are enabled only when items exist.
        return mList != null && mList.size() > 0;
    }
}
