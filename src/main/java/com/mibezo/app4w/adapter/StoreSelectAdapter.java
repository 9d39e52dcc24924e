/*
 * Lists merchants to choose from, each row showing the merchant name and address. setData swaps
 * the backing list without redrawing, so the caller must refresh the list view afterwards.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Merchants;

import java.util.List;

/** 选择商家的列表 */
public class StoreSelectAdapter extends BaseAdapter {
	private Context context;
	private List<Merchants> listData;

	public StoreSelectAdapter(Context ctx, List<Merchants> listData) {
		this.context = ctx;
		this.listData = listData;
	}

	/**
	 * Swaps only the reference. The new list must be non-null, because getCount reads its size.
	 */
	public void setData(List<Merchants> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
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
			// The shared item_text layout must contain both the store_name and store_address
			// views.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null);
		}
		Merchants m = listData.get(position);
		((TextView) convertView.findViewById(R.id.store_name)).setText(m.merchant_name);
		((TextView) convertView.findViewById(R.id.store_address)).setText(m.address);
		return convertView;
	}
}
