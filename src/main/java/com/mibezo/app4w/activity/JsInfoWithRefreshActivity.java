/*
 * Shows the profile page of one staff member whose id comes from the launching intent's "id"
 * extra. onCreate sets up image display options and calls init, which binds views into two
 * enum-keyed maps, wires clicks and the fading header, and sends two HttpHelper requests. Replies
 * arrive on MyHandler: the profile reply is stored in js and drawn by fillData, and the count
 * reply fills the order count and rating. Follow and unfollow replies trigger a fresh query. Most
 * click handlers read js and do nothing useful until the first profile reply has been handled.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.PriceListAdapter;
import com.mibezo.app4w.data.JsData;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.WaiterCountData;
import com.mibezo.app4w.dialog.MoreOptionDialog;
import com.mibezo.app4w.dialog.ReportJsInfoDialog;
import com.mibezo.app4w.dialog.WxmpFollowingQrcodeDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.LoginManager;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.widget.NoScrollListView;
import com.mibezo.app4w.widget.NotifyingScrollView;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves every view registered with this, and it dispatches on the view id.
 */
public class JsInfoWithRefreshActivity extends Activity implements View.OnClickListener {
    private XListView mListView;
    private Intent intent;
    public static NearPeerActivity instance;
    public static List<NearWaiter> list = new ArrayList<NearWaiter>();
    /**
     * The profile from the latest JS_INFO_DATA reply. It stays null until that reply arrives,
     * which is why the click handlers check it first.
     */
    private JsInfo js;
    /**
     * The default shared preferences, read only by onLoad for the "refreshTime" key.
     */
    private SharedPreferences timeSP; // 记录当前时间
    private ImageLoader imageLoader;
    /**
     * Loading, empty-URI and failure states all show default_img, and images are cached in memory
     * and on disk; showPic passes these options on every display call.
     */
    private DisplayImageOptions options; // 设置图片下载前和下载后的处理

    /**
     * The same views are also stored in picMap under photo0..photo7. These fields exist so that
     * click listeners can be attached to them.
     */
    private RoundedImageView albumPhoto0;
    private RoundedImageView albumPhoto1;
    private RoundedImageView albumPhoto2;
    private RoundedImageView albumPhoto3;
    private RoundedImageView albumPhoto4;
    private RoundedImageView albumPhoto5;
    private RoundedImageView albumPhoto6;
    private RoundedImageView albumPhoto7;

    /**
     * The four venue-album thumbnails, also stored in picMap under position0..position3.
     */
    private RoundedImageView ppicPhoto0;
    private RoundedImageView ppicPhoto1;
    private RoundedImageView ppicPhoto2;
    private RoundedImageView ppicPhoto3;

    private NoScrollListView listView;


    private TextView reportJsInfo;
    private ReportJsInfoDialog dlg;
    private PriceListAdapter adapter;

    private RelativeLayout ll_top;
    private ImageView headPic;
    private HorizontalScrollView h_scrollview;
    private ImageView iv_next_pic;

    private ImageView ivTwoCode;
    private RelativeLayout ll_code2;

    private ImageView collect_iv;
    private TextView tel_tv;
    private WxmpFollowingQrcodeDialog qrcodeDialog;

    private TextView tv_name;
    private TextView tv_name_white;
    private String id;
    private LinearLayout attention;
    /**
     * Background, more-button and back-button drawables whose alpha follows the scroll offset;
     * init starts all three at 0.
     */
    private Drawable actionBarbackgroundDrawable, morePointDrawable, topBackDrawable;


    TextView isCertifiedTv;
    TextView isStarTv;
    /**
     * Each constant name must match a view id name in the layout, because init resolves ids with
     * getIdentifier. A name with no matching id makes findViewById return null.
     */
    private enum pic_items {
        pic, photo0, photo1, photo2, photo3, photo4, photo5, photo6, photo7, position0, position1, position2, position3,
    }

    /**
     * Resolved the same way as pic_items. count and rate are written by the order-count reply; the
     * others are written by fillData.
     */
    private enum text_items {
        name, age, type, no, count, job_number, rate, desc, location, address, tel, collect
    }

