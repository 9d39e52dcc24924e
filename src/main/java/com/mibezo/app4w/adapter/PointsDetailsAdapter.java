/*
 * Lists point-history entries using the wallet-details row layout: the title, the formatted
 * creation time and the point value formatted by JcUtil.formatPoints. Each row is inflated once
 * and then reused.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Point;
import com.mibezo.app4w.util.JcUtil;

import java.util.List;

/** 积分明细 */
public class PointsDetailsAdapter extends BaseAdapter {
	private Context context;
	private List<Point> listData;

	public PointsDetailsAdapter(Context ctx, List<Point> listData) {
		this.context = ctx;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// This shares the wallet-details row layout, so the ids used below must exist in that
			// layout.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_balance_details, null);
		}
		// Every text is overwritten on each call, so recycled rows show the current entry.
		Point p = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(p.title);
		((TextView) convertView.findViewById(R.id.tv_created_time)).setText(JcUtil.convertDate(p.created_time, null));
		((TextView) convertView.findViewById(R.id.tv_amount)).setText(JcUtil.formatPoints(p.point, true));
		return convertView;
	}
}
