/*
 * Binds Customer records to item_customer_fans rows showing the avatar, nickname, the time the
 * customer started following, and gender with age when a birth year is known. Rows are recycled
 * through a Holder kept in the view tag, so each bind sets or clears every field it uses. The
 * constructor reads the current latitude and longitude from the Session singleton and builds the
 * image display options once per adapter.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Customer;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 粉丝列表Adapter
 */
public class CustomerFansListAdapter extends BaseAdapter {
    private Context ctx;
    List<Customer> listData;
    private double lat = 0;
    private double lng = 0;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public CustomerFansListAdapter(Context ctx, List<Customer> list) {
        this.ctx = ctx;
        this.listData = list;
        lat = Session.getInstance().getLatitude();
        lng = Session.getInstance().getLongitude();

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    /**
     * Replaces the list reference only; the caller notifies the adapter to redraw.
     */
    public void setData(List<Customer> list) {
        this.listData = list;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder h = null;
        // A new row is inflated and its child lookups are cached in a Holder; recycled rows reuse
        // that Holder.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.item_customer_fans, null);
            h = new Holder();
            h.pic = (ImageView) view.findViewById(R.id.pic);
            h.gender_ima = (ImageView) view.findViewById(R.id.gender_ima);
            h.name = (TextView) view.findViewById(R.id.name);
            h.dis = (ImageView) view.findViewById(R.id.dis_ima);
            h.distance = (TextView) view.findViewById(R.id.dis_text);
            h.age = (TextView) view.findViewById(R.id.age_text);
            h.collect_time = (TextView) view.findViewById(R.id.collect_time);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        Customer c = listData.get(i);

        // Avatar loading is delegated to JcUtil.loadImage using the small image URL.
        JcUtil.loadImage(c.avatar.small_image_url, h.pic);
        h.name.setText(c.nickname);
        h.collect_time.setText(JcUtil.convertDate(c.following_time, null));
        // A year of "0" or "" means the age is unknown. The gender icon then turns INVISIBLE,
        // keeping its space, and the age text is cleared so a recycled row doesn't show a previous
        // fan's age. Otherwise "male" picks the male icon, and any other gender, including null,
        // gets the female one.
        if (!"0".equals(c.year) && !"".equals(c.year)) {
            h.gender_ima.setVisibility(View.VISIBLE);
            if ("male".equals(c.gender)) {
                h.gender_ima.setImageResource(R.drawable.mal);
            } else {
                h.gender_ima.setImageResource(R.drawable.femal);
            }
            h.age.setText(JcUtil.ageFormat(c.year));
        } else {
            h.gender_ima.setVisibility(View.INVISIBLE);
            h.age.setText("");
        }

        return view;
    }

    /**
     * Caches the row's child views between binds.
     */
    class Holder {
        ImageView pic, dis,gender_ima;
        TextView name, distance, age, collect_time;
    }
}