    /**
     * Both maps are keyed by the enum constant's name(), so every lookup elsewhere uses
     * text_items.x.name() or pic_items.x.name().
     */
    private Map<String, ImageView> picMap = new HashMap<String, ImageView>();
    private Map<String, TextView> textMap = new HashMap<String, TextView>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_jsinfo_with_refresh);

        // The staff id sent with both the profile request and the count request. It is null if the
        // extra is absent.
        id = getIntent().getStringExtra("id");

        timeSP = PreferenceManager.getDefaultSharedPreferences(this);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        init();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every reply case can touch views directly.
     */
    private MyHandler mHandler = new MyHandler();

    private NotifyingScrollView.OnScrollChangedListener onScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // The fade distance is the height of ll_top minus the height of the header bar. For
            // example, 600 - 150 gives 450, and a scroll t of 225 gives a ratio of 0.5 and an
            // alpha of 127.
            final int headerHeight = findViewById(R.id.ll_top).getHeight() - findViewById(R.id.rl_header_bg).getHeight();
            // t is clamped to [0, headerHeight], so overscroll below the top gives alpha 0 and
            // anything past the header gives 255. If headerHeight is 0 the ratio is NaN, and the
            // int cast turns it into 0.
            final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            actionBarbackgroundDrawable.setAlpha(newAlpha);
            morePointDrawable.setAlpha(newAlpha);
            topBackDrawable.setAlpha(newAlpha);
        }
    };

    /**
     * msg.obj has a different type in each case: JsData, Obj or WaiterCountData. The report error
     * case reads its text from the message's data bundle instead.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.JS_INFO_DATA://拿数据
                    JsData jsData = (JsData) msg.obj;
                    // js is replaced before fillData runs. If fillData throws, the fields it had
                    // already set stay on screen and the exception is swallowed.
                    js = jsData.data;
                    try {
                        fillData();
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    // A code of 0 shows the success toast, and any other code shows the server's
                    // error text. The profile is then queried again so the page reflects the new
                    // follow state.
                    JcUtil.showToast(JsInfoWithRefreshActivity.this, ((Obj) msg.obj).code == 0 ? "关注成功！" : ((Obj) msg.obj).error);
                    query();//重新查询别人信息
                    break;
                case 4://取消关注
                    // Same pattern as case 1, for the unfollow reply.
                    JcUtil.showToast(JsInfoWithRefreshActivity.this, ((Obj) msg.obj).code == 0 ? "取消关注成功！" : ((Obj) msg.obj).error);
                    query();
                    break;
                case HttpHelper.JS_ORDER_COUNT:
                    WaiterCountData data = (WaiterCountData) msg.obj;
                    // book_times goes straight into the count view.
                    textMap.get(text_items.count.name()).setText(data.data.book_times);
                    // The rating is shown only when comment_times is not "0" and comment_star is
                    // non-empty. Every other path, including a parse failure, clears the rating
                    // text.
                    if (!data.data.comment_times.equals("0")) {
                        if (data.data.comment_star != null && !"".equals(data.data.comment_star)) {
                            try {
                                // The value is rounded to one decimal: "4.26" times 10 gives 42.6,
                                // Math.round gives 43, and dividing by 10f gives 4.3.
                                float s = Float.valueOf(data.data.comment_star) * 10;
                                float comment_star = Math.round(s) / 10f;
                                textMap.get(text_items.rate.name()).setText("" + comment_star);
                            } catch (Exception e) {
                                textMap.get(text_items.rate.name()).setText("");
                            }
                        } else
                            textMap.get(text_items.rate.name()).setText("");
                    } else {
                        textMap.get(text_items.rate.name()).setText("");
                    }
                    break;
                case HttpHelper.REPORT_JS_INFO:
                    // Success dialog with a single fixed line as its list item and a negative
                    // button. The item listener is null.
                    new AlertDialog.Builder(JsInfoWithRefreshActivity.this).setTitle("已举报")
                            .setItems(
                                    new String[]{
                                            "感谢你帮助我们维护健康的氛围"
                                    },
                                    null).setNegativeButton("确定", null)
                            .show();
                    break;
                case HttpHelper.REPORT_JS_INFO_ERROR:
                    // Error dialog with the same title; its one line is the "error_str" string
                    // from the message's data bundle.
                    new AlertDialog.Builder(JsInfoWithRefreshActivity.this).setTitle("已举报")
                            .setItems(
                                    new String[]{
                                            msg.getData().getString("error_str")
                                    },
                                    null).setNegativeButton("确定", null)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds views, sets thumbnail sizes, prepares the header fade and starts both network
     * requests. It runs once, from onCreate, after options is built.
     */
    private void init() {

        findViewById(R.id.comment_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.more_point).setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.name);
        tv_name_white = (TextView) findViewById(R.id.name_white);

        // Each thumbnail is a square one quarter of the screen width minus 100 px. For example, a
        // 1080 px screen gives (1080 - 100) / 4 = 245.
        int swidth = (Tools.getScreenW(this) - 100) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swidth, swidth);
        ImageView imageView;
        TextView textView;
        int id;
        String packageName = getPackageName();
        // Every view except the head picture gets square params with a 10 px right margin. photo3
        // never gets the margin, and position3 has its margin reset to 0.
        for (pic_items p : pic_items.values()) {
            id = getResources().getIdentifier(p.name(), "id", packageName);
            imageView = (ImageView) findViewById(id);
            if (!p.name().equals(pic_items.pic.name()))
            {
                // A fresh params object is made for each view because LayoutParams is held by
                // reference; reusing one instance would let a later margin change alter earlier
                // views.
                params = new LinearLayout.LayoutParams(swidth, swidth);
                if(!p.name().equals(pic_items.photo3.name()))
                params.setMargins(0, 0, 10, 0);
                if(p.name().equals(pic_items.position3.name()))
                params.setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(params);
            }

            picMap.put(p.name(), imageView);
        }

        for (text_items p : text_items.values()) {
            id = getResources().getIdentifier(p.name(), "id", packageName);
            textView = (TextView) findViewById(id);
            textMap.put(p.name(), textView);
        }
        attention = (LinearLayout) findViewById(R.id.attention);
        attention.setOnClickListener(this);
        h_scrollview = (HorizontalScrollView) findViewById(R.id.h_scrollview);
        iv_next_pic = (ImageView) findViewById(R.id.iv_next_pic);
        iv_next_pic.setOnClickListener(this);
        headPic = (ImageView) findViewById(R.id.pic);//头像
        headPic.setOnClickListener(this);
        albumPhoto0 = (RoundedImageView) findViewById(R.id.photo0);
        albumPhoto1 = (RoundedImageView) findViewById(R.id.photo1);
        albumPhoto2 = (RoundedImageView) findViewById(R.id.photo2);
        albumPhoto3 = (RoundedImageView) findViewById(R.id.photo3);
        albumPhoto4 = (RoundedImageView) findViewById(R.id.photo4);
        albumPhoto5 = (RoundedImageView) findViewById(R.id.photo5);
        albumPhoto6 = (RoundedImageView) findViewById(R.id.photo6);
        albumPhoto7 = (RoundedImageView) findViewById(R.id.photo7);
        ppicPhoto0 = (RoundedImageView) findViewById(R.id.position0);
        ppicPhoto1 = (RoundedImageView) findViewById(R.id.position1);
        ppicPhoto2 = (RoundedImageView) findViewById(R.id.position2);
        ppicPhoto3 = (RoundedImageView) findViewById(R.id.position3);
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        // The three header drawables start fully transparent, and onScrollChangedListener raises
        // their alpha as the page scrolls.
        actionBarbackgroundDrawable = getResources().getDrawable(R.drawable.bg_header_js);
        actionBarbackgroundDrawable.setAlpha(0);
        findViewById(R.id.rl_header_bg).setBackgroundDrawable(actionBarbackgroundDrawable);
        morePointDrawable = getResources().getDrawable(R.drawable.more_point_selector);
        morePointDrawable.setAlpha(0);
        findViewById(R.id.more_point).setBackgroundDrawable(morePointDrawable);
        topBackDrawable = getResources().getDrawable(R.drawable.top_back_button_selector);
        topBackDrawable.setAlpha(0);
        findViewById(R.id.back).setBackgroundDrawable(topBackDrawable);
        // The dark name starts invisible; the name shown at first is tv_name_white, which fillData
        // fills with the same nickname.
        tv_name.setAlpha(0);
        ((NotifyingScrollView) findViewById(R.id.notifying_sv)).setOnScrollChangedListener(onScrollChangedListener);
        albumPhoto0.setOnClickListener(this);
        albumPhoto1.setOnClickListener(this);
        albumPhoto2.setOnClickListener(this);
        albumPhoto3.setOnClickListener(this);
        albumPhoto4.setOnClickListener(this);
        albumPhoto5.setOnClickListener(this);
        albumPhoto6.setOnClickListener(this);
        albumPhoto7.setOnClickListener(this);
        ppicPhoto0.setOnClickListener(this);
        ppicPhoto1.setOnClickListener(this);
        ppicPhoto2.setOnClickListener(this);
        ppicPhoto3.setOnClickListener(this);

        reportJsInfo = (TextView) findViewById(R.id.report_js_info);
        reportJsInfo.setOnClickListener(this);
        ivTwoCode = (ImageView) findViewById(R.id.iv_two_code);
        ivTwoCode.setOnClickListener(this);
        ll_code2 = (RelativeLayout) findViewById(R.id.ll_code2);
        ll_code2.setOnClickListener(this);

        collect_iv = (ImageView) findViewById(R.id.collect_iv);
        tel_tv = (TextView) findViewById(R.id.tel);//电话

        isCertifiedTv = (TextView) findViewById(R.id.is_certified_tv);
        isStarTv = (TextView) findViewById(R.id.is_star_tv);
        listView = (NoScrollListView) findViewById(R.id.listView);
        adapter = new PriceListAdapter(this);
        listView.setAdapter(adapter);
        // Both requests run at once and may reply in either order. The count reply writes only to
        // textMap, so it does not depend on js being set.
        query();
        queryWaiterOrderCount();
    }


    /**
     * 填充数据
     */
    private void fillData() {

        // The avatar is requested when avatar is non-null and its small URL is not "". A null URL
        // still passes this check.
        if (js.avatar != null && !"".equals(js.avatar.small_image_url))
            ImageLoader.getInstance().loadImage(js.avatar.small_image_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // On success the head view gets the bitmap. A copy scaled to a tenth of the
                    // screen size is blurred with radius 20 and becomes the background of ll_top.
                    picMap.get(pic_items.pic.name()).setImageBitmap(bitmap);
                    Bitmap bitmap1 = Tools.zoomImage(bitmap, Tools.getScreenW(JsInfoWithRefreshActivity.this) / 10, Tools.getScreenH(JsInfoWithRefreshActivity.this) / 10);
                    Bitmap image_bg = Tools.fastblur(JsInfoWithRefreshActivity.this, bitmap1, 20);
                    ll_top.setBackgroundDrawable(new BitmapDrawable(image_bg));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        tv_name.setText(js.nickname);
        tv_name_white.setText(js.nickname);
        // The certified badge is hidden only when staff_certified_time is exactly "0", so a null
        // value still shows it.
        if (!"0".equals(js.staff_certified_time)) {
            isCertifiedTv.setVisibility(View.VISIBLE);
        } else {
            isCertifiedTv.setVisibility(View.GONE);
        }
        // The star badge appears only for the exact string "1".
        if ("1".equals(js.is_star)) {
            isStarTv.setVisibility(View.VISIBLE);
        } else {
            isStarTv.setVisibility(View.GONE);
        }
        // Album URLs are collected in server order, and showPic pairs the first with photo0, the
        // second with photo1, and so on.
        List<String> albumList = new ArrayList<String>();
        for (int i = 0; js.album != null && i < js.album.size(); i++) {
            albumList.add(js.album.get(i).small_image_url);
        }
        showPic(albumList, new String[]{pic_items.photo0.name(), pic_items.photo1.name(), pic_items.photo2.name(), pic_items.photo3.name(),
                pic_items.photo4.name(), pic_items.photo5.name(), pic_items.photo6.name(), pic_items.photo7.name()});

        // The venue album is read only when business is non-null.
        List<String> org_albumList = new ArrayList<String>();
        for (int i = 0; js.business != null && i < js.business.merchant_album.size(); i++) {
            org_albumList.add(js.business.merchant_album.get(i).small_image_url);
        }

        showPic(org_albumList, new String[]{pic_items.position0.name(), pic_items.position1.name(), pic_items.position2.name(), pic_items.position3.name()});

        TextView age_tv = textMap.get(text_items.age.name());

        // Only the exact string "male" gets the male icon; any other value, including null, gets
        // the other icon.
        if ("male".equals(js.gender))// 性别
        {
            age_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
        } else {
            age_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
        }
        age_tv.setText(JcUtil.ageFormat(js.year));
        // A genre_id that is null or not an integer makes Integer.valueOf throw, and the fallback
        // text "未知" is shown.
        try {
            textMap.get(text_items.type.name()).setText(JcUtil.getGenreStr(Integer.valueOf(js.genre_id)));
        } catch (Exception e) {
            textMap.get(text_items.type.name()).setText("未知");
        }

        // All these fields share one try block. If business is null, the first business access
        // throws and the remaining fields are left untouched, while the waiter code is already
        // set.
        try {
            textMap.get(text_items.no.name()).setText(js.waiter_code + "");
            // An empty staff_code shows "未知". A null staff_code is concatenated and shows "null".
            textMap.get(text_items.job_number.name()).setText("".equals(js.business.staff_code) ? "未知" : (js.business.staff_code + ""));

            textMap.get(text_items.desc.name()).setText(js.business.merchant_introduce);

            textMap.get(text_items.location.name()).setText(js.business.merchant_name);
            textMap.get(text_items.location.name()).setOnClickListener(this);

            textMap.get(text_items.address.name()).setText(js.business.merchant_address);
            textMap.get(text_items.address.name()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            textMap.get(text_items.tel.name()).setText(js.business.merchant_phone);
        } catch (Exception e) {
        }
        // price is a JSON array string that Gson turns into Price[]. A parse failure leaves prices
        // null, and the adapter then receives a null list.
        Price[] prices = null;
        try {
            prices = new Gson().fromJson(js.business.price, Price[].class);
        } catch (Exception e) {
        }
        List<Price> list = null;
        if (prices != null) {
            // Arrays.asList returns a fixed-size list backed by the array.
            list = Arrays.asList(prices);
        }
        adapter.setItems(list, false);
    }

    /**
     * Normalises the number through JcUtil.getPhoneNum and asks for confirmation. ACTION_CALL
     * dials at once instead of opening the dialer, which Android allows only with the CALL_PHONE
     * permission.
     */
    private void dialogPhone(String oldPhone) {
        final String phone = JcUtil.getPhoneNum(oldPhone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否拨打此号码？");
        builder.setMessage(phone);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * pic加载图片
     *
     * @param list
     * @param picId picMap中对应图片控件的键，按顺序与list对应
     */
    private void showPic(List<String> list, String[] picId) {
        if (list != null) {
            try {
                int i = 0;
                for (String s : list) {
                    picMap.get(picId[i]).setVisibility(View.VISIBLE);
                    imageLoader.displayImage(s, picMap.get(picId[i]), options);
                    i++;
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pic:
                //放大相片
                if (js != null && js.avatar != null && js.avatar.small_image_url != null) {

                    intent = new Intent(this, PicBrowseActivity.class);
                    intent.putExtra("PHOTO_URL", js.avatar.large_image_url);
                    startActivity(intent);
                }
                break;
            case R.id.comment_layout:
                //评论
                if (js != null) {
                    Intent in = new Intent(this, CommentActivity.class);
                    // The comment screen receives the staff member's mid under the "jid" key.
                    in.putExtra("jid", js.mid);
                    startActivity(in);
                }
                break;
            case R.id.photo0:
                browsePic(0);
                break;
            case R.id.photo1:
                browsePic(1);
                break;
            case R.id.photo2:
                browsePic(2);
                break;
            case R.id.photo3:
                browsePic(3);
                break;
            case R.id.photo4:
                browsePic(4);
                break;
            case R.id.photo5:
                browsePic(5);
                break;
            case R.id.photo6:
                browsePic(6);
                break;
            case R.id.photo7:
                browsePic(7);
                break;
            case R.id.position0:
                browsePos(0);
                break;
            case R.id.position1:
                browsePos(1);
                break;
            case R.id.position2:
                browsePos(2);
                break;
            case R.id.position3:
                browsePos(3);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.report_js_info:
                // Reporting needs a login token. Without one the login flow starts, and afterLogin
                // reopens this page for the same staff member.
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startActivityNeedLogin(this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent i = new Intent(JsInfoWithRefreshActivity.this, JsInfoWithRefreshActivity.class);
                            i.putExtra("id", js.mid);
                            startActivity(i);
                        }
                    });
                    break;
                }
                reportJsInfo();
                break;
            case R.id.iv_next_pic:
                // Moves the horizontal photo strip one step to the right.
                h_scrollview.arrowScroll(View.FOCUS_RIGHT);
                break;
            case R.id.ll_code2:
                if (js == null)
                    break;
                // The QR dialog is built once, from the URL in js at that moment, and then reused.
                // Both QR views share this instance, so a later profile refresh does not change
                // the URL shown.
                if (qrcodeDialog == null) {
                    qrcodeDialog = new WxmpFollowingQrcodeDialog(this, js.wxmp_following_qrcode_url, new WxmpFollowingQrcodeDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String which) {
                            qrcodeDialog.dismiss();
                        }
                    });
                }
                qrcodeDialog.show();
                break;
            case R.id.iv_two_code:
                if (js == null)
                    break;
                if (qrcodeDialog == null) {
                    qrcodeDialog = new WxmpFollowingQrcodeDialog(this, js.wxmp_following_qrcode_url, new WxmpFollowingQrcodeDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String which) {
                            qrcodeDialog.dismiss();
                        }
                    });
                }
                qrcodeDialog.show();
                break;
            case R.id.more_point:
                // The only option acted on here is "report", which opens the same flow as the
                // report link.
                new MoreOptionDialog(this, new MoreOptionDialog.OnChooseListener() {
                    @Override
                    public void onChoose(String which) {
                        if ("report".equals(which)) {
                            reportJsInfo();
                        }
                    }
                }).show();
                break;
        }
    }

    private void orderFromProject() {
        if (js != null) {
            Price[] prices = null;
            try {
                prices = new Gson().fromJson(js.business.price, Price[].class);
            } catch (Exception e) {
            }
            if (prices != null) {
                Arrays.asList(prices);
            }
        }
    }

    /**
     * The report dialog is created once and reused. Any choice other than "取消" is sent as the
     * report reason, and the reply returns to MyHandler as REPORT_JS_INFO or REPORT_JS_INFO_ERROR.
     */
    private void reportJsInfo() {
        if (dlg == null) {
            dlg = new ReportJsInfoDialog(this, new ReportJsInfoDialog.OnChooseListener() {
                @Override
                public void onChoose(String which) {
                    if (!which.equals("取消")) {
                        // The token is checked again when a choice is made. Without it, login
                        // starts, then this page is relaunched for the same staff id and the
                        // current one is finished.
                        if (GlobalCacheUtils.getGlobalToken() == null) {
                            JcUtil.startActivityNeedLogin(JsInfoWithRefreshActivity.this, new LoginManager.OnLoginListener() {
                                @Override
                                public void afterLogin() {
                                    Intent intent = new Intent(JsInfoWithRefreshActivity.this, JsInfoWithRefreshActivity.class);
                                    intent.putExtra("id", js.mid);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            if (js != null && js.mid != null) {
                                HttpHelper.postReportJsInfo(JsInfoWithRefreshActivity.this, js.mid, GlobalCacheUtils.getGlobalToken().mid, which, mHandler);
                            }
                        }
                    }

                }
            });
        }
        dlg.show();
    }

    /**
     * Ends the refresh and load-more states of mListView and shows the stored refresh time,
     * defaulting to "刚刚" when none is saved.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(timeSP.getString("refreshTime", "刚刚"));
    }

    /**
     * 請求用戶數據
     */
    private void query() {
        // The reply arrives as JS_INFO_DATA, and the handler then calls fillData. Follow and
        // unfollow replies also call this to refresh the page.
        HttpHelper.getWaiterInfo(this, id, mHandler);
    }

    /**
     * 服务员成单次数
     */
    private void queryWaiterOrderCount() {
        // The reply arrives as JS_ORDER_COUNT and fills the count and rating views.
        HttpHelper.queryWaiterCount(this, id, mHandler);
    }

    public void browsePic(int index) {
        if (js == null)
            return;
        // The album list is passed through the Session singleton instead of the intent; only the
        // tapped index travels as an extra.
        Session.getInstance().getJsList(js.album);
        intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    public void browsePos(int index){
        if (js == null)
            return;
        // Same as browsePic but for the venue album, which requires js.business to be non-null.
        Session.getInstance().getJsposList(js.business.merchant_album);
        intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }
}
