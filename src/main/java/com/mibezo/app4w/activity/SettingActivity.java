/*
 * Runs the profile settings screen for the user cached in GlobalCacheUtils. onCreate fills every
 * row and two photo grids from that cached user: eight album slots and four merchant-album slots.
 * onClick sends each row to a dialog, to an editor activity started for a result, or to an image
 * picker. Edits come back through onActivityResult and go out through HttpHelper, which is given
 * mHandler so replies arrive in handleMessage. Before each request the new value is stored in
 * value and the field's enum name in current, so one edit should finish before the next starts.
 * Image picks first set picType and picIndex; the cropped file is then shown in that slot and
 * uploaded, after which the account data is queried again and both grids are redrawn.
 */
package com.mibezo.app4w.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.constant.DemoHXSDKHelper;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.dialog.DateDialog;
import com.mibezo.app4w.dialog.EditPriceDialog;
import com.mibezo.app4w.dialog.SexDialog;
import com.mibezo.app4w.dialog.TypeDialog;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Constant;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Logger;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.UIUtils;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate so other code can reach the live screen; nothing in this class
     * clears it.
     */
    public static SettingActivity instance;

    /**
     * Records the pending edit, then sends it. value holds the new text and current the text enum
     * name, and setUser reads both when the reply reaches mHandler. key is the server field name
     * sent with value to url. For example, a nickname edit calls modify(msg, "name", "nickname",
     * modifyUrl), and on reply setUser writes msg into the name row.
     */
    private void modify(String value, String field, String key, String url) {
        this.value = value;
        current = field;
        HttpHelper.modify(this, value, key, url, mHandler);
    }

    final String TAG = "SettingActivity";
    /**
     * Built in onCreate from Urls.postModifInfo plus the token's mid and stays null when no token
     * is cached; text, sex and type edits all post to it.
     */
    private String modifyUrl;
    /**
     * Request codes read by the switch in onActivityResult; they must stay distinct from NAME_CODE
     * to SERVICE_CODE (3 to 8) and from CROP_PIC (9999).
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Shared between each request site and mHandler: value is the new field value and current is
     * the text enum name of the field being changed.
     */
    private String value;
    private String current;

    private ImageView msg;
    /**
     * Labels indexed by genre id minus one: genre_id n shows types[n - 1], both in init and in the
     * MODIFY_TYPE reply.
     */
    private String[] types = {"足疗技师", "按摩技师", "SPA技师", "中医推拿"};
    private ImageView pic;

    /**
     * Parallel arrays for the two grids. Slot i of photos, photosTv and del_photos belong together
     * (eight album slots), as do pos, posTv and del_poss (four merchant-album slots). init fills
     * them from ids such as pic3, pic3_tv and pic_del3.
     */
    private ImageView[] photos = new ImageView[8];
    private ImageView[] pos = new ImageView[4];
    private ImageView[] del_photos = new ImageView[8];
    private ImageView[] del_poss = new ImageView[4];
    private TextView[] photosTv = new TextView[8];
    private TextView[] posTv = new TextView[4];
    /**
     * Maps each text enum name to its value TextView, so a row is reached as
     * textMap.get(text.x.name()).
     */
    private Map<String, TextView> textMap = new HashMap<String, TextView>();
    /**
     * Local path of the image to upload. showDialog presets it, getImageToView replaces it with
     * the cropped file's path, and modifyPhoto skips the upload while it is empty.
     */
    private String path = "";
    /**
     * Fixed tempImage.jpg in app-private storage; showDialog copies its path into path before a
     * pick.
     */
    private File file;
    private String photoTag;
    private int picType; // 0:头像 1：相册 2：机构相册
    /**
     * Slot within the grid chosen by picType; loadImg or delImg sets it together with picType, and
     * the crop display and upload read it afterwards.
     */
    private int picIndex;

    /**
     * Small image URLs of the album and the merchant album, rebuilt from the cached user in init
     * and after each ACCOUNT_ACTIVITY_QUERY_DATA reply; delImg looks up the URL to delete here by
     * slot index.
     */
    private List<String> newAlbumList;
    private List<String> newOrgalbumList;

    /**
     * The list sizes at the last rebuild, passed to HttpHelper.modifyPhoto. newType holds the
     * genre picked in TypeDialog until the MODIFY_TYPE reply stores it.
     */
    private int albumSize;
    private int org_albumSize;
    private int newType;

    /**
     * Default preferences holding the isNotify flag, read as true when missing; init uses it for
     * the switch image and onClick toggles it.
     */
    SharedPreferences isNotifySP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        instance = this;
        isNotifySP = PreferenceManager.getDefaultSharedPreferences(this);
        // Replaces null album lists with empty ones so the size() loops in init and in the handler
        // can run. The business line dereferences business directly.
        if(GlobalCacheUtils.getGlobalUser()!=null&&GlobalCacheUtils.getGlobalUser().album==null)
            GlobalCacheUtils.getGlobalUser().album = new ArrayList<>();
        if(GlobalCacheUtils.getGlobalUser()!=null&&GlobalCacheUtils.getGlobalUser().business.merchant_album==null)
            GlobalCacheUtils.getGlobalUser().business.merchant_album= new ArrayList<>();
        file = new File(getFilesDir().getAbsolutePath(), "tempImage.jpg");
        // init runs before modifyUrl is assigned. That order works because init never reads
        // modifyUrl; only later clicks do, after onCreate has finished.
        init();
        if (GlobalCacheUtils.getGlobalToken() != null)
            modifyUrl = Urls.postModifInfo + GlobalCacheUtils.getGlobalToken().mid;
    }

    @Override
    public void onClick(View v) {
        // Each row either opens ModifyActivity with a type code and the current value as content,
        // expecting the matching request code back, or shows a dialog whose callback sends the
        // request itself.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.import_btn:
                new EditPriceDialog(this, new EditPriceDialog.OnInputListener() {
                    @Override
                    public void onChoose(String template) {
                        // The template typed into the dialog is posted to Urls.postWaiters with
                        // {waiter_id} replaced by the token's mid.
                        HttpHelper.postTemplateWaiter(SettingActivity.this, template, mHandler, Urls.postWaiters.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid));
                    }
                }).show();
                break;
            case R.id.pic_layout:
                // Type 0 marks the avatar, so the cropped image goes into pic and is uploaded as
                // the avatar.
                loadImg(0, 0, true);
                break;
            case R.id.msg:
               //消息免打扰
                if (isNotifySP.getBoolean("isNotify", true)){
                    msg.setImageResource(R.drawable.off);
                    isNotifySP.edit().putBoolean("isNotify", false).commit();
                    DemoHXSDKHelper.changeNotifyState(false);
                }else {
                    msg.setImageResource(R.drawable.on);
                    isNotifySP.edit().putBoolean("isNotify", true).commit();
                    DemoHXSDKHelper.changeNotifyState(true);
                }
                break;
            case R.id.name_layout:
                // In every row here the type extra uses the same number as the request code (3
                // name, 4 introduce, 5 merchant name, 6 address, 7 phone, 8 staff code).
                Intent intent = new Intent(this, ModifyActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("content", GlobalCacheUtils.getGlobalUser().nickname);
                startActivityForResult(intent, NAME_CODE);
                break;
            case R.id.sex_layout:
                modifySex();
                break;
            case R.id.age_layout:
                // The DateDialog is created once and reused. Its callback stores year and month
                // and posts message 1, whose handler writes the age row and closes the dialog.
                // That text change fires the TextWatcher from init, which sends the year.
                if (dateDialog == null) {
                    dateDialog = new DateDialog(this, new DateDialog.OnSelectListener() {
                        @Override
                        public void selectDate(String sltYear, String sltMonth) {
                            selectMonth = sltMonth;
                            selectYear = sltYear;
                            mHandler.sendEmptyMessage(1);
                        }
                    }, R.style.DialogTheme);
                }
                dateDialog.show();
                break;
            case R.id.type_layout:
                modifyType();
                break;
            case R.id.servicenum_layout:
                Intent intent_n = new Intent(this, ModifyActivity.class);
                intent_n.putExtra("type", 8);
                intent_n.putExtra("content", GlobalCacheUtils.getGlobalUser().business.staff_code);
                startActivityForResult(intent_n, SERVICE_CODE);
                break;
            case R.id.business_layout:
                Intent intent_b = new Intent(this, ModifyActivity.class);
                intent_b.putExtra("type", 4);
                intent_b.putExtra("content", GlobalCacheUtils.getGlobalUser().business.merchant_introduce);
                startActivityForResult(intent_b, BUSINESS_CODE);
                break;
            case R.id.price_layout:
                // Prices are edited in PriceActivity, started without a result, so this screen
                // does not refresh after it.
                Intent priceIntent = new Intent(this, PriceActivity.class);
                startActivity(priceIntent);
                break;
            case R.id.place_layout:
                Intent intent_s = new Intent(this, ModifyActivity.class);
                intent_s.putExtra("type", 5);
                intent_s.putExtra("content", GlobalCacheUtils.getGlobalUser().business.merchant_name);
                startActivityForResult(intent_s, SITE_CODE);
                break;
            case R.id.address_layout:
                Intent intent_a = new Intent(this, ModifyActivity.class);
                intent_a.putExtra("type", 6);
                intent_a.putExtra("content", GlobalCacheUtils.getGlobalUser().business.merchant_address);
                startActivityForResult(intent_a, ADDRESS_CODE);
                break;
            case R.id.tel_layout:
                Intent intent_t = new Intent(this, ModifyActivity.class);
                intent_t.putExtra("type", 7);
                intent_t.putExtra("content", GlobalCacheUtils.getGlobalUser().business.merchant_phone);
                startActivityForResult(intent_t, TEL_CODE);
                break;
            default:
                break;
        }
    }

    DateDialog dateDialog;

    String selectMonth, selectYear;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. The NAME_CODE to SERVICE_CODE branches read
        // data without a null check, so they need an Intent carrying a msg extra.
        if (resultCode == RESULT_OK) {//resultCode是setResult里面的值
            switch (requestCode) {

                // A gallery pick with no content Uri shows a toast. Otherwise the image goes to
                // CropActivity with a ratio extra of 1f and comes back under CROP_PIC.
                case IMAGE_REQUEST_CODE:
                    if (data.getData() == null) {
                        Utils.showToast(this, "暂时不支持此功能");
                    } else {
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.setDataAndType(data.getData(), "image/*");
                        intent.putExtra("ratio", 1f);
                        startActivityForResult(intent, CROP_PIC);
                    }
                    break;
                // The camera wrote to DCIM/faceImage.jpg, the EXTRA_OUTPUT set in showDialog, so
                // that file is cropped instead of anything in data.
                case CAMERA_REQUEST_CODE:
                    if (Tools.hasSdcard()) {
                        File dcimDir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(dcimDir, IMAGE_FILE_NAME);
                        if (Uri.fromFile(tempFile) == null) {
                            Utils.showToast(this, "暂时不支持此功能");
                        } else {
                            Intent intent = new Intent(this, CropActivity.class);
                            intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
                            intent.putExtra("ratio", 1f);
                            startActivityForResult(intent, CROP_PIC);
                        }
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }

                    break;
                // This and CROP_PIC both show the returned image in the slot picked by picType and
                // picIndex, then upload it. getImageToView must run first because it sets path.
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                        modifyPhoto();
                    }
                    break;
                case NAME_CODE:
                    // The enum name selects the row setUser will update, and the string is the
                    // server field. For example, TEL_CODE sends merchant_phone and later fills the
                    // tel row.
                    modify(data.getStringExtra("msg"), text.name.name(), "nickname", modifyUrl);
                    break;
                case BUSINESS_CODE:
                    modify(data.getStringExtra("msg"), text.business.name(), "merchant_introduce", modifyUrl);
                    break;
                case SITE_CODE:
                    modify(data.getStringExtra("msg"), text.place.name(), "merchant_name", modifyUrl);
                    break;
                case ADDRESS_CODE:
                    modify(data.getStringExtra("msg"), text.address.name(), "merchant_address", modifyUrl);
                    break;
                case TEL_CODE:
                    modify(data.getStringExtra("msg"), text.tel.name(), "merchant_phone", modifyUrl);
                    break;
                case SERVICE_CODE:
                    modify(data.getStringExtra("msg"), text.servicenum.name(), "staff_code", modifyUrl);
                    break;
                case CROP_PIC:
                    if (data != null && data.getExtras() != null) {
                        getImageToView(data);
                        modifyPhoto();
                    }
                    break;


                default:
                    break;
            }

        }
    }

    /**
     * Reads the cropped file path from the data extra, keeps it in path for modifyPhoto, and draws
     * it into pic, photos[picIndex] or pos[picIndex] according to picType. With no extras, nothing
     * changes and path keeps its preset value.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            path = data.getExtras().getString("data");
            Drawable drawable = Drawable.createFromPath(new File(data.getExtras()
                    .getString("data")).getAbsolutePath());
            if (picType == 0)
                pic.setImageDrawable(drawable);
            else if (picType == 1) {
                photos[picIndex].setImageDrawable(drawable);
            } else if (picType == 2) {
                pos[picIndex].setImageDrawable(drawable);
            }
        }
    }

    private void init() {
        // Side of each square thumbnail: screen width minus 100 px, split four ways. A 1080 px
        // screen gives (1080 - 100) / 4 = 245.
        int w = (UIUtils.getScreenW(this) - 100) / 4; // 图片边长
        findViewById(R.id.back).setOnClickListener(this);
        msg = (ImageView) findViewById(R.id.msg);
        if (isNotifySP.getBoolean("isNotify", true)){
            msg.setImageResource(R.drawable.on);
        }else {
            msg.setImageResource(R.drawable.off);
        }
        msg.setOnClickListener(this);
        pic = (ImageView) findViewById(R.id.pic);
        JcUtil.loadImage(GlobalCacheUtils.getGlobalUser().avatar.small_image_url, pic);
        findViewById(R.id.pic_layout).setOnClickListener(this);
        findViewById(R.id.import_btn).setOnClickListener(this);
        String packageName = JcjApp.getInstance().getPackageName();
        // Each text constant needs two view ids: one spelled like the constant and one with
        // _layout appended, so tel needs tel and tel_layout. A missing id makes findViewById
        // return null. Every row, city and price included, gets this activity as its click
        // listener.
        for (text s : text.values()) {
            int id = getResources().getIdentifier(s.name(), "id", packageName);
            textMap.put(s.name(), (TextView) findViewById(id));
            id = getResources().getIdentifier(s.name() + "_layout", "id", packageName);
            findViewById(id).setOnClickListener(this);
        }

        // One w-by-w LayoutParams object is shared by all album and merchant-album thumbnails.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        for (int i = 0; i < photos.length; i++) {
            int id = getResources().getIdentifier("pic" + i, "id", packageName);
            photos[i] = (ImageView) findViewById(id);
            if (i != 0)
                params.setMargins(10, 0, 0, 0);

            photos[i].setLayoutParams(params);
            // Attaches the add and delete clicks for slot i; showImg8 and showImg decide later
            // which of these views are visible.
            initPhoto(true, i);

            id = getResources().getIdentifier("pic" + i + "_tv", "id", packageName);
            photosTv[i] = (TextView) findViewById(id);

            id = getResources().getIdentifier("pic_del" + i, "id", packageName);
            del_photos[i] = (ImageView) findViewById(id);
            initDelPhoto(true, i);
        }

        for (int i = 0; i < pos.length; i++) {
            int id = getResources().getIdentifier("loc" + i, "id", packageName);
            pos[i] = (ImageView) findViewById(id);
            pos[i].setLayoutParams(params);
            initPhoto(false, i);

            id = getResources().getIdentifier("loc" + i + "_tv", "id", packageName);
            posTv[i] = (TextView) findViewById(id);

            id = getResources().getIdentifier("loc_del" + i, "id", packageName);
            del_poss[i] = (ImageView) findViewById(id);
            initDelPhoto(false, i);
        }
        // Copies the cached album's small image URLs so slot i matches album entry i. The same
        // rebuild runs again after each account query.
        newAlbumList = new ArrayList<>();
        for (int i = 0; i < GlobalCacheUtils.getGlobalUser().album.size(); i++)
            newAlbumList.add(GlobalCacheUtils.getGlobalUser().album.get(i).small_image_url);
        albumSize = newAlbumList.size();
        showImg8(newAlbumList, photos, photosTv, del_photos);
        newOrgalbumList = new ArrayList<>();
        for (int i = 0; i < GlobalCacheUtils.getGlobalUser().business.merchant_album.size(); i++)
            newOrgalbumList.add(GlobalCacheUtils.getGlobalUser().business.merchant_album.get(i).small_image_url);
        org_albumSize = newOrgalbumList.size();
        showImg(newOrgalbumList, pos, posTv, del_poss);

        findViewById(R.id.servicenum_layout).setOnClickListener(this);

        textMap.get(text.name.name()).setText(GlobalCacheUtils.getGlobalUser().nickname);
        // Any gender other than male, null included, is shown with the second label.
        textMap.get(text.sex.name()).setText("male".equals(GlobalCacheUtils.getGlobalUser().gender) ? "男" : "女");
        textMap.get(text.age.name()).setText(JcUtil.ageFormat(GlobalCacheUtils.getGlobalUser().year));
        // The city label comes from the cityInfo preferences keyed by city_id, with 1 as the
        // default when no entry exists.
        textMap.get(text.city.name()).setText(getSharedPreferences("cityInfo", MODE_PRIVATE).getString("" + GlobalCacheUtils.getGlobalUser().city_id, "1"));
        // genre_id "0" shows types[0]; any other id n shows types[n - 1], so "3" gives types[2].
        // Ids must be numeric and within 0 to 4.
        int index = 0;
        if (!"0".equals(GlobalCacheUtils.getGlobalUser().genre_id))
            index = Integer.valueOf(GlobalCacheUtils.getGlobalUser().genre_id) - 1;
        textMap.get(text.type.name()).setText(types[index]);
        textMap.get(text.business.name()).setText(GlobalCacheUtils.getGlobalUser().business.merchant_introduce);
        textMap.get(text.place.name()).setText(GlobalCacheUtils.getGlobalUser().business.merchant_name);
        textMap.get(text.address.name()).setText(GlobalCacheUtils.getGlobalUser().business.merchant_address);
        textMap.get(text.tel.name()).setText(GlobalCacheUtils.getGlobalUser().business.merchant_phone);
        textMap.get(text.servicenum.name()).setText(GlobalCacheUtils.getGlobalUser().business.staff_code);

        // The watcher is added after the initial setText, so filling the row sends nothing. Later
        // changes, made here only by message 1, send selectYear and set value and current so
        // setUser stores the year on reply.
        textMap.get(text.age.name()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                value = selectYear;
                HttpHelper.modifyYear(SettingActivity.this, value, mHandler);
                current = text.age.name();
            }
        });
    }

    /**
     * Each constant is used three ways: its name is a view id, its name plus _layout is a row id,
     * and its name() tags the pending edit in current.
     */
    private enum text {
        name,
        sex, age, city,
        type,
        business, price,
        place, address, tel, servicenum
    }

    /**
     * Draws up to four merchant-album images. After initShowImg fills the first s slots, the next
     * slot becomes the add-photo button. When all four are filled there is no free slot, and the
     * last label and delete views are set visible. For example, two images show loc0 and loc1,
     * turn loc2 into the add button and leave loc3 hidden.
     */
    private void showImg(List<String> list, ImageView[] ivs, TextView tvs[], ImageView[] del_ivs) {
        int s = list.size();
        if (s > 4)
            s = 4;
        initShowImg(s, list, ivs, tvs, del_ivs);
        switch (s) {
            case 0:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 1:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 2:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 3:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 4:
                tvs[s - 1].setVisibility(View.VISIBLE);
                del_ivs[s - 1].setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Same as showImg for the eight album slots. Seven images put the add button on pic7; eight
     * leave no add button.
     */
    private void showImg8(List<String> list, ImageView[] ivs, TextView tvs[], ImageView[] del_ivs) {
        int s = list.size();
        if (s > 8)
            s = 8;
        initShowImg8(s, list, ivs, tvs, del_ivs);
        switch (s) {
            case 0:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 1:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 2:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 3:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 4:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 5:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 6:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 7:
                ivs[s].setVisibility(View.VISIBLE);
                ivs[s].setImageResource(R.drawable.setting_add_photo);
                break;
            case 8:
                tvs[s - 1].setVisibility(View.VISIBLE);
                del_ivs[s - 1].setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides all four slots first, so slots left over from a longer earlier list disappear. It then
     * loads and shows the image, label and delete button for each of the first s entries. s must
     * not exceed four or the list size.
     */
    private void initShowImg(int s, List<String> list, ImageView[] ivs, TextView[] tvs, ImageView[] del_ivs) {
        for (int i = 0; i < 4; i++) {
            ivs[i].setVisibility(View.INVISIBLE);
            tvs[i].setVisibility(View.INVISIBLE);
            del_ivs[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < s; i++) {
            String url = list.get(i);
            JcUtil.loadImage(url, ivs[i]);
            ivs[i].setVisibility(View.VISIBLE);
            tvs[i].setVisibility(View.VISIBLE);
            del_ivs[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Eight-slot form of initShowImg: hides all eight, then shows the first s entries with their
     * labels and delete buttons.
     */
    private void initShowImg8(int s, List<String> list, ImageView[] ivs, TextView[] tvs, ImageView[] del_ivs) {
        for (int i = 0; i < 8; i++) {
            ivs[i].setVisibility(View.INVISIBLE);
            tvs[i].setVisibility(View.INVISIBLE);
            del_ivs[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < s; i++) {
            String url = list.get(i);
            JcUtil.loadImage(url, ivs[i]);
            ivs[i].setVisibility(View.VISIBLE);
            tvs[i].setVisibility(View.VISIBLE);
            del_ivs[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores type and slot before the picker opens, because the result arrives later in
     * onActivityResult and is routed by these two fields.
     */
    private void loadImg(final int type, final int index, boolean isHeadPhoto) {
        picType = type;
        picIndex = index;
        showDialog(picType, picIndex);

    }

    /**
     * Album slots open the picker with type 1 and merchant-album slots with type 2, passing the
     * slot index so the crop lands in the tapped view.
     */
    private void initPhoto(boolean isPhoto, final int index) {
        if (isPhoto)
            photos[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImg(isPhoto ? 1 : 2, index, false);
                }
            });
        else
            pos[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImg(isPhoto ? 1 : 2, index, false);
                }
            });
    }

    /**
     * Delete buttons pass type 1 for the album and 2 for the merchant album, with the tapped slot
     * index.
     */
    private void initDelPhoto(boolean isPhoto, final int index) {
        if (isPhoto)
            del_photos[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delImg(isPhoto ? 1 : 2, index, false);
                }
            });
        else
            del_poss[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delImg(isPhoto ? 1 : 2, index, false);
                }
            });
    }

    /**
     * Sends an HTTP DELETE with the token parameters and the slot's image URL as file_url, taken
     * from newAlbumList or newOrgalbumList. Delete buttons are visible only on filled slots, which
     * keeps index below the list size. On success the account is queried again, and that reply
     * redraws the grids and hides the progress; an error code shows the message and hides the
     * progress.
     */
    private void delImg(final int type, final int index, boolean isHeadPhoto) {
        picType = type;
        picIndex = index;
        String url = null;
        if (type == 1)
            url = Urls.del_album.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
        else
            url = Urls.del_org_album.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
        HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
        RequestParams params = HttpHelper.getTokenParams(true);
        params.addQueryStringParameter("file_url", type == 1 ? newAlbumList.get(index) : newOrgalbumList.get(index));
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.getInstance().showProgress(SettingActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.statusCode == 200) {
                    Obj o = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
                    if (o == null || o.code != 0) {
                        Toast.makeText(SettingActivity.this, HttpHelper.getError(o), Toast.LENGTH_SHORT).show();
                        CustomProgress.getInstance().hideProgress();
                    } else {
                        Toast.makeText(SettingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        HttpHelper.accountActivityQueryData(SettingActivity.this, mHandler);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                CustomProgress.getInstance().hideProgress();
            }
        });
    }

    /**
     * Offers gallery or camera. A gallery pick returns under IMAGE_REQUEST_CODE and a camera shot
     * under CAMERA_REQUEST_CODE. Both preset path to the private temp file, which getImageToView
     * later replaces with the cropped path.
     */
    private void showDialog(final int picType, final int picIndex) {

        new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        path = file.getAbsolutePath();
                        break;
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (Tools.hasSdcard()) {
                            File dcimDir = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(dcimDir, IMAGE_FILE_NAME)));
                        }

                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        path = file.getAbsolutePath();
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private String[] items = {"选择本地图片", "拍照"};

    /**
     * Both arrays are indexed by picType under the token's mid. Type 0 posts field avatar to the
     * /avatar URL, 1 posts image to /album, and 2 posts image to /merchant_album. The grid sizes,
     * slot views and mHandler are passed along; the MODIFY_PHOTOS and MODIFY_POS replies handled
     * below both start a fresh account query.
     */
    private void modifyPhoto() {
        Logger.i("-----------", path);
        if (!TextUtils.isEmpty(path)) {
            String[] fieldNames = new String[]{"avatar", "image", "image"};
            String[] urls = new String[]{Urls.postModifAvatar + GlobalCacheUtils.getGlobalToken().mid + "/avatar",
                    Urls.postModifAvatar + GlobalCacheUtils.getGlobalToken().mid + "/album",
                    Urls.postModifAvatar + GlobalCacheUtils.getGlobalToken().mid + "/merchant_album",
            };
            HttpHelper.modifyPhoto(fieldNames, picType, path, picIndex, urls, this, albumSize, org_albumSize, photos, pos, mHandler);
        }

    }

    /**
     * Sends only when the chosen value differs from the cached gender, so choosing the current one
     * does nothing. The MODIFY_SEX reply writes value into the cache.
     */
    private void modifySex() {
        new SexDialog(this, GlobalCacheUtils.getGlobalUser().gender, new SexDialog.OnChooseSexListener() {
            @Override
            public void onChoose(String sex) {
                if (!sex.equals(GlobalCacheUtils.getGlobalUser().gender)) {
                    current = text.sex.name();
                    value = sex;
                    HttpHelper.modifySex(modifyUrl, sex, mHandler);
                }
            }
        }).show();
    }

    /**
     * type must be a numeric string or Integer.valueOf throws. newType is kept until MODIFY_TYPE,
     * where types[newType - 1] needs it between 1 and 4.
     */
    private void modifyType() {
        new TypeDialog(this, new TypeDialog.OnChooseTypeListener() {
            @Override
            public void onChoose(String type) {
                newType = Integer.valueOf(type);
                current = text.type.name();
                HttpHelper.modifyType(SettingActivity.this, "" + type, mHandler, modifyUrl);
            }
        }).show();
    }

    /**
     * Built with the activity on the main thread, so HttpHelper replies and the date callback run
     * here on the UI thread. Each case applies a reply to the cached user and the matching row.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.MODIFY:
                    // Which field changes depends on current, set by the request that produced
                    // this reply.
                    setUser();
                    break;
                case HttpHelper.MODIFY_SEX:
                    // genderInt is 0 for male and 1 for any other value.
                    GlobalCacheUtils.getGlobalUser().genderInt = value.equals("male") ? 0 : 1;
                    GlobalCacheUtils.getGlobalUser().gender = value;
                    textMap.get(text.sex.name()).setText(value.equals("male") ? "男" : "女");
                    Utils.showToast(JcjApp.getInstance(), "保存成功");
                    break;
                case HttpHelper.MODIFY_CITY:
                    // Looks up the city id for the name in value through Constant.city, then shows
                    // that name.
                    GlobalCacheUtils.getGlobalUser().city_id = Constant.city.get(value);
                    textMap.get(text.city.name()).setText(value);
                    Utils.showToast(SettingActivity.this, "保存成功");
                    break;
                case HttpHelper.MODIFY_TYPE:
                    GlobalCacheUtils.getGlobalUser().genre_id = newType + "";
                    // newType from modifyType picks the label; a genre of 2 shows types[1].
                    textMap.get(text.type.name()).setText(types[newType - 1]);
                    Utils.showToast(SettingActivity.this, "保存成功");
                    break;
                case HttpHelper.MODIFY_PHOTOS:
                    // Album and merchant-album uploads both end with a fresh account query, whose
                    // reply below redraws both grids.
                    HttpHelper.accountActivityQueryData(SettingActivity.this, mHandler);
                    break;
                case HttpHelper.MODIFY_POS:
                    HttpHelper.accountActivityQueryData(SettingActivity.this, mHandler);
                    break;
                case HttpHelper.ACCOUNT_ACTIVITY_QUERY_DATA:
                    // Rebuilds both URL lists and sizes from the cached user and redraws the
                    // grids, so the slot indexes used by delImg and modifyPhoto match what is
                    // shown.
                    newAlbumList = new ArrayList<>();
                    for (int i = 0; i < GlobalCacheUtils.getGlobalUser().album.size(); i++)
                        newAlbumList.add(GlobalCacheUtils.getGlobalUser().album.get(i).small_image_url);
                    albumSize = newAlbumList.size();
                    showImg8(newAlbumList, photos, photosTv, del_photos);
                    newOrgalbumList = new ArrayList<>();
                    for (int i = 0; i < GlobalCacheUtils.getGlobalUser().business.merchant_album.size(); i++)
                        newOrgalbumList.add(GlobalCacheUtils.getGlobalUser().business.merchant_album.get(i).small_image_url);
                   org_albumSize = newOrgalbumList.size();
                    showImg(newOrgalbumList, pos, posTv, del_poss);
                    JcjApp.isEdit = true;//更新数据
                    CustomProgress.getInstance().hideProgress();
                    break;
                // Message 1 comes from the DateDialog callback, not from HttpHelper. Setting the
                // age text here fires the init watcher, which sends the year.
                case 1:
                    textMap.get(text.age.name()).setText(JcUtil.ageFormat(selectYear));
                    if (dateDialog != null && dateDialog.isShowing())
                        dateDialog.dismiss();
                    break;
                case HttpHelper.REPLACE_INFO:
                    // Broadcasts the info-changed action with isUserCenter set, then closes this
                    // screen.
                    Intent intent = new Intent("com.mibezo.getinfodata");
                    intent.putExtra("isUserCenter", true);
                    //发送广播
                    sendBroadcast(intent);
                    finish();//结束本页面
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Writes value into Global.user for the field named by current and refreshes that row. Age
     * only updates the stored year, because message 1 has already set its text. A current matching
     * no branch changes nothing, and a null current throws.
     */
    private void setUser() {
        if (current.equals(text.name.name())) {
            Global.user.nickname = value;
            textMap.get(text.name.name()).setText(Global.user.nickname);
        } else if (current.equals(text.age.name())) {
            Global.user.year = value;
        } else if (current.equals(text.business.name())) {
            Global.user.business.merchant_introduce = value;
            textMap.get(text.business.name()).setText(Global.user.business.merchant_introduce);
        } else if (current.equals(text.place.name())) {
            Global.user.business.merchant_name = value;
            textMap.get(text.place.name()).setText(Global.user.business.merchant_name);
        } else if (current.equals(text.address.name())) {
            Global.user.business.merchant_address = value;
            textMap.get(text.address.name()).setText(Global.user.business.merchant_address);
        } else if (current.equals(text.tel.name())) {
            Global.user.business.merchant_phone = value;
            textMap.get(text.tel.name()).setText(Global.user.business.merchant_phone);
        } else if (current.equals(text.servicenum.name())) {
            Global.user.business.staff_code = value;
            textMap.get(text.servicenum.name()).setText(Global.user.business.staff_code);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Request code for CropActivity results, kept apart from the 0 to 8 codes.
     */
    protected static final int CROP_PIC = 9999;

    /**
     * Request codes for ModifyActivity rows; each equals the type extra sent for that row in
     * onClick.
     */
    final int NAME_CODE = 3;
    final int BUSINESS_CODE = 4;
    final int SITE_CODE = 5;
    final int ADDRESS_CODE = 6;
    final int TEL_CODE = 7;
    final int SERVICE_CODE = 8;
    /**
     * Camera output name in the public DCIM folder; showDialog points the camera at it and the
     * CAMERA_REQUEST_CODE branch reads the same file back.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
}
