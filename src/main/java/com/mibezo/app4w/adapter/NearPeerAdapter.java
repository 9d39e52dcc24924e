/*
 * Shows nearby peers in a list. Each row has an avatar, nickname, last-active text, gender and
 * age, distance from the location stored in Session, booking count and positive-rating percentage.
 * A Holder kept in each row's tag avoids repeating view lookups when rows are recycled. setData
 * only swaps the backing list, so the caller must refresh the list view afterwards.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;

import java.util.List;

/** 附近同行列表 */
public class NearPeerAdapter extends BaseAdapter {
	private Context context;
	private List<NearWaiter> listData;

	public NearPeerAdapter(Context ctx, List<NearWaiter> listData) {
		this.context = ctx;
		this.listData = listData;
	}

	/**
	 * Replaces only the reference, and nothing is redrawn until the list view asks again. The new
	 * list must be non-null because getCount reads its size.
	 */
	public void setData(List<NearWaiter> listData) {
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

	/**
	 * Caches one row's child views. It is stored as the row tag on first inflation and read back
	 * for recycled rows.
	 */
	class Holder {
		ImageView pic;
		TextView name, status, age, distance, count, rate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_js_activity, null);
			h = new Holder();
			h.pic = (ImageView) convertView.findViewById(R.id.pic);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.status = (TextView) convertView.findViewById(R.id.status);
			h.age = (TextView) convertView.findViewById(R.id.age);
			h.distance = (TextView) convertView.findViewById(R.id.distance);
			h.count = (TextView) convertView.findViewById(R.id.count);
			h.rate = (TextView) convertView.findViewById(R.id.rate);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		NearWaiter w = listData.get(position);
		JcUtil.loadImage(w.avatar_url, h.pic);
		h.name.setText(w.nickname);
		// An empty last-active time leaves the status blank instead of computing a time
		// difference.
		h.status.setText(TextUtils.isEmpty(w.last_active_time) ? "" : JcUtil.getLastAT(JcUtil.getTimeDifference(w.last_active_time)));
		// Any gender other than exactly "male", including null, is shown with the female label.
		h.age.setText(("male".equals(w.gender) ? "男 " : "女 ") + JcUtil.ageFormat(w.year));
		double lon = Session.getInstance().getLongitude();
		double lat = Session.getInstance().getLatitude();
		// Distance is blanked when the session holds 0 for both longitude and latitude, or when
		// either of the peer's coordinate strings is empty.
		if ((lon == 0 && lat == 0) || TextUtils.isEmpty(w.lng) || TextUtils.isEmpty(w.lat)) {
			h.distance.setText("");
		} else {
			// Double.valueOf throws NumberFormatException if a non-empty coordinate string is not
			// numeric.
			h.distance.setText(JcUtil.getDistance(lon, lat, Double.valueOf(w.lng), Double.valueOf(w.lat)) + "km");
		}
		// An empty booking count is shown as 0.
		h.count.setText("预约总数:" + (TextUtils.isEmpty(w.book_times) ? "0" : w.book_times));
		// A rate of "98" is shown with "%" appended, while an empty rate hides the whole label.
		h.rate.setText(TextUtils.isEmpty(w.fav_rate) ? "" : "好评率:" + w.fav_rate + "%");
		return convertView;
	}
}
