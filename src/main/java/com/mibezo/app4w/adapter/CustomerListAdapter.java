/*
 * Binds Customer records to customer rows showing the avatar, nickname, last booking time, age
 * with a gender icon, and booking and comment counts, plus chat and recent-order actions. Rows are
 * recycled through a Holder stored as the view tag. Click listeners are rebuilt on every bind and
 * capture the current Customer, so a reused row acts on the customer it now shows. Chat opens
 * ChatActivity for that customer, and recent orders opens LatelyOrderDialog keyed by the
 * customer's mid.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.dialog.LatelyOrderDialog;
import com.mibezo.app4w.im.ChatActivity;
import com.mibezo.app4w.model.Customer;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
    private Context ctx;
    List<Customer> listData;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public CustomerListAdapter(Context ctx, List<Customer>  listData) {
        this.ctx = ctx;
        this.listData=listData;
        // Loading, empty-URL and failed avatars show default_img, and results are cached both in
        // memory and on disk.
        options = new DisplayImageOptions.Builder() .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }
    /**
     * Only swaps the list reference; rows update once the caller notifies the adapter.
     */
    public void setData( List<Customer>  listData){
        this.listData=listData;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder h = null;
        if (view == null) {
            // The compact item_customer_low layout is used when the screen is under 720 px wide.
            // The choice is made only at inflation, so both layouts have to provide the ids looked
            // up below.
            if (UIUtils.getScreenW(ctx) < 720) {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_customer_low, null);
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_customer, null);
            }
            h = new Holder();
            h.pic = (ImageView) view.findViewById(R.id.pic);
            h.iv = (ImageView) view.findViewById(R.id.iv);
            h.name = (TextView) view.findViewById(R.id.name);
            h.chat = (TextView) view.findViewById(R.id.chat);
            h.distance = (TextView) view.findViewById(R.id.dis);
            h.count = (TextView) view.findViewById(R.id.count);
            h.comment = (TextView) view.findViewById(R.id.comment);
            h.latest = (TextView) view.findViewById(R.id.latest);
            h.time = (TextView) view.findViewById(R.id.time);
            h.year = (TextView) view.findViewById(R.id.year_tv);
            h.countLayout = (LinearLayout) view.findViewById(R.id.count_layout);
            h.lately = (TextView) view.findViewById(R.id.to_lately_order);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        final Customer c = listData.get(i);

        imageLoader.displayImage(c.avatar.small_image_url, h.pic, options);

        h.name.setText(c.nickname);

        h.latest.setText(JcUtil.convertDate(c.latest_booked_time, null));

        // A year of "0" or "" hides the age label as INVISIBLE, keeping its width. Otherwise the
        // formatted age is shown with a left compound drawable on the same TextView: the male icon
        // for "male" and the female icon for anything else.
        if (!"0".equals(c.year) && !"".equals(c.year)) {
            h.year.setVisibility(View.VISIBLE);
            h.year.setText(JcUtil.ageFormat(c.year));
            if ("male".equals(c.gender))
                h.year.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mal, 0, 0, 0);
            else
                h.year.setCompoundDrawablesWithIntrinsicBounds(R.drawable.femal, 0, 0, 0);
        } else
            h.year.setVisibility(View.INVISIBLE);

        h.count.setText(c.book_times);

        h.comment.setText(c.comment_times);



        // Opens the chat with the customer's chat username as userId and their mid as customer_id.
        h.chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ci = new Intent(ctx, ChatActivity.class);
                ci.putExtra("userId", c.chat_username);
                ci.putExtra("customer_id",c.mid);
                ctx.startActivity(ci);
            }
        });
        h.lately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A custom statistics event is logged before the recent-order dialog opens.
                StatService.trackCustomEvent(ctx, "app4w_013", "");
                LatelyOrderDialog latelyOrderDialog=new LatelyOrderDialog(ctx, R.style.DialogTheme,c.mid);
                latelyOrderDialog.show();
            }
        });

        // Customers without a chat username get an INVISIBLE chat button, so the layout doesn't
        // shift. VISIBLE is set explicitly because a recycled row may have been hidden before.
        if (c.chat_username == null) {
            h.chat.setVisibility(View.INVISIBLE);
        } else {
            h.chat.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Holds the cached child views of one row.
     */
    class Holder {
        ImageView pic, iv;
        TextView name, chat, distance, count, comment, latest, time,lately,year;
        LinearLayout countLayout;

    }
}
