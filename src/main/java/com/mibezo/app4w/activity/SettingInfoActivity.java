/*
 * Runs the profile-completion screen, where the user sets an avatar, nickname, gender, age, city,
 * genre, staff code and introduction, each filled in at start from the cached global user. Gender,
 * age, city, genre and introduction are sent one at a time through HttpHelper to modifyUrl as soon
 * as they are picked. The field item records which change is in flight, so that the
 * HttpHelper.MODIFY message reaching mHandler updates the matching view. For the avatar, a gallery
 * pick or camera shot goes through CropActivity, the cropped file is uploaded, and MODIFY_HEAD
 * shows it. The next button checks every field, saves a changed nickname and then a changed staff
 * code in turn, and only then opens SelectAreaAndMerchantActivity.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.dialog.CityFromNetDialog;
import com.mibezo.app4w.dialog.DateDialog;
import com.mibezo.app4w.dialog.SettingHeadPicDialog;
import com.mibezo.app4w.dialog.TypeDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.util.Global;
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

/**
 * Also serves as the click listener for every tappable row, dispatching on the view id in onClick.
 */
public class SettingInfoActivity extends Activity implements View.OnClickListener {
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * IMAGE_REQUEST_CODE, CROP_PIC, CAMERA_REQUEST_CODE, CROP_PIC_CAM, CODE and INTRODUCE are
	 * request codes for startActivityForResult; NICK_NAME, GENDER, YEAR, CITY, GENRE, CODE and
	 * INTRODUCE are values stored in item so the handler can tell which field a reply belongs to,
	 * so CODE and INTRODUCE serve in both roles.
	 */
	private final int IMAGE_REQUEST_CODE = 1;
	private final int CROP_PIC = 2;
	private final int NICK_NAME = 3;
	private final int CAMERA_REQUEST_CODE = 4;
	private final int CROP_PIC_CAM =5;
	private final int GENDER=6;
	private final int YEAR = 7;
	private final int CITY = 8;
	private final int GENRE = 9;
	private final int CODE =10;
	public static final int INTRODUCE = 11;
	/**
	 * File path returned by CropActivity under the "data" extra; it is both uploaded by
	 * modifyPhoto and decoded into the avatar view by getImageToPicView.
	 */
	private String path_head = "";
	private TextView text_male, text_female, age, city, genre;
	private EditText nickname,job_number;
	private TextView introduce;
	private ImageView pic;
	/**
	 * Mirrors the highlighted gender so that tapping the already selected one sends no request.
	 */
	private String sex_name = "male";
	/**
	 * Holds the id of the field whose request was sent last; each new request overwrites it, so
	 * the handler applies a reply to whichever field was set most recently.
	 */
	private int item;
	/**
	 * Display text that the handler copies into the view for GENRE, CITY and INTRODUCE once MODIFY
	 * arrives.
	 */
	private String value;
	private String selectYear;
	private SettingHeadPicDialog dialog;
	/**
	 * True when the picker was opened from the avatar, false when opened from AlbumImageOnClick;
	 * crop results are uploaded as the avatar only while it is true.
	 */
	private boolean isHeadImage = false;
	/**
	 * Gates the next button; set from whether the cached avatar URL is non-empty, and set to true
	 * after a MODIFY_HEAD reply.
	 */
	private boolean isHeadImageOK = false;
	private DateDialog dateDialog;
	/**
	 * Starts as the cached user's city id; the next button rejects null or "0" as no city chosen.
	 */
	private String select_city_id;
	private String modifyUrl;
	private DisplayImageOptions options;
	/**
	 * Set in onCreate so other code can reach the live screen through the class.
	 */
	public static SettingInfoActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info_layout);
		instance = this;
		// The default image is shown while loading, for an empty URL and on failure, and the
		// avatar is cached neither in memory nor on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img) // resource or drawable
				.showImageForEmptyUri(R.drawable.default_img) // resource or drawable
				.showImageOnFail(R.drawable.default_img) // resource or drawable
				.cacheInMemory(false).cacheOnDisk(false).build();
		HttpHelper.getCityList(this);
		init();
	}

	private void init() {
		// Preference file that maps a city id to its name, read below to show the cached city.
		SharedPreferences sp = getSharedPreferences("cityInfo", Context.MODE_PRIVATE);
		select_city_id = GlobalCacheUtils.getGlobalUser().city_id;
		// Every field update posts to this one URL, built by putting the token's mid in place of
		// {waiter_id}.
		modifyUrl = Urls.new_postModifInfo.replace("{waiter_id}", Global.token.mid);
		nickname = (EditText) findViewById(R.id.nick_name);
		// Original nickname, kept to decide on next whether the edited one must be sent.
		name = GlobalCacheUtils.getGlobalUser().nickname;
		nickname.setText(name);
		// Caps the nickname at 6 characters.
		nickname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		introduce =(TextView)findViewById(R.id.introduce_text);
		introduce.setText(LocalCache.getGlobalUser().introduce);
		findViewById(R.id.introduce_layout).setOnClickListener(this);
		text_male = (TextView) findViewById(R.id.sex_male);
		text_male.setOnClickListener(this);
		text_female = (TextView) findViewById(R.id.sex_female);
		text_female.setOnClickListener(this);
		// Any gender other than exactly "male", null included, is shown as female.
		if ("male".equals(LocalCache.getGlobalUser().gender)) {
			sex_name = "male";
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_male, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
		} else {
			sex_name = "female";
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_femal, 0);
		}
		age = (TextView) findViewById(R.id.age);
		// A year of "0" means unset and is shown empty, so the next button will ask for an age.
		if("0".equals(GlobalCacheUtils.getGlobalUser().year)){
			age.setText("");
		}else{
			age.setText(JcUtil.ageFormat(GlobalCacheUtils.getGlobalUser().year));
		}
		findViewById(R.id.age_lay).setOnClickListener(this);
		city = (TextView) findViewById(R.id.city);
		if(LocalCache.getGlobalUser()!=null&&LocalCache.getGlobalUser().city_id!=null){
			city.setText(sp.getString(LocalCache.getGlobalUser().city_id, ""));
		}
		findViewById(R.id.city_lay).setOnClickListener(this);
		genre = (TextView)findViewById(R.id.genre);
		// A numeric genre_id such as "3" is shown as JcUtil.getGenreStr(3); a value that fails to
		// parse leaves the field empty.
		if(!"".equals(GlobalCacheUtils.getGlobalUser().genre_id)){
			try{
				genre.setText(JcUtil.getGenreStr(Integer.valueOf(GlobalCacheUtils.getGlobalUser().genre_id)));
			}catch(Exception e){
				genre.setText("");
			}
		}else{
			genre.setText("");
		}
		findViewById(R.id.genre_lay).setOnClickListener(this);
		job_number = (EditText) findViewById(R.id.job_number);
		job_number.setText(GlobalCacheUtils.getGlobalUser().business.staff_code);
		// Original staff code, compared with the edit box on next to decide whether it must be
		// sent.
		number = GlobalCacheUtils.getGlobalUser().business.staff_code;
		pic = (ImageView) findViewById(R.id.pic);
		if("".equals(GlobalCacheUtils.getGlobalUser().avatar.small_image_url)){
			isHeadImageOK = false;
		}else{
			isHeadImageOK = true;
		}
		imageLoader.displayImage(GlobalCacheUtils.getGlobalUser().avatar.small_image_url, pic, options);
		pic.setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			isHeadImage = true;

			dialog = new SettingHeadPicDialog(SettingInfoActivity.this, new SettingHeadPicDialog.OnChooseListener() {

				@Override
				public void onChoose(String choice) {
					// "native" opens the gallery; any other choice opens the camera, which writes
					// faceImage.jpg into the public DCIM folder when storage is present so
					// onActivityResult can find the same file.
					if ("native".equals(choice)) {
						// 调用手机里面的图库
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					} else {
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可用，存储照片文件
						if (Tools.hasSdcard()) {
							File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.next:
			// Checks run in screen order and only the first failing one shows its toast, so
			// nothing is sent until all pass.
			if (!isHeadImageOK) {
				JcUtil.showToast(JcjApp.getInstance(), "请选择头像");
			} else if ("".equals(nickname.getText().toString().trim())) {
				JcUtil.showToast(JcjApp.getInstance(), "请输入昵称");
			} else if ("".equals(age.getText().toString().trim())) {
				JcUtil.showToast(JcjApp.getInstance(), "请选择年龄");
			} else if(select_city_id == null || "0".equals(select_city_id)){
				Utils.showToast(JcjApp.getInstance(), "请选择城市");
			} else if("".equals(genre.getText().toString().trim())){
				JcUtil.showToast(JcjApp.getInstance(), "请选择行业");
			} else if("".equals(job_number.getText().toString().trim())){
				JcUtil.showToast(JcjApp.getInstance(),"请输入店内工号");
			} else if("".equals(introduce.getText().toString().trim())){
				JcUtil.showToast(JcjApp.getInstance(), "请输入个人介绍");
			}
			else {
				// A changed nickname is saved first; the handler's NICK_NAME branch then saves a
				// changed staff code or opens the next screen, and the break stops this method
				// from opening it too early.
				if(!name.equals(nickname.getText().toString().trim())){
					CustomProgress.getInstance().showProgress(this);
					item = NICK_NAME;
					HttpHelper.modifyNoPrompt(this, nickname.getText().toString().trim(), "nickname", modifyUrl, mHandler);
					break;
				}
				// Compared as typed, while the value sent is trimmed.
				if(!number.equals(job_number.getText().toString())){
					CustomProgress.getInstance().showProgress(this);
					item = CODE;
					HttpHelper.modifyNoPrompt(this, job_number.getText().toString().trim(), "staff_code", modifyUrl, mHandler);
					break;
				}
				// Reached only when neither nickname nor staff code changed, so no request is
				// waited on.
				Intent intent = new Intent(this, SelectAreaAndMerchantActivity.class);
				intent.putExtra("city_id", select_city_id);
				intent.putExtra("city_name", city.getText().toString().trim());
				startActivity(intent);
			}
			break;
		case R.id.sex_female:
			// The checkmark drawables switch at once, without waiting for the server's reply.
			if (!"female".equals(sex_name)) {
				sex_name = "female";
				modify(sex_name, GENDER,"gender");
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_femal, 0);
			}
			break;
		case R.id.sex_male:
			if (!"male".equals(sex_name)) {
				sex_name = "male";
				modify(sex_name, GENDER,"gender");
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_male, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_null, 0);
			}
			break;
		case R.id.age_lay:
			// Built once and reused on later taps.
			if(dateDialog==null){
				dateDialog = new DateDialog(this, new DateDialog.OnSelectListener() {
					
					@Override
					public void selectDate(String year, String date) {
						selectYear = year;
						modify(selectYear,YEAR,"year");
						dateDialog.dismiss();
					}
				}, R.style.DialogTheme);
			}
			dateDialog.show();
			break;
		case R.id.city_lay:
			CityFromNetDialog dialog2 = new CityFromNetDialog(this, new CityFromNetDialog.OnChooseListener() {
				@Override
				public void onChoose(String id, String name) {
					// The id and name are stored before modify so the handler can show the name;
					// modify leaves value alone for CITY.
					select_city_id = id;
					value = name;
					modify(id ,CITY,"city_id");
				}
			});
			dialog2.show();
			break;
		case R.id.genre_lay:
			TypeDialog typeDialog = new TypeDialog(this, new TypeDialog.OnChooseTypeListener() {

				@Override
				public void onChoose(String id) {
					// Here value becomes the genre id, which the handler turns into display text.
					modify(id ,GENRE,"genre_id");
				}
			});
			typeDialog.show();
			break;
		case R.id.introduce_layout:
			Intent introduce_intent = new Intent(this, ModifyActivity.class);
			introduce_intent.putExtra("type", INTRODUCE);
			introduce_intent.putExtra("content", introduce.getText().toString().trim());
			// ModifyActivity is expected to return the edited text as "msg", which is then sent as
			// introduce.
			startActivityForResult(introduce_intent,INTRODUCE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picked image's URI goes to CropActivity with ratio 1.0 for a square crop; a
				// result without a URI only shows a toast.
				if (data.getData() != null) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.setDataAndType(data.getData(), "image/*");
					intent.putExtra("ratio", 1.0f);
					startActivityForResult(intent, CROP_PIC);
				} else {
					Utils.showToast(this, "暂时不支持此功能");
				}
				break;

			case CROP_PIC:
				// The cropped file is always stored, but uploaded as the avatar only when
				// isHeadImage is set.
				if (data != null && data.getExtras() != null) {
					path_head = data.getExtras().getString("data");
					if (isHeadImage) {
						modifyPhoto();
					}
				}
				break;
			case CAMERA_REQUEST_CODE:// 调用相机拍照
				// Rebuilds the same DCIM file the capture intent wrote to and sends it to
				// CropActivity.
				if (Tools.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					if (Uri.fromFile(tempFile) != null) {
						Intent intent = new Intent(this, CropActivity.class);
						intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
						intent.putExtra("ratio", 1.0f);
						startActivityForResult(intent, CROP_PIC_CAM);
					} else {
						Utils.showToast(this, "暂时不支持此功能");
					}
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case CROP_PIC_CAM: // 裁剪图片可用
				if (data != null && data.getExtras() != null) {
					path_head = data.getExtras().getString("data");
					if (isHeadImage) {
						modifyPhoto();
					}
				}
				break;
			case CODE:
				// Sends the returned "msg" as staff_code, and the handler's CODE branch then opens
				// the next screen.
				modify(data.getStringExtra("msg"), CODE,"staff_code");
				break;
			case INTRODUCE:
				modify(data.getStringExtra("msg"),INTRODUCE,"introduce");
			}
		}
	}

	private void modifyPhoto() {
		// Avatar upload URL is postModifAvatar followed by the mid and "/avatar"; success arrives
		// as MODIFY_HEAD.
		HttpHelper.modifyHeadPhoto(this, Urls.postModifAvatar + Global.token.mid + "/avatar", path_head, mHandler);
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private void getImageToPicView() {
		// Shows the local cropped file rather than reloading from the server.
		if (path_head != null) {
			pic.setImageBitmap(BitmapFactory.decodeFile(path_head));
		}
	}

	private void modifyAlbum(int index) {
		// Uploads path_head into the album slot index, using post_AlbumImage with the mid in place
		// of {waiter_id}.
		HttpHelper.modifyAlbumPhotoFirst(this, Urls.post_AlbumImage.replace("{waiter_id}", Global.token.mid), path_head, index, mHandler);
	}

	// For the city the displayed name is already set by the dialog, so value is not overwritten with the id
	private void modify(String str, int nowItem, String param) {
		// item must be set before the request goes out, since the handler reads it when the reply
		// arrives.
		item = nowItem;
		if (nowItem != CITY) {
			value = str;
		}
		HttpHelper.modify(this, str, param, modifyUrl, mHandler);
	}

	private String name ="";
	private String number ="";
	private class AlbumImageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same picker as the avatar, but with isHeadImage false so the crop result is not
			// uploaded as the avatar.
			isHeadImage = false;
			dialog = new SettingHeadPicDialog(SettingInfoActivity.this, new SettingHeadPicDialog.OnChooseListener() {

				@Override
				public void onChoose(String choice) {
					if ("native".equals(choice)) {
						// 调用手机里面的图库
						Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
						intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					} else {
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可用，存储照片文件
						if (Tools.hasSdcard()) {
							File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the album index as an Integer.
			int index = (Integer) v.getTag();
			String url = Urls.del_album.replace("{waiter_id}", GlobalCacheUtils.getGlobalUser().mid);
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			// Sends a DELETE with token parameters; the progress shows in onStart and is hidden on
			// failure or on a 200 reply.
			httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					CustomProgress.getInstance().showProgress(SettingInfoActivity.this);
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					if (responseInfo.statusCode == 200) {
						CustomProgress.getInstance().hideProgress();
						Obj obj = HttpHelper.changeGsonToBean(responseInfo.result.toString(), Obj.class);
						// A parsed code of 0 counts as success and triggers HttpHelper.saveInfo
						// with mHandler; otherwise the server error text is shown.
						if (obj != null && obj.code == 0) {
							Toast.makeText(SettingInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							HttpHelper.saveInfo(mHandler);
						} else {
							Toast.makeText(SettingInfoActivity.this, HttpHelper.getError(obj), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					CustomProgress.getInstance().hideProgress();
				}
			});
		}

	}

	/**
	 * Created during field setup, so it is tied to the looper of the thread that builds the
	 * activity.
	 */
	private Handler mHandler = new MyHandler();

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.MODIFY:
				// item says which field the MODIFY reply is for; GENDER has no case, as its
				// drawables were already switched on click.
				switch (item) {
				case YEAR:
					age.setText(JcUtil.ageFormat(selectYear));
					break;
				case NICK_NAME:
					// Second step of the next chain: after the nickname is saved, a changed staff
					// code is sent with item set to CODE, and this case ends without opening the
					// screen.
					if(!number.equals(job_number.getText().toString())){
						item = CODE;
						HttpHelper.modifyNoPrompt(SettingInfoActivity.this, job_number.getText().toString().trim(), "staff_code", modifyUrl, mHandler);
						break;
					}
					CustomProgress.getInstance().hideProgress();  //不继续修改工号跳转到下一页
					Intent intent = new Intent(SettingInfoActivity.this, SelectAreaAndMerchantActivity.class);
					intent.putExtra("city_id", select_city_id);
					intent.putExtra("city_name", city.getText().toString().trim());
					startActivity(intent);
					break;
				case GENRE:
					try{
						// value holds the genre id; one that cannot be parsed falls back to the
						// text for genre 1.
						genre.setText(JcUtil.getGenreStr(Integer.valueOf(value)));
					}catch(Exception e){
						genre.setText(JcUtil.getGenreStr(1));
					}
					break;
				case CITY:
					city.setText(value);
					break;
				case CODE:  //修改完工号后再跳转到下一页
					CustomProgress.getInstance().hideProgress();
					Intent intent2 = new Intent(SettingInfoActivity.this, SelectAreaAndMerchantActivity.class);
					intent2.putExtra("city_id", select_city_id);
					intent2.putExtra("city_name", city.getText().toString().trim());
					startActivity(intent2);
					break;
				case INTRODUCE:
					introduce.setText(value);
					break;
				}
				break;
			case HttpHelper.MODIFY_HEAD:
				// Marks the avatar present so next can pass, then shows the uploaded crop.
				isHeadImageOK = true;
				getImageToPicView();
				break;
			}
		}
	}

}
