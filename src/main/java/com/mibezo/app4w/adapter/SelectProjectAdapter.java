/*
 * Backs a list of Price items where each row shows a name and a select icon that toggles on tap.
 * Selection lives in two static maps keyed by row position: checkBoxMap holds each row's checked
 * flag and selectMap holds the chosen Price. The constructor and setDataChange reset both maps,
 * and fill them for every row when isAll is set. Each icon tap flips one entry in both maps and
 * then calls SelectProjectActivity.instance.changeCheckBoxState(), so that instance must be set
 * before any tap.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.SelectProjectActivity;
import com.mibezo.app4w.model.Price;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectProjectAdapter extends BaseAdapter {
	
	private List<Price> list = new ArrayList<Price>();
	private LayoutInflater inflater;
	private Context context;
	private boolean isAll;
	
	/**
	 * Static, so these maps are shared by every adapter instance and outlive each one. Keys are
	 * row positions, so they stay meaningful only while the list order is unchanged.
	 */
	public static Map<Integer, Boolean> checkBoxMap = new HashMap<Integer, Boolean>();
	public static Map<Integer, Price> selectMap = new HashMap<Integer, Price>();
	
	public SelectProjectAdapter(Context context, List list,boolean isAll) {
		this.context = context;
		this.list = list;
		this.isAll = isAll;
		inflater = LayoutInflater.from(context);
		checkBoxMap.clear();
		selectMap.clear();
		setDataChange(list, isAll);//全选时选中每一项
	}
	
	/**
	 * Replaces the list and rebuilds the selection. With isAll true, every index from 0 to size-1
	 * maps to true and to its Price; for example, three items give keys 0, 1 and 2 in both maps.
	 * Otherwise both maps end up empty.
	 */
	public void setDataChange(List list,boolean isAll) {
		this.isAll = isAll;
		this.list = list;
		checkBoxMap.clear();
		selectMap.clear();
		if (isAll) {
			for (int i = 0; i < list.size(); i++) {
				checkBoxMap.put(i, true);
				selectMap.put(i, this.list.get(i));
			}
		}else {
			checkBoxMap.clear();
			selectMap.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.project_select_item, null);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.text_name = (TextView) convertView.findViewById(R.id.project_name);
			holder.line = (LinearLayout) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The default icon follows isAll. When isAll is false, the per-position flags below
		// override it, and a position missing from the map counts as unchecked.
		holder.checkBox.setImageResource(isAll?R.drawable.item_select_choose:R.drawable.item_select_normal);
		
		if (!isAll) {
			if (checkBoxMap.containsKey(position)) {
				if (checkBoxMap.get(position)) {
					holder.checkBox.setImageResource(R.drawable.item_select_choose);
				} else {
					holder.checkBox.setImageResource(R.drawable.item_select_normal);
				}
			} else {
				holder.checkBox.setImageResource(R.drawable.item_select_normal);
			}
		}

		// The position tag is how the click listener finds which row's entry to toggle, since a
		// recycled convertView can be reused for any position.
		holder.checkBox.setTag(position);
		holder.checkBox.setOnClickListener(new BoxCheckChange());
		holder.text_name.setText(list.get(position).name);
		// Hides the divider line only on the last row.
		if (position == list.size() - 1) {
			holder.line.setVisibility(View.GONE);
		}else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		ImageView checkBox;
		TextView text_name;
		LinearLayout line;
	}
	
	private class BoxCheckChange implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Any single tap ends the select-all state, so later getView calls read checkBoxMap
			// instead of forcing every icon on.
			if (isAll) {
				isAll =!isAll;
			}
			int key = (int) v.getTag();
			ImageView iv = (ImageView)v;
			// A missing or false entry becomes true and its Price is added to selectMap; a true
			// entry becomes false and its Price is removed.
			if (checkBoxMap.containsKey(key)) {
				if (checkBoxMap.get(key)) {
					selectMap.remove(key);
					iv.setImageResource(R.drawable.item_select_normal);
					checkBoxMap.put(key, false);
				} else {
					selectMap.put(key, list.get(key));
					iv.setImageResource(R.drawable.item_select_choose);
					checkBoxMap.put(key, true);
				}
			} else {
				selectMap.put(key, list.get(key));
				iv.setImageResource(R.drawable.item_select_choose);
				checkBoxMap.put(key, true);
			}
			// Notifies the activity only after both maps are updated, so it sees the new
			// selection.
			SelectProjectActivity.instance.changeCheckBoxState();
		}
		
	}

}
