/*
 * Shows a plain list of area names, one string per row, in a picker. A row is inflated only when
 * none is recycled, and its text is reset on every call.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;

import java.util.List;

/** 商圈选择弹窗的列表 */
public class SelectAreaAdapter extends BaseAdapter {
	private Context context;
	private List<String> listData;

	public SelectAreaAdapter(Context ctx, List<String> listData) {
		this.context = ctx;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// The list must be non-null; pass an empty list when there are no areas.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and getItem returns the area name string itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_area_item, null);
		}
		((TextView) convertView.findViewById(R.id.area_name)).setText(listData.get(position));
		return convertView;
	}
}
