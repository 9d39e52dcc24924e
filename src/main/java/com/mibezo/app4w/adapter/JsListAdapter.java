/*
 * Feeds a list view with one jsitem_new row per Js record: avatar, shortened nickname, merchant
 * name, last-active status, age and gender badge, star and certification icons, distance from the
 * user, booking count, a five-icon rating and a genre tag. Image options and the user's
 * coordinates are fixed in the constructor, and setData only swaps the list. getView reuses the
 * Holder of a recycled row when one is passed in, otherwise it inflates and caches the child
 * views. It then sets every field from the record at that position. Genre colour and text both
 * come from JcUtil, keyed on the numeric genre id, with 0 as the fallback.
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

public class JsListAdapter extends BaseAdapter{

    private Context context;
    private List<Js> listData;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One option set for every row: default_img stands in while loading, for an empty URI and on
     * failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    private int w;
    private double lat = Session.getInstance().getLatitude();
    /**
     * Read from Session once when the adapter is created; later location updates reach rows only
     * through a new adapter. A value of 0,0 blanks all distances.
     */
    private double lon = Session.getInstance().getLongitude();

    public JsListAdapter(Context ctx, List<Js> listData) {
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
     * Swaps the backing list without notifying observers; call notifyDataSetChanged afterwards so
     * the list redraws.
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
        // Ids are plain positions, so they are not stable when the list is replaced.
        return position;
    }

    /**
     * Per-row cache of child views stored as the row's tag; rating holds the five star icons in
     * order for judgeRatingLevel.
     */
    class Holder {
        TextView name, status, age, distance, genre, count, merchant_name;
        RoundedImageView pic;
        ImageView gender, is_certified, is_star;
        LinearLayout gender_bg,rating_layout;

        ImageView[] rating = new ImageView[5];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {

            // With a null parent the inflater ignores the root's layout_* attributes.
            convertView = LayoutInflater.from(context).inflate(R.layout.jsitem_new, null);
            h = new Holder();
            h.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
            h.name = (TextView) convertView.findViewById(R.id.name);
            h.status = (TextView) convertView.findViewById(R.id.status);
            h.age = (TextView) convertView.findViewById(R.id.age);
            h.distance = (TextView) convertView.findViewById(R.id.distance);
            h.count = (TextView) convertView.findViewById(R.id.count);
            h.gender = (ImageView) convertView.findViewById(R.id.gender);
            h.genre = (TextView) convertView.findViewById(R.id.genre);
            h.gender_bg = (LinearLayout) convertView.findViewById(R.id.gender_bg);
            h.is_star = (ImageView) convertView.findViewById(R.id.is_star_iv);
            h.is_certified = (ImageView) convertView.findViewById(R.id.is_certified_iv);
            h.rating_layout = (LinearLayout) convertView.findViewById(R.id.rating);
            h.rating[0] = (ImageView) convertView.findViewById(R.id.serve_attitude1);
            h.rating[1] = (ImageView) convertView.findViewById(R.id.serve_attitude2);
            h.rating[2] = (ImageView) convertView.findViewById(R.id.serve_attitude3);
            h.rating[3] = (ImageView) convertView.findViewById(R.id.serve_attitude4);
            h.rating[4] = (ImageView) convertView.findViewById(R.id.serve_attitude5);
            h.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        // Positions come from the list view and stay below getCount, which reads the same list.
        Js js = listData.get(position);
        imageLoader.displayImage(js.avatar_url, h.pic, options);
        // Names over 8 characters show only their first 7; e.g. a 10-character name loses 3.
        // Shorter names and null are set unchanged.
        if (js.nickname != null && js.nickname.length() > 8) {
            try {
                h.name.setText(js.nickname.substring(0, 7));
            }catch (Exception e){
                h.name.setText(js.nickname);
            }
        } else {
            h.name.setText(js.nickname);
        }
        // Null and empty both clear the text, so a reused row never carries over another record's
        // merchant.
        if(js.merchant_name==null||"".equals(js.merchant_name)){
            h.merchant_name.setText("");
        }else{
            h.merchant_name.setText(js.merchant_name);
        }
        // JcUtil turns the time since last_active_time into the status text.
        long time_long =JcUtil.getTimeDifference(js.last_active_time);
        h.status.setText(JcUtil.getLastAT(time_long));
        h.age.setText(JcUtil.ageFormat(js.year));
        // Only the exact string "male" selects the male icon; anything else, null included, falls
        // to the female icon and background.
        if("male".equals(js.gender)){
            h.gender.setImageResource(R.drawable.male_icon);
            h.gender_bg.setBackgroundResource(R.drawable.js_list_male_bg);
        }else{
            h.gender.setImageResource(R.drawable.female_icon);
            h.gender_bg.setBackgroundResource(R.drawable.js_list_female_bg);
        }
        // Each of these two icons is hidden only for the string "0", and GONE frees its space; any
        // other value, null included, shows it.
        if("0".equals(js.is_star)){
            h.is_star.setVisibility(View.GONE);
        }else{
            h.is_star.setVisibility(View.VISIBLE);
        }
        if("0".equals(js.staff_certified_time)){
            h.is_certified.setVisibility(View.GONE);
        }else{
            h.is_certified.setVisibility(View.VISIBLE);
        }

        // Both coordinate strings must be numeric, since Double.valueOf is not guarded here. The
        // label stays empty if the record or the user is at 0,0, or if the distance exceeds 7000;
        // otherwise it reads e.g. "2.4km" for 2.4.
        if(Double.valueOf(js.lng)==0&&Double.valueOf(js.lat)==0){
            h.distance.setText("");
        }else{
            if(lon==0&&lat==0){
                h.distance.setText("");
            }else{
                double dis=JcUtil.getDistance(lon, lat, Double.valueOf(js.lng),Double.valueOf(js.lat));
                if(dis>7000){
                    h.distance.setText("");
                }else{
                    h.distance.setText(dis+"km");
                }

            }
        }
        // String concatenation prints a null count as "null".
        h.count.setText("接单："+js.book_times);
        // Fills the five rating icons from comment_star with the full, half and gray star
        // drawables.
        JcUtil.judgeRatingLevel(js.comment_star,h.rating,R.drawable.small_star,R.drawable.small_star_half,R.drawable.small_star_gray);

        // A null or non-numeric genre_id makes Integer.valueOf throw before either call, so both
        // background and text then come from id 0 and stay consistent.
        try{
            h.genre.setBackgroundDrawable(JcUtil.getGenreBackground(Integer.valueOf(js.genre_id)));
            h.genre.setText(JcUtil.getGenreStr(Integer.valueOf(js.genre_id)));
        }catch (Exception e){
            h.genre.setBackgroundDrawable(JcUtil.getGenreBackground(0));//类别缺失：不留复用行的旧类别
            h.genre.setText(JcUtil.getGenreStr(0));

        }



        return convertView;
    }

}
