/*
 * Renders a service price table, one row per item, showing the name, the duration in minutes and
 * the price in yuan. Storage, item lookup and inflation come from BaseXListAdapter; this class
 * only fills a row in getListView.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.widget.BaseXListAdapter;

/** 技师资料页的服务项目价目表 */
public class PriceListAdapter extends BaseXListAdapter<Price> {

	public PriceListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getListView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.item_price, null);
		}
		// The cast requires the base adapter to hold Price items. An empty time leaves the
		// duration blank, so Tools.formatTime never sees an empty string.
		Price p = (Price) getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(p.name);
		((TextView) convertView.findViewById(R.id.time)).setText(TextUtils.isEmpty(p.time) ? "" : Tools.formatTime(p.time) + "分钟");
		((TextView) convertView.findViewById(R.id.price)).setText(p.price + "元");
		return convertView;
	}
}
