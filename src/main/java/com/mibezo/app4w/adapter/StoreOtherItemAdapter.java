/*
 * Lists a store's other service items, with the name, the duration in minutes and the price in
 * yuan. It uses the same formatting as the price table but its own row layout. A null list is
 * allowed and simply shows no rows.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Tools;

import java.util.List;

/** 店内其他服务项目 */
public class StoreOtherItemAdapter extends BaseAdapter {
	private Context context;
	private List<Price> listData;

	public StoreOtherItemAdapter(Context ctx, List<Price> listData) {
		this.context = ctx;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// Unlike most sibling adapters, a null list counts as empty here. The list view then never
		// calls getView or getItem for it.
		return listData == null ? 0 : listData.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.store_other_list_item, null);
		}
		// Tools.formatTime is called only for a non-empty time; an empty time leaves the duration
		// blank. The price is concatenated as-is before the yuan suffix.
		Price p = listData.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(p.name);
		((TextView) convertView.findViewById(R.id.item_time)).setText(TextUtils.isEmpty(p.time) ? "" : Tools.formatTime(p.time) + "分钟");
		((TextView) convertView.findViewById(R.id.item_price)).setText(p.price + "元");
		return convertView;
	}
}
