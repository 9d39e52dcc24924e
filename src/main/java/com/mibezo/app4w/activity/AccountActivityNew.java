/*
 * Shows the signed-in worker's own profile page. On creation it binds views and asks HttpHelper
 * for the profile and the order and comment counts, passing the inner handler so that each result
 * comes back as a message. The handler stores the profile in the static js field and calls
 * fillData, which fills the text, the avatar with a blurred header background, the two photo
 * strips and the price list. Clicks open photo pagers, the comment list, the QR code dialog, the
 * report flow or the edit screen, and onResume fetches the profile again when the edit click has
 * set JcjApp.isEdit. Most views are reached through picMap and textMap, keyed by enum constant
 * names that double as layout ids.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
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
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.model.NearWaiter;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.NoScrollListView;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivityNew extends Activity implements View.OnClickListener {

    /**
     * Default shared preferences of the app, read only by onLoad for the "refreshTime" key.
     */
    private SharedPreferences timeSP;

    private XListView mListView;

    private TextView tel_tv;

    private NoScrollListView listView;

    private ReportJsInfoDialog dlg;

    /**
     * Static, so it holds the name view of the most recently initialised instance.
     */
    public static TextView tv_name, tv_name_white;

    private ImageView collect_iv;

    private RoundedImageView albumPhoto0, albumPhoto1, albumPhoto2, albumPhoto3, albumPhoto4,
            albumPhoto5, albumPhoto6, albumPhoto7, ppicPhoto0, ppicPhoto1, ppicPhoto2, ppicPhoto3;
    private ImageView headPic, ivTwoCode, iv_next_pic;

    private TextView text, reportJsInfo;

    TextView isCertifiedTv, isStarTv;

    public static List<NearWaiter> list = new ArrayList<>();

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public static NearPeerActivity instance;

    private HorizontalScrollView h_scrollview;

    private WxmpFollowingQrcodeDialog qrcodeDialog;

    /**
     * Display labels picked in fillData by genre_id minus one, so genre 1 maps to the first entry.
     */
    private String[] types = {"足疗", "按摩", "SPA", "中医推拿"};

    /**
     * Static profile, replaced on every JS_INFO_DATA message; it is null until the first response
     * arrives, which is why the click branches check it before use.
     */
    public static JsInfo js;

    private Intent intent;
    private LinearLayout attention;
    private PriceListAdapter adapter;
    private RelativeLayout ll_top;
    private RelativeLayout ll_code2;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, the main
     * thread for an Activity, so HttpHelper results are handled where views may be touched.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * Member id from the global token, used for the order count request; the loops in init declare
     * a local id that shadows this field.
     */
    private String id;

    /**
     * Each constant name must equal a view id in the layout; getIdentifier returns 0 for an
     * unknown name, which would put no usable view into textMap.
     */
    private enum text_items {
        name, age, type, no, count, job_number, rate, desc, location, address, tel, collect
    }

    /**
     * Same naming rule as text_items: pic is the avatar, photo0 to photo7 are personal album slots
     * and position0 to position3 are merchant album slots.
     */
    private enum pic_items {
        pic, photo0, photo1, photo2, photo3, photo4, photo5, photo6, photo7,
        position0, position1, position2, position3
    }

    /**
     * Both maps are keyed by enum name(), filled once in init and read in fillData, showPic and
     * the handler.
     */
    private Map<String, ImageView> picMap = new HashMap<>();
    private Map<String, TextView> textMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_new);
        HttpHelper.postUsageStat("view_profile");
        // Assumes a cached token exists when the page opens; query() reads the same token's mid.
        id = GlobalCacheUtils.getGlobalToken().mid;
        timeSP = PreferenceManager.getDefaultSharedPreferences(this);

        imageLoader = ImageLoader.getInstance();
        // One placeholder image serves for loading, empty URI and failure, and loaded images are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnFail(R.drawable.default_img).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        init();
    }

    private void init() {

        findViewById(R.id.comment_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.name);

        // Sizes square thumbnails so four fit across with 100 px left over: on a 1080 px wide
        // screen w = (1080 - 100) / 4 = 245.
        int w = (Tools.getScreenW(this) - 100) / 4;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        String packageName = getPackageName();

        // Views are looked up by the enum constant names used as resource ids
        pic_items[] picItems = pic_items.values();
        // Resolves each enum name to its id at run time, so the enum order must match nothing but
        // the layout ids must exist.
        for (pic_items s : picItems) {
            int id = getResources().getIdentifier(s.name(), "id", packageName);
            ImageView iv = (ImageView) findViewById(id);

            // The avatar keeps its layout params; every other slot becomes a w by w square with a
            // 10 px right margin.
            if (!s.name().equals("pic")) {
                // A fresh params object per view, so the margin changes below affect only this
                // view.
                params = new LinearLayout.LayoutParams(w, w);
                // photo3 gets no right margin; position3 first receives the 10 px margin and then
                // has it reset to 0 below.
                if (!s.name().equals("photo3"))
                    params.setMargins(0, 0, 10, 0);
                if (s.name().equals("position3"))
                    params.setMargins(0, 0, 0, 0);
                iv.setLayoutParams(params);
            }

            picMap.put(s.name(), iv);
        }

        text_items[] textItems = text_items.values();
        for (text_items s : textItems) {
            int id = getResources().getIdentifier(s.name(), "id", packageName);
            TextView tv = (TextView) findViewById(id);
            textMap.put(s.name(), tv);
        }

        attention = (LinearLayout) findViewById(R.id.attention);
        attention.setOnClickListener(this);
        h_scrollview = (HorizontalScrollView) findViewById(R.id.h_scrollview);

        iv_next_pic = (ImageView) findViewById(R.id.iv_next_pic);
        iv_next_pic.setOnClickListener(this);
        headPic = (ImageView) findViewById(R.id.pic);
        headPic.setOnClickListener(this);

        // These are the same views already stored in picMap, looked up again by R.id only to
        // attach click listeners.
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
        tel_tv = (TextView) findViewById(R.id.tel);
        text = (TextView) findViewById(R.id.text);
        isCertifiedTv = (TextView) findViewById(R.id.is_certified_tv);
        isStarTv = (TextView) findViewById(R.id.is_star_tv);
        listView = (NoScrollListView) findViewById(R.id.listView);
        adapter = new PriceListAdapter(this);
        listView.setAdapter(adapter);
        // Both requests are asynchronous; views stay empty until mHandler receives JS_INFO_DATA
        // and JS_ORDER_COUNT.
        query();
        queryWaiterOrderCount();
        // The button shows the in-review label when either the profile audit or the staff audit is
        // "audit_applied"; the same test is repeated in fillData and in the text click.
        if ("audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state)
                || "audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
            text.setText("审核中");
        } else {
            text.setText("编辑");
        }
        text.setOnClickListener(this);
    }

    /**
     * Needs js with non-null avatar, business and album lists; any exception thrown here is caught
     * by the handler, which shows a load-failure toast and leaves the views partly filled.
     */
    private void fillData() {
        // Skips the avatar load only for an exactly empty URL; a null URL is still passed to the
        // loader.
        if (!"".equals(js.avatar.small_image_url)) {
            // loadImage is asynchronous, so the avatar and header background change only when the
            // callback below runs.
            ImageLoader.getInstance().loadImage(js.avatar.small_image_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    picMap.get(pic_items.pic.name()).setImageBitmap(bitmap);
                    // Shrinks the bitmap to a tenth of the screen before blurring, e.g. 1080x1920
                    // gives 108x192, which keeps the blur pass on a small image.
                    Bitmap image_bg = Tools.zoomImage(bitmap, Tools.getScreenW(AccountActivityNew.this) / 10, Tools.getScreenH(AccountActivityNew.this) / 10);
                    Bitmap image_bg2 = Tools.fastblur(AccountActivityNew.this, image_bg, 20);
                    ll_top.setBackgroundDrawable(new BitmapDrawable(image_bg2));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }
        tv_name.setText(js.nickname);

        // The certified badge shows for any value other than "0", including null.
        if (!"0".equals(js.staff_certified_time)) {
            isCertifiedTv.setVisibility(View.VISIBLE);
        } else {
            isCertifiedTv.setVisibility(View.GONE);
        }
        if ("1".equals(js.is_star)) {
            isStarTv.setVisibility(View.VISIBLE);
        } else {
            isStarTv.setVisibility(View.GONE);
        }

        tv_name.setText(js.nickname);

        // URLs keep album order, so slot photoN shows album entry N and browsePic(N) opens the
        // same picture.
        List<String> albumList = new ArrayList<>();
        for (int i = 0; i < js.album.size(); i++) {
            albumList.add(js.album.get(i).small_image_url);
        }
        showPic(albumList, new String[]{pic_items.photo0.name(), pic_items.photo1.name(), pic_items.photo2.name(), pic_items.photo3.name(), pic_items.photo4.name(), pic_items.photo5.name(), pic_items.photo6.name(), pic_items.photo7.name()});

        List<String> org_albumList = new ArrayList<>();
        for (int i = 0; i < js.business.merchant_album.size(); i++) {
            org_albumList.add(js.business.merchant_album.get(i).small_image_url);
        }
        showPic(org_albumList, new String[]{pic_items.position0.name(), pic_items.position1.name(), pic_items.position2.name(), pic_items.position3.name()});

        TextView ageTextView = textMap.get(text_items.age.name());
        // Any gender other than "male", null included, gets the female icon.
        if ("male".equals(js.gender)) {
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
        } else {
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
        }
        ageTextView.setText(JcUtil.ageFormat(js.year));
        // A null or non-numeric genre_id throws NumberFormatException here, which reaches the
        // handler's catch.
        int index = Integer.valueOf(js.genre_id);
        // Genre 0 is shown as the first type rather than failing the lookup.
        if (index == 0) {
            index = 1;
        }
        // genre_id "3" gives types[2]; "9" throws ArrayIndexOutOfBoundsException and the fallback
        // label is set.
        try {
            textMap.get(text_items.type.name()).setText(types[index - 1]);
        } catch (Exception e) {
            textMap.get(text_items.type.name()).setText("未知");
        }
        try {
            // Sets the type again with a bounds test; a negative index still throws, and the empty
            // catch then leaves every later field in this block unset.
            textMap.get(text_items.type.name()).setText(index <= types.length ? types[index - 1] : "未知");
            textMap.get(text_items.no.name()).setText(js.waiter_code + "");
            // An empty staff_code shows the fallback label; null is shown as the text "null"
            // through string concatenation.
            textMap.get(text_items.job_number.name()).setText("".equals(js.business.staff_code) ? "未知" : js.business.staff_code + "");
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
        // price holds a JSON array string; a parse error or an absent value leaves prices null.
        Price[] prices = null;
        try {
            Gson gson = new Gson();
            prices = gson.fromJson(js.business.price, Price[].class);
        } catch (Exception e) {
        }
        List<Price> list = null;
        if (prices != null)
            list = Arrays.asList(prices);
        // The list may be null and is handed to the adapter as it is.
        adapter.setItems(list, false);

        // Refreshes the edit label after each load, since the audit state may have changed since
        // init.
        if ("audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state)
                || "audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
            text.setText("审核中");
        } else {
            text.setText("编辑");
        }
    }

    /**
     * Normalises the number with JcUtil.getPhoneNum, confirms with the user, then starts
     * ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
     */
    private void dialogPhone(String oldPhone) {
        final String phone = JcUtil.getPhoneNum(oldPhone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否拨打此号码？");
        builder.setMessage(phone);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);

                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the slots named in data in order with the URLs in list, e.g. three URLs for eight
     * slots show photo0 to photo2 and hide photo3 to photo7.
     */
    private void showPic(List<String> list, String data[]) {
        // A null list leaves every slot as it was; an empty list hides them all.
        if (list != null) {
            try {
                int i = 0;
                // More URLs than slots makes data[i] throw, and the catch stops the loop once
                // every slot is already filled.
                for (String str : list) {
                    picMap.get(data[i]).setVisibility(View.VISIBLE);
                    imageLoader.displayImage(str, picMap.get(data[i]), options);
                    i++;
                }
                // hide the remaining unused slots
                if (i < data.length) {
                    for (int j = i; j < data.length; j++) {
                        // INVISIBLE rather than GONE, so unused slots still take their space in
                        // the row.
                        picMap.get(data[j]).setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                // Tests the small URL but opens the large one in the browser activity.
                if (js != null && js.avatar != null && js.avatar.small_image_url != null) {
                    intent = new Intent(this, PicBrowseActivity.class);
                    intent.putExtra("PHOTO_URL", js.avatar.large_image_url);
                    startActivity(intent);
                }
                break;
            case R.id.comment_layout:
                if (js != null) {
                    StatService.trackCustomEvent(this, "app4w_008", "");
                    Intent intent = new Intent(this, CommentActivity.class);// 评论详情
                    intent.putExtra("jid", js.mid);
                    intent.putExtra("mine", true);
                    startActivity(intent);
                }
                break;
            // Slot numbers match album indexes because showPic fills the slots in album order.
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

                // Reporting needs a login; without a token the user logs in first and this page is
                // opened again with the profile's mid.
                if (js == null) break;
                if (GlobalCacheUtils.getGlobalToken() == null) {
                    JcUtil.startActivityNeedLogin(AccountActivityNew.this, new LoginManager.OnLoginListener() {
                        @Override
                        public void afterLogin() {
                            Intent i = new Intent(AccountActivityNew.this, AccountActivityNew.class);
                            i.putExtra("id", js.mid);
                            startActivity(i);
                        }
                    });
                } else {
                    reportJsInfo();
                }

                break;
            case R.id.iv_next_pic:
                // Scrolls the photo strip one step to the right.
                h_scrollview.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                break;
            case R.id.ll_code2:
                if (js == null) break;
                // The dialog is built once with the QR URL of the profile loaded at that moment
                // and reused by both QR views.
                if (qrcodeDialog == null) {
                    qrcodeDialog = new WxmpFollowingQrcodeDialog(this, js.wxmp_following_qrcode_url, new WxmpFollowingQrcodeDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String s) {
                            qrcodeDialog.dismiss();
                        }
                    });
                }
                qrcodeDialog.show();
                break;
            case R.id.iv_two_code:
                if (js == null) break;
                if (qrcodeDialog == null) {
                    qrcodeDialog = new WxmpFollowingQrcodeDialog(this, js.wxmp_following_qrcode_url, new WxmpFollowingQrcodeDialog.OnChooseListener() {
                        @Override
                        public void onChoose(String s) {
                            qrcodeDialog.dismiss();
                        }
                    });
                }
                qrcodeDialog.show();
                break;
            case R.id.more_point:
                // Only the "report" choice does anything, opening the same report dialog.
                new MoreOptionDialog(this, new MoreOptionDialog.OnChooseListener() {
                    @Override
                    public void onChoose(String itemValue) {
                        if ("report".equals(itemValue)) {
                            reportJsInfo();
                        }
                    }
                }).show();
                break;
            case R.id.text: {
                // Set before the other checks, so the next onResume fetches the profile again even
                // when the edit screen is not opened.
                JcjApp.isEdit = true;
                if (Global.user != null && Global.user.mid != null) {
                    // Editing is blocked while either audit is in progress; a toast asks the user
                    // to wait.
                    if (!"audit_applied".equals(LocalCache.getGlobalUser().profile_audited_state)
                            && !"audit_applied".equals(LocalCache.getGlobalUser().staff_audited_state)) {
                        StatService.trackCustomEvent(this, "app4w_009", "");
                        Intent i = new Intent(AccountActivityNew.this, SettingInfoActivity.class);
                        startActivity(i);
                    } else {
                        Utils.showToast(JcjApp.getInstance(), "您的资料正在审核中，请耐心等待");
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void orderFromProject() {
        if (js != null) {

            Price[] prices = null;
            try {
                Gson gson = new Gson();
                prices = gson.fromJson(js.business.price, Price[].class);
            } catch (Exception e) {
            }
            if (prices != null) {
                List<Price> list = Arrays.asList(prices);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives on JcjApp and is cleared after the request, so later resumes do not fetch
        // again until another edit click.
        if (JcjApp.isEdit) {
            query();
            JcjApp.isEdit = false;
        }
    }

    /**
     * 举报
     */
    private void reportJsInfo() {
        // The dialog is created once and reused for later reports.
        if (dlg == null) {
            dlg = new ReportJsInfoDialog(this, new ReportJsInfoDialog.OnChooseListener() {
                @Override
                public void onChoose(String label) {
                    // Every label except the cancel label is sent to the server as the report
                    // reason.
                    if (!label.equals("取消")) {
                        // The token is checked again here because the login state may have changed
                        // since the dialog was built.
                        if (GlobalCacheUtils.getGlobalToken() == null) {
                            JcUtil.startActivityNeedLogin(AccountActivityNew.this, new LoginManager.OnLoginListener() {
                                @Override
                                public void afterLogin() {
                                    // After login this page is reopened and the current one
                                    // finished.
                                    Intent intent = new Intent(AccountActivityNew.this,
                                            AccountActivityNew.class);
                                    intent.putExtra("id", js.mid);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        } else {
                            // Sends the reported profile's mid, the reporter's mid and the reason;
                            // the result arrives as REPORT_JS_INFO or REPORT_JS_INFO_ERROR.
                            HttpHelper.postReportJsInfo(AccountActivityNew.this, js.mid, GlobalCacheUtils.getGlobalToken().mid,
                                    label, mHandler);
                        }
                    }
                }
            });
        }

        dlg.show();
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(timeSP.getString("refreshTime", "刚刚"));
    }

    private void query() {
        // Requests the signed-in member's own profile; the response arrives as JS_INFO_DATA.
        HttpHelper.getWaiterInfo(this, GlobalCacheUtils.getGlobalToken().mid, mHandler);
    }

    private void queryWaiterOrderCount() {
        // The response arrives as JS_ORDER_COUNT and fills the count and rating fields.
        HttpHelper.queryWaiterCount(this, id, mHandler);
    }

    public void browsePic(int index) {
        if (js == null) return;
        // Hands the album to the Session singleton, since the pager receives only the start index
        // through the intent.
        Session.getInstance().getJsList(js.album);
        intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    public void browsePos(int index) {
        if (js == null) return;
        // Same hand-off as browsePic, using the merchant album instead.
        Session.getInstance().getJsposList(js.business.merchant_album);
        intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 1 and 4 carry an Obj result; code 0 shows a success toast, any other code
                // shows its error text, and both then fetch the profile again.
                case 1:
                    Obj collectObj = (Obj) msg.obj;
                    JcUtil.showToast(AccountActivityNew.this, collectObj.code == 0 ? "关注成功！" : collectObj.error);
                    query();
                    break;
                case 4:
                    Obj collectDelObj = (Obj) msg.obj;
                    JcUtil.showToast(AccountActivityNew.this, collectDelObj.code == 0 ? "取消关注成功！"
                            : collectDelObj.error);
                    query();
                    break;
                case HttpHelper.JS_INFO_DATA:
                    JsData jsData = (JsData) msg.obj;
                    // js is replaced before fillData, so click handlers see the new profile even
                    // if filling fails midway.
                    js = jsData.data;
                    try {
                        fillData();
                    } catch (Exception e) {
                        Utils.showToast(AccountActivityNew.this, "资料加载失败");
                    }
                    break;
                case HttpHelper.JS_ORDER_COUNT: {
                    WaiterCountData waiterCountData = (WaiterCountData) msg.obj;
                    textMap.get(text_items.count.name()).setText(waiterCountData.data.book_times);

                    // A rating shows only when comment_times is non-null and not "0" and
                    // comment_star is non-empty; otherwise the field is cleared.
                    if (waiterCountData.data.comment_times != null && !waiterCountData.data.comment_times.equals("0")) {
                        if (waiterCountData.data.comment_star != null && !"".equals(waiterCountData.data.comment_star)) {
                            try {
                                // rating rounded to one decimal place
                                float rating = Math.round(Float.valueOf(waiterCountData.data.comment_star) * 10) / 10f;
                                textMap.get(text_items.rate.name()).setText(rating + "");
                            } catch (Exception e) {
                                textMap.get(text_items.rate.name()).setText("");
                            }
                        } else {
                            textMap.get(text_items.rate.name()).setText("");
                        }
                    } else {
                        textMap.get(text_items.rate.name()).setText("");
                    }
                }
                break;
                case HttpHelper.REPORT_JS_INFO: {
                    // Success shows a fixed thank-you line under the title.
                    new AlertDialog.Builder(AccountActivityNew.this).setTitle("已举报").setItems(
                            new String[]{"感谢你帮助我们维护健康的氛围"}, null)
                            .setNegativeButton("确定", null).show();
                }
                break;
                case HttpHelper.REPORT_JS_INFO_ERROR: {
                    // The error case keeps the same title and shows the server text passed in the
                    // message Bundle under "error_str".
                    new AlertDialog.Builder(AccountActivityNew.this).setTitle("已举报").setItems(
                            new String[]{msg.getData().getString("error_str")}, null)
                            .setNegativeButton("确定", null).show();
                }
            }
        }
    }

}
