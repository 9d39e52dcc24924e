/*
 * Binds Comment records to item_comment rows showing the reviewer's avatar, nickname, date and
 * text, up to four photo thumbnails and three five-star ratings. Each row reuses a Holder stored
 * as the view tag, so every bind resets anything a previous comment could have left: the avatar,
 * photo visibility and all fifteen stars. Per-row click listeners capture the current Comment.
 * Tapping a photo opens ImagePagerActivity at that photo, report asks a logged-in user for a
 * reason and passes it to reportJsInfo, which posts through HttpHelper, and appeal opens
 * AppealEditActivity.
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
import com.mibezo.app4w.activity.AppealEditActivity;
import com.mibezo.app4w.activity.CommentActivity;
import com.mibezo.app4w.activity.ImagePagerActivity;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.UIUtils;
import com.mibezo.app4w.util.Urls;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context ctx;
    private List<Comment> listData;
    private String jid;
    private boolean isMine;
    private LinearLayout.LayoutParams params;
    private DisplayImageOptions options;

    public CommentListAdapter(Context ctx, List<Comment> listData, String jid, boolean isMine) {
        this.ctx = ctx;
        this.listData = listData;
        this.jid = jid;
        this.isMine = isMine;
        // The thumbnail side splits the screen width minus 100 px among four photos. On a 1080 px
        // wide screen that is (1080 - 100) / 4 = 245 px, and integer division drops any remainder.
        int w = (UIUtils.getScreenW(ctx) - 100) / 4;
        params = new LinearLayout.LayoutParams(w, w);
        // Loading, empty-URL and failed images all fall back to default_img, and neither memory
        // nor disk caching is enabled for these loads.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img)
                .cacheInMemory(false).cacheOnDisk(false).build();

    }

    /**
     * Only swaps the list reference; the rows change once the caller notifies the adapter that the
     * data changed.
     */
    public void setData(List<Comment> listData) {
        this.listData = listData;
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
        // On a row's first use, the layout is inflated and every child is looked up once and kept
        // in a Holder tag, so later binds skip findViewById.
        if (view == null) {
            h = new Holder();
            view = LayoutInflater.from(ctx).inflate(R.layout.item_comment, null);
            h.pic = (RoundedImageView) view.findViewById(R.id.pic);
            h.name = (TextView) view.findViewById(R.id.name);
            h.time = (TextView) view.findViewById(R.id.comment_time);
            h.content = (TextView) view.findViewById(R.id.content);
            h.pics[0] = (RoundedImageView) view.findViewById(R.id.pic0);
            h.report = (TextView) view.findViewById(R.id.report);
            h.is_real_avatar = (TextView) view.findViewById(R.id.is_real_avatar);
            h.appeal = (TextView) view.findViewById(R.id.appeal);
            // Each of the four photo slots gets the square size computed in the constructor.
            h.pics[0].setLayoutParams(params);
            h.pics[1] = (RoundedImageView) view.findViewById(R.id.pic1);
            h.pics[1].setLayoutParams(params);
            h.pics[2] = (RoundedImageView) view.findViewById(R.id.pic2);
            h.pics[2].setLayoutParams(params);
            h.pics[3] = (RoundedImageView) view.findViewById(R.id.pic3);
            h.pics[3].setLayoutParams(params);
            h.serve_level[0] = (ImageView) view.findViewById(R.id.serve_level1);
            h.serve_level[1] = (ImageView) view.findViewById(R.id.serve_level2);
            h.serve_level[2] = (ImageView) view.findViewById(R.id.serve_level3);
            h.serve_level[3] = (ImageView) view.findViewById(R.id.serve_level4);
            h.serve_level[4] = (ImageView) view.findViewById(R.id.serve_level5);

            h.serve_attitude[0] = (ImageView) view.findViewById(R.id.serve_attitude1);
            h.serve_attitude[1] = (ImageView) view.findViewById(R.id.serve_attitude2);
            h.serve_attitude[2] = (ImageView) view.findViewById(R.id.serve_attitude3);
            h.serve_attitude[3] = (ImageView) view.findViewById(R.id.serve_attitude4);
            h.serve_attitude[4] = (ImageView) view.findViewById(R.id.serve_attitude5);

            h.pace_environment[0] = (ImageView) view.findViewById(R.id.pace_environment1);
            h.pace_environment[1] = (ImageView) view.findViewById(R.id.pace_environment2);
            h.pace_environment[2] = (ImageView) view.findViewById(R.id.pace_environment3);
            h.pace_environment[3] = (ImageView) view.findViewById(R.id.pace_environment4);
            h.pace_environment[4] = (ImageView) view.findViewById(R.id.pace_environment5);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        // Declared final so the click listeners below act on the comment bound now, not on
        // whatever the recycled row shows later.
        final Comment c = listData.get(i);
        h.name.setText(c.nickname);
        h.time.setText(JcUtil.convertDate(c.comment_time, "yyyy-MM-dd"));
        h.content.setText(c.comment_content);
        // An empty avatar URL means there is no picture. Any pending load for this recycled
        // ImageView is cancelled, so a late result cannot replace the default image.
        if (!c.avatar.small_image_url.equals("")) {
            ImageLoader.getInstance().displayImage(c.avatar.small_image_url, h.pic, options);
        } else {//无头像：显示默认图，不留复用行的旧头像
            ImageLoader.getInstance().cancelDisplayTask(h.pic);
            h.pic.setImageResource(R.drawable.default_img);
        }
        // When photos exist, slots 0 to n-1 show them and the rest become INVISIBLE, which keeps
        // the row's height. With no photos, all four slots are GONE and the photo strip takes no
        // space. For example, two photos show pics[0] and pics[1] and hide pics[2] and pics[3].
        if (c.comment_album != null && c.comment_album.size() != 0) {//显示图片
            for (int j = 0; j < c.comment_album.size(); j++) {
                h.pics[j].setVisibility(View.VISIBLE);
                // The slot index is stored in the view's tag and read back on click as the pager's
                // starting image_index.
                h.pics[j].setTag(j);
                h.pics[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole album goes to the Session singleton before the pager activity
                        // starts; only the tapped index travels in the intent.
                        Session.getInstance().getCommentList(c.comment_album);
                        Intent intent = new Intent(ctx, ImagePagerActivity.class);
                        intent.putExtra("image_index", (Integer) v.getTag());
                        ctx.startActivity(intent);


                    }

                });

                ImageLoader.getInstance().displayImage(c.comment_album.get(j).small_image_url, h.pics[j], options);
            }
            for (int k = c.comment_album.size(); k < 4; k++) {
                h.pics[k].setVisibility(View.INVISIBLE);
            }
        } else {
            for (int j = 0; j < h.pics.length; j++) {
                h.pics[j].setVisibility(View.GONE);
            }
        }

        for (int j = 0; j < 5; j++) {//先全部置灰，复用行不留旧的星
            h.serve_level[j].setImageResource(R.drawable.small_star_gray);
            h.serve_attitude[j].setImageResource(R.drawable.small_star_gray);
            h.pace_environment[j].setImageResource(R.drawable.small_star_gray);
        }
        // Each rating string is parsed in the loop test and lights that many stars from the left,
        // so "3" lights stars 0 to 2. A null or non-numeric value throws, and the empty catch
        // swallows it. That rating and every later one then keep the gray stars set above.
        try {//评论三星显示
            for (int j = 0; j < Integer.valueOf(c.star_service); j++) {
                h.serve_level[j].setImageResource(R.drawable.rating_select);
            }
            for (int j = 0; j < Integer.valueOf(c.star_attitude); j++) {
                h.serve_attitude[j].setImageResource(R.drawable.rating_select);
            }
            for (int j = 0; j < Integer.valueOf(c.star_environment); j++) {
                h.pace_environment[j].setImageResource(R.drawable.rating_select);
            }
        } catch (Exception e) {
        }

        // Reporting requires a login. Without a global token the user goes through
        // JcUtil.startNeedLoginActivity with CommentActivity as the target; otherwise a reason
        // dialog opens.
        h.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startNeedLoginActivity(ctx, CommentActivity.class);
                } else {
                    ReportJsInfoDialog rijDialog = new ReportJsInfoDialog(ctx, new ReportJsInfoDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String str) {
                            if (!str.equals("取消")) {//判断点击的是否取消
                                reportJsInfo(c.order_id, c.comment_id, str);
                            }
                        }
                    });
                    rijDialog.show();
                }
            }
        });

        // Only "1" gets the real label. Any other value shows the other label, including null,
        // because the constant is the receiver of equals.
        h.is_real_avatar.setText("1".equals(c.is_real_avatar) ? "真实" : "虚假");
        h.appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, AppealEditActivity.class);
                ctx.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 评价举报
     */
    private void reportJsInfo(String order_id ,String comment_id , String reason) {
        // Fills the {waiter_id}, {order_id} and {comment_id} placeholders of the report URL
        // template with the logged-in member's mid and this comment's ids, then posts it along
        // with the chosen reason. The token is non-null here because the only caller reaches this
        // method after checking it.
        String url = Urls.postCommentReport;
        url = url.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
        url = url.replace("{order_id}", order_id);
        url = url.replace("{comment_id}", comment_id);

        HttpHelper.postReportCommentInfo(ctx, url, GlobalCacheUtils.getGlobalToken().mid, order_id, comment_id, reason);
    }

    /**
     * Holds the child views of one recycled row: four photo slots, plus five stars for each of the
     * three ratings.
     */
    class Holder {
        RoundedImageView pic;
        TextView name, time, content, report, is_real_avatar, appeal;
        RoundedImageView[] pics = new RoundedImageView[4];
        ImageView[] serve_attitude = new ImageView[5];
        ImageView[] serve_level = new ImageView[5];
        ImageView[] pace_environment = new ImageView[5];
    }
}
