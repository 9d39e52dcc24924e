/*
 * Builds list rows for Js records in one of two layouts, chosen by screen width. Each row shows
 * the avatar, a shortened nickname, last-active status, age with a gender badge, star and
 * certified icons, a distance with a divider line, a booking total, a one-decimal score and a
 * genre tag. The constructor reads the session coordinates and the screen width once, and setData
 * swaps the list reference. getView inflates and caches child views in a Holder only for new rows,
 * then resets every view from the record so recycled rows carry nothing over. Hidden elements are
 * made INVISIBLE, so they keep their space in the row.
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
import com.mibezo.app4w.model.Js;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class JsListAdapterNew extends BaseAdapter{
	private Context context;
	List<Js> listData;
    ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Screen width from Tools, read once in the constructor and used to pick the row layout.
	 */
	private int w;
	/**
	 * Start at 0 and are overwritten from Session in the constructor; if the session also reports
	 * 0,0, every distance stays blank.
	 */
	private double lat = 0;
	private double lon = 0;

	public JsListAdapterNew(Context ctx, List<Js> listData) {
		lat = Session.getInstance().getLatitude();
        lon = Session.getInstance().getLongitude();
		this.context = ctx;
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.default_img)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_img)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_img)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.build();// 构建完成
		this.listData = listData;
		w = Tools.getScreenW(ctx);
	}

	/**
	 * Only replaces the reference; the list view shows the new data after notifyDataSetChanged.
	 */
	public void setData(List<Js> listData) {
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
	 * view is the divider line, shown only when a distance is shown; rate holds the score text.
	 */
	class Holder {
		TextView name, status, age, distance, genre, rate, count;
		RoundedImageView pic;
		View view;
		ImageView gender, is_certified, is_star;
		LinearLayout gender_bg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			// Widths under 720 get jsitem_low, e.g. 480 gives jsitem_low and 1080 gives jsitem.
			// Because w never changes, a recycled row always has the layout this adapter would
			// pick.
			if (w < 720) {
				convertView = LayoutInflater.from(context).inflate(R.layout.jsitem_low, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.jsitem, null);
			}
			h = new Holder();
			h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.status = (TextView) convertView.findViewById(R.id.status);
			h.age = (TextView) convertView.findViewById(R.id.age);
			h.distance = (TextView) convertView.findViewById(R.id.distance);
			h.count = (TextView) convertView.findViewById(R.id.count);
			h.rate = (TextView) convertView.findViewById(R.id.rate);
			h.gender = (ImageView) convertView.findViewById(R.id.gender);
			h.view = convertView.findViewById(R.id.div_line);
			h.genre = (TextView) convertView.findViewById(R.id.genre);
			h.gender_bg = (LinearLayout) convertView.findViewById(R.id.gender_bg);
			h.is_star = (ImageView) convertView.findViewById(R.id.is_star_iv);
			h.is_certified = (ImageView) convertView.findViewById(R.id.is_certified_iv);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Js js = listData.get(position);
		imageLoader.displayImage(js.avatar_url, h.pic, options);
        // Names longer than 8 characters are cut to their first 7; e.g. 12 characters become 7,
        // while 8 or fewer and null are left as they are.
        if (js.nickname != null && js.nickname.length() > 8) {
            try {
                h.name.setText(js.nickname.substring(0, 7));
            }catch (Exception e){
                h.name.setText(js.nickname);
            }
        } else {
            h.name.setText(js.nickname);
        }
		long time_long =JcUtil.getTimeDifference(js.last_active_time);
		h.status.setText(JcUtil.getLastAT(time_long));
		// The age text and gender badge are hidden only for "0" or empty age; null age takes the
		// visible branch. The test reads age, but the text shown is formatted from year.
		if ("0".equals(js.age) || "".equals(js.age)) {
			h.age.setText("");
			h.gender.setVisibility(View.INVISIBLE);
			h.gender_bg.setVisibility(View.INVISIBLE);
		} else {
			h.gender.setVisibility(View.VISIBLE);
			h.gender_bg.setVisibility(View.VISIBLE);
			h.age.setText(JcUtil.ageFormat(js.year));
			// Only "male" gets the male drawables; any other gender, null included, gets the
			// female ones.
			if ("male".equals(js.gender)) {
				h.gender.setImageResource(R.drawable.js_list_male);
				h.gender_bg.setBackgroundResource(R.drawable.js_list_male_bg);
			} else {
				h.gender.setImageResource(R.drawable.js_list_female);
				h.gender_bg.setBackgroundResource(R.drawable.js_list_female_bg);
			}
		}
		// Hidden only for the exact string "0"; INVISIBLE keeps each icon's space so the row does
		// not shift.
		if("0".equals(js.is_star)){
			h.is_star.setVisibility(View.INVISIBLE);
		}else{
			h.is_star.setVisibility(View.VISIBLE);
		}
		if("0".equals(js.staff_certified_time)){
			h.is_certified.setVisibility(View.INVISIBLE);
		}else{
			h.is_certified.setVisibility(View.VISIBLE);
		}

		// Coordinates must be numeric strings, since Double.valueOf is unguarded. The distance and
		// its divider are hidden together if the record or the user is at 0,0, or beyond 7000;
		// otherwise the text is the computed double plus "km".
		if(Double.valueOf(js.lng)==0&&Double.valueOf(js.lat)==0){
			h.distance.setText("");
			h.view.setVisibility(View.INVISIBLE);
		}else{
			if(lon==0&&lat==0){
				h.distance.setText("");
				h.view.setVisibility(View.INVISIBLE);
			}else{
				double dis=JcUtil.getDistance(lon, lat, Double.valueOf(js.lng),Double.valueOf(js.lat));
				if(dis>7000){
					h.distance.setText("");
					h.view.setVisibility(View.INVISIBLE);
				}else{
					h.distance.setText(JcUtil.getDistance(lon, lat, Double.valueOf(js.lng),Double.valueOf(js.lat))+"km");
					h.view.setVisibility(View.VISIBLE);
				}

			}
		}
		// Only the exact string "0" blanks the total; null prints as "预约总数:null".
		if (!"0".equals(js.book_times)) {
			h.count.setText("预约总数:" + js.book_times);
		} else {
			h.count.setText("");
		}
		// A null or empty comment_star, or one that fails to parse, leaves the score blank.
		if (js.comment_star != null && !"".equals(js.comment_star)) {
			try{
				float rating = Float.valueOf(js.comment_star);
				// Rounds to one decimal: 4.26 becomes round(42.6) = 43, and 43 / 10f = 4.3.
				rating = Math.round(rating * 10) / 10f;
				// The score is shown only when comment_times is not "0", so a record with no
				// comments shows none even if comment_star holds a value.
				if (!"0".equals(js.comment_times)) {
					h.rate.setText("评分:" + rating);
				} else {
					h.rate.setText("");
				}
			}catch (Exception e){
				h.rate.setText("");
			}

		} else {
			h.rate.setText("");
		}
		// Ids "1" to "3" get their own background and label; every other value, null included,
		// gets the china background and its label.
		if("1".equals(js.genre_id)){
			h.genre.setBackgroundResource(R.drawable.js_list_foot_bg);
			h.genre.setText("足疗");
		}else if("2".equals(js.genre_id)){
			h.genre.setBackgroundResource(R.drawable.js_list_massage_bg);
			h.genre.setText("按摩");
		}else if("3".equals(js.genre_id)){
			h.genre.setBackgroundResource(R.drawable.js_list_spa_bg);
			h.genre.setText("SPA");
		}else{
			h.genre.setBackgroundResource(R.drawable.js_list_china_bg);
			h.genre.setText("中医");
		}


		return convertView;
	}

}
