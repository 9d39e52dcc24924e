/*
 * Runs a profile-completion screen. Each row (nickname, gender, birth year, city, skill type,
 * staff code) opens a dialog or ModifyActivity, and the chosen value is posted through
 * HttpHelper.modify; the MODIFY reply on mHandler then writes the text into that row. The head
 * picture and eight album slots share one flow: pick from the gallery or shoot with the camera,
 * crop in CropActivity, then upload the cropped file either as the avatar or to the slot in
 * now_index, as isHeadImage decides. Album slots are drawn from the cached global user's album
 * list, and a delete sends a DELETE request and then calls HttpHelper.saveInfo. The fields item
 * and value are shared between a modify request and its reply, so the row filled is always the one
 * from the latest modify call. Next requires a city picked on this screen and passes its id and
 * name to SelectAreaAndMerchantActivity.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.dialog.CityFromNetDialog;
import com.mibezo.app4w.dialog.DateDialog;
import com.mibezo.app4w.dialog.SettingHeadPicDialog;
import com.mibezo.app4w.dialog.SexDialog2;
import com.mibezo.app4w.dialog.TypeDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.mibezo.app4w.widget.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompleteInfoActivityOld extends Activity implements View.OnClickListener {
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance created before an older one is destroyed keeps the reference.
     */
    public static CompleteInfoActivityOld instance;
    private TextView nickname, gender, age, city, genre, job_number;
    private ImageView pic;
    private SettingHeadPicDialog dialog;
    /**
     * The three slot arrays run in parallel over indices 0 to 7, and each view's tag holds the
     * same index so the click listeners can find their slot.
     */
    private ImageView[] albums = new ImageView[8];
    private ImageView[] del_photos = new ImageView[8];
    private TextView[] photosTv = new TextView[8];
    /**
     * Request codes for startActivityForResult; NICK_NAME and CODE are also used as row tags in
     * item, while GENDER, YEAR, CITY and GENRE serve only as row tags, and all ten values differ
     * so each switch can tell them apart.
     */
    private final int IMAGE_REQUEST_CODE = 1;
    private final int CROP_PIC = 2;
    private final int NICK_NAME = 3;
    private final int CAMERA_REQUEST_CODE = 4;
    private final int CROP_PIC_CAM = 5;
    private DateDialog dateDialog;
    private final int GENDER = 6, YEAR = 7, CITY = 8, GENRE = 9, CODE = 10;
    private String selectYear, selectMonth;
    /**
     * Holds the cropped file path returned by CropActivity; it is both the upload source and,
     * after MODIFY_HEAD, the file decoded into the head view.
     */
    private String path_head = "";
    /**
     * True after a head-picture click and false after any album click; it routes the crop result
     * to modifyPhoto or modifyAlbum.
     */
    private boolean isHeadImage = false;
    private int now_index = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * value is the text shown in a row after a successful modify; for the city it is set to the
     * display name by the dialog callback, because modify sends the id and does not overwrite
     * value for CITY.
     */
    private String modifyUrl, value;
    /**
     * Small image URLs in the order of the cached album, so a delete button's slot index is also
     * its index here.
     */
    private List<String> newAlbumList;
    /**
     * Row the last modify call was for, read by the handler when the MODIFY reply arrives.
     */
    private int item;
    private Handler mHandler = new MyHandler();
    private String select_city_name, select_city_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info_layout_old);
        instance = this;
        // No memory or disk caching is enabled, so each display loads from the URL again;
        // default_img is shown while loading, for empty URIs and on failure.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img)
                .showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img)
                .cacheInMemory(false).cacheOnDisk(false).build();
        HttpHelper.getCityList(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    private void init() {
        // Every modify call posts to this URL, built once from the token's mid in place of
        // {waiter_id}.
        modifyUrl = Urls.new_postModifInfo.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
        nickname = (TextView) findViewById(R.id.nick_name);
        findViewById(R.id.nick_name_lay).setOnClickListener(this);
        gender = (TextView) findViewById(R.id.gender);
        findViewById(R.id.gender_lay).setOnClickListener(this);
        age = (TextView) findViewById(R.id.age);
        findViewById(R.id.age_lay).setOnClickListener(this);
        city = (TextView) findViewById(R.id.city);
        findViewById(R.id.city_lay).setOnClickListener(this);
        genre = (TextView) findViewById(R.id.genre);
        findViewById(R.id.genre_lay).setOnClickListener(this);
        job_number = (TextView) findViewById(R.id.job_number);
        findViewById(R.id.job_number_lay).setOnClickListener(this);
        pic = (ImageView) findViewById(R.id.pic);
        pic.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        String packageName = JcjApp.getInstance().getPackageName();

        // Views are found by generated id names photo0..photo7, pic_tv0..pic_tv7 and
        // pic_del0..pic_del7, so the layout must define all eight of each name for this loop to
        // work.
        for (int i = 0; i < 8; i++) {
            int id;
            id = getResources().getIdentifier("photo" + i, "id", packageName);
            albums[i] = (ImageView) findViewById(id);
            // The tag carries the slot index that AlbumImageOnClick reads into now_index.
            albums[i].setTag(i);
            albums[i].setOnClickListener(new AlbumImageOnClick());
            if (i == 0) {
                albums[i].setVisibility(View.VISIBLE);
            } else {
                albums[i].setVisibility(View.GONE);
            }

            id = getResources().getIdentifier("pic_tv" + i, "id", packageName);

            photosTv[i] = (TextView) findViewById(id);
            photosTv[i].setVisibility(View.GONE);

            id = getResources().getIdentifier("pic_del" + i, "id", packageName);
            del_photos[i] = (ImageView) findViewById(id);
            del_photos[i].setVisibility(View.GONE);
            // DeleteClickListener reads this tag to pick the URL in newAlbumList.
            del_photos[i].setTag(i);
            del_photos[i].setOnClickListener(new DeleteClickListener());//图片删除
        }
        // Overrides the visibility set in the loop with the state of the cached album.
        showAlbumPhoto();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pic:
                // Set before the dialog opens so the later crop result goes to the avatar.
                isHeadImage = true;
                dialog = new SettingHeadPicDialog(this, new SettingHeadPicDialog.OnChooseListener() {
                    @Override
                    public void onChoose(String choice) {
                        // The choice "native" opens the gallery; any other choice opens the
                        // camera.
                        if ("native".equals(choice)) {// 本地相册
                            // 激活系统图库，选择一张图片
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(intent,
                                    IMAGE_REQUEST_CODE);
                        } else {// 相机

                            // 激活相机
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // 判断存储卡是否可以用，可用进行存储
                            if (Tools.hasSdcard()) {
                                // The camera writes to faceImage.jpg in DCIM, and onActivityResult
                                // rebuilds the same path to read it back. Without a storage card
                                // no output file is set, and the camera result only shows a toast.
                                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                Uri imageUri = Uri.fromFile(new File(path, IMAGE_FILE_NAME));// 获取拍到的图片
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            }
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        }
                        // Dismissed after the picker or camera is launched, in either branch.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.next://下一步
                Intent intent = new Intent(CompleteInfoActivityOld.this, SelectAreaAndMerchantActivity.class);
                // select_city_id is set only by the city dialog callback, so Next stays blocked
                // with a toast until a city is picked on this screen.
                if (select_city_id == null) {
                    Utils.showToast(JcjApp.getInstance(), "请选择城市");
                } else {
                    intent.putExtra("city_id", select_city_id);
                    intent.putExtra("city_name", select_city_name);
                    startActivity(intent);
                }
                break;
            case R.id.nick_name_lay://昵称
                Intent name_intent = new Intent(this, ModifyActivity.class);
                // ModifyActivity is opened with type 3 for the nickname and type 8 for the staff
                // code, and both return their text in the "msg" extra.
                name_intent.putExtra("type", 3);
                startActivityForResult(name_intent, NICK_NAME);
                break;
            case R.id.gender_lay://性别
                new SexDialog2(this, "", new SexDialog2.OnChooseSexListener() {

                    @Override
                    public void onChoose(String sex) {
                        if ("male".equals(sex)) {
                            // The sex string is sent as-is under the key gender; the handler turns
                            // it into display text.
                            modify(sex, GENDER, "gender");
                        } else {
                            modify(sex, GENDER, "gender");
                        }
                    }
                }).show();
                break;
            case R.id.age_lay://年龄
                // Built once and reused on later clicks, so the dialog keeps its state between
                // opens.
                if (dateDialog == null) {
                    dateDialog = new DateDialog(this, new DateDialog.OnSelectListener() {

                        @Override
                        public void selectDate(String year, String date) {
                            // Only the year is sent, under the key year; the age row is later
                            // filled from selectYear.
                            selectMonth = date;
                            selectYear = year;
                            modify(selectYear, YEAR, "year");
                            dateDialog.dismiss();
                        }
                    }, R.style.DialogTheme);
                }
                dateDialog.show();
                break;
            case R.id.city_lay://城市
                new CityFromNetDialog(this, new CityFromNetDialog.OnChooseListener() {
                    @Override
                    public void onChoose(String id, String content) {
                        // The id is sent as city_id, while the name goes to value and
                        // select_city_name, so the row shows the name and Next passes both.
                        select_city_id = id;
                        value = content;
                        select_city_name = content;
                        modify(id, CITY, "city_id");
                    }
                }).show();

                break;
            case R.id.genre_lay://技能类型
                new TypeDialog(this, new TypeDialog.OnChooseTypeListener() {
                    @Override
                    public void onChoose(String content) {
                        // The type is sent as genre_id; the handler maps "1", "2" and "3" to names
                        // and any other value to the fourth name.
                        modify("" + content, GENRE, "genre_id");
                    }
                }).show();
                break;
            case R.id.job_number_lay:
                Intent employee_code_intent = new Intent(this, ModifyActivity.class);
                employee_code_intent.putExtra("type", 8);
                startActivityForResult(employee_code_intent, CODE);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds all slots from the cached user. For example, with 3 album entries slots 0–2 show
     * images with captions and delete buttons, slot 3 shows default_img as the add tile, and slots
     * 4–7 stay hidden. It needs at most eight entries, one per slot.
     */
    private void showAlbumPhoto() {
        for (int i = 0; i < 8; i++) {
            // Resets every slot first so slots freed by a delete are hidden again.
            if (i == 0) {
                albums[i].setVisibility(View.VISIBLE);
            } else {
                albums[i].setVisibility(View.GONE);
            }
            photosTv[i].setVisibility(View.GONE);
            del_photos[i].setVisibility(View.GONE);
        }

        newAlbumList = new ArrayList<String>();

        for (int i = 0; i < GlobalCacheUtils.getGlobalUser().album.size(); i++) {

            newAlbumList.add(GlobalCacheUtils.getGlobalUser().album
                    .get(i).small_image_url);
        }

        if (newAlbumList.size() > 0) {
            for (int i = 0; i < newAlbumList.size(); i++) {
                imageLoader.displayImage(newAlbumList.get(i), albums[i], options);
                albums[i].setVisibility(View.VISIBLE);
                photosTv[i].setVisibility(View.VISIBLE);
                del_photos[i].setVisibility(View.VISIBLE);
            }
            // A size of 7 or less means slot index size is free to serve as the add tile; with 8
            // photos no add tile is shown.
            if (newAlbumList.size() <= 7) {
                albums[newAlbumList.size()].setImageResource(R.drawable.default_img);
                albums[newAlbumList.size()].setVisibility(View.VISIBLE);
            }
        } else {
            // With an empty album only slot 0 is shown, as the add tile.
            albums[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE://本地修改头像
                    // A gallery reply without a content URI cannot be cropped, so a toast is shown
                    // instead.
                    if (data.getData() != null) {
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.setDataAndType(data.getData(), "image/*");
                        // Both the gallery and camera paths pass ratio 1f to CropActivity.
                        intent.putExtra("ratio", 1f);
                        startActivityForResult(intent, CROP_PIC);
                    } else {
                        Utils.showToast(this, "暂时不支持此功能");
                    }
                    break;
                case CROP_PIC://裁剪本地修改之后
                    // The cropped path comes back in the "data" extra, and isHeadImage picks the
                    // avatar or the slot in now_index.
                    if (data != null && data.getExtras() != null) {
                        path_head = data.getExtras().getString("data");
                        if (isHeadImage) {
                            modifyPhoto();
                        } else {
                            modifyAlbum(now_index);
                        }
                    }
                    break;
                case NICK_NAME://昵称修改
                    // The edited nickname comes back in "msg" and is sent under the key nickname.
                    modify(data.getStringExtra("msg"), NICK_NAME, "nickname");
                    break;
                case CAMERA_REQUEST_CODE://照相修改
                    if (Tools.hasSdcard()) {
                        // Rebuilds the DCIM path used when the camera was launched, so the photo
                        // taken there is the file sent to CropActivity.
                        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        Uri uri = Uri.fromFile(tempFile);
                        if (uri != null) {
                            Intent intent = new Intent(this, CropActivity.class);
                            intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
                            intent.putExtra("ratio", 1f);
                            startActivityForResult(intent, CROP_PIC_CAM);
                        } else {
                            Utils.showToast(this, "暂时不支持此功能");
                        }
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case CROP_PIC_CAM://裁剪拍照之后
                    if (data != null && data.getExtras() != null) {
                        path_head = data.getExtras().getString("data");
                        if (isHeadImage) {
                            modifyPhoto();
                        } else {
                            modifyAlbum(now_index);
                        }
                    }
                    break;
                case CODE:
                    // The edited staff code comes back in "msg" and is sent under the key
                    // staff_code.
                    modify(data.getStringExtra("msg"), CODE, "staff_code");
                    break;
                default:
                    break;
            }
        }
    }

    private void modifyPhoto() {

        // The avatar URL is postModifAvatar, then the token's mid, then "/avatar"; the MODIFY_HEAD
        // message on mHandler later shows the same file in pic.
        HttpHelper.modifyHeadPhoto(this, Urls.postModifAvatar + GlobalCacheUtils.getGlobalToken().mid + "/avatar", path_head, mHandler);
    }

    private void getImageToPicView() {
        // If the file cannot be decoded, decodeFile returns null and the head view is cleared.
        if (path_head != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path_head);
            pic.setImageBitmap(bitmap);// 将图片显示到ImageView中
        }
    }

    private void modifyAlbum(int index) {
        // The slot index is sent with the file so the upload goes to the slot the user clicked.
        HttpHelper.modifyAlbumPhotoFirst(this, Urls.post_AlbumImage.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid),
                path_head, index, mHandler);
    }

    private void showNextAlbumView() {
        if (now_index < 8) {
            albums[now_index + 1].setVisibility(View.VISIBLE);
            photosTv[now_index].setVisibility(View.VISIBLE);
            del_photos[now_index].setVisibility(View.VISIBLE);
        }
    }


    private void modify(String content, int now_item, String key) {
        // item is recorded before the request so the reply can find its row; for CITY, value
        // already holds the name.
        item = now_item;
        if (now_item != CITY) {
            value = content;
        }
        HttpHelper.modify(this, content, key, modifyUrl, mHandler);
    }

    /**
     * mHandler is created with the activity on the main thread, so its messages run there and can
     * update views.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpHelper.MODIFY_HEAD:
                    getImageToPicView();
                    break;
                // Both item and value come from the latest modify call, so if two requests
                // overlap, both replies fill the later row.
                case HttpHelper.MODIFY:
                    switch (item) {
                        case NICK_NAME:
                            nickname.setText(value);
                            break;
                        case GENDER:
                            // Only "female" shows the female text; any other value, "male"
                            // included, shows the male text.
                            if ("female".equals(value)) {
                                gender.setText("女");
                            } else {
                                gender.setText("男");
                            }
                            break;
                        case YEAR:
                            // The age text is worked out from the selected year by
                            // JcUtil.ageFormat.
                            age.setText(JcUtil.ageFormat(selectYear));
                            break;
                        case CITY:
                            city.setText(value);
                            break;
                        case GENRE:
                            if ("1".equals(value)) {
                                genre.setText("足疗技师");
                            } else if ("2".equals(value)) {
                                genre.setText("按摩技师");
                            } else if ("3".equals(value)) {
                                genre.setText("SPA技师");
                            } else {
                                genre.setText("中医推拿");
                            }
                            break;
                        case CODE:
                            job_number.setText(value);
                            break;
                        default:
                            break;
                    }
                    break;
                // This is the message that redraws the album slots from the cached user, reached
                // after a delete.
                case HttpHelper.ACCOUNT_ACTIVITY_QUERY_DATA:
                    showAlbumPhoto();
                    break;
                default:
                    break;
            }
        }
    }

    private class AlbumImageOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The slot index goes into now_index and isHeadImage is cleared, so the crop result
            // for this pick goes to that slot.
            isHeadImage = false;
            now_index = (Integer) (v.getTag());
            dialog = new SettingHeadPicDialog(CompleteInfoActivityOld.this, new SettingHeadPicDialog.OnChooseListener() {
                @Override
                public void onChoose(String choice) {
                    if ("native".equals(choice)) {// 本地相册
                        // 激活系统图库，选择一张图片
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    } else {// 相机
                        // 激活相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (Tools.hasSdcard()) {
                            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            Uri imageUri = Uri.fromFile(new File(path, IMAGE_FILE_NAME));// 获取拍到的图片
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 删除照片
     */
    private class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The slot index picks the URL in newAlbumList, which is sent as the file_url query
            // parameter.
            final int index = (Integer) v.getTag();
            // This URL takes its mid from the global user, while the other URLs take it from the
            // token.
            String url = Urls.del_album.replace("{waiter_id}", GlobalCacheUtils.getGlobalUser().mid);
            HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
            RequestParams params = HttpHelper.getTokenParams(true);
            params.addQueryStringParameter("file_url", newAlbumList.get(index));
            httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<Object>() {
                @Override
                public void onStart() {
                    super.onStart();
                    CustomProgress.getInstance().showProgress(CompleteInfoActivityOld.this);
                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // Only a 200 reply is parsed; code 0 in the body means deleted, and then
                    // HttpHelper.saveInfo is called with mHandler.
                    if (responseInfo.statusCode == 200) {
                        CustomProgress.getInstance().hideProgress();
                        Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
                        if (obj != null && obj.code == 0) {
                            Toast.makeText(CompleteInfoActivityOld.this, "删除成功",
                                    Toast.LENGTH_SHORT).show();
                            HttpHelper.saveInfo(mHandler);
                        } else {
                            // Any other code shows the error text that HttpHelper.getError builds
                            // from the parsed body.
                            Toast.makeText(CompleteInfoActivityOld.this, HttpHelper.getError(obj), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // On a network failure the progress is hidden and a delete-failed toast is
                    // shown.
                    CustomProgress.getInstance().hideProgress();
                    Toast.makeText(CompleteInfoActivityOld.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
