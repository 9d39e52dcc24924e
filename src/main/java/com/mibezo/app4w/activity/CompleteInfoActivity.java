/*
 * Profile-completion screen for the logged-in user. Each row opens a dialog or ModifyActivity, and
 * the chosen value goes through modify. modify records the target field in item and the display
 * text in value, then sends the change via HttpHelper. When MyHandler receives MODIFY, item
 * decides which TextView shows value, so a reply is routed by whichever field was set last. The
 * avatar goes from gallery or camera to CropActivity, is uploaded, and is decoded into pic when
 * MODIFY_HEAD arrives. Next requires a chosen city and forwards it to
 * SelectAreaAndMerchantActivity.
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
import com.mibezo.app4w.dialog.CityFromNetDialog;
import com.mibezo.app4w.dialog.DateDialog;
import com.mibezo.app4w.dialog.SettingHeadPicDialog;
import com.mibezo.app4w.dialog.TypeDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.lib.globalcachelib.LocalCache;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;

import java.io.File;
import java.util.List;

public class CompleteInfoActivity extends Activity implements View.OnClickListener {

	private ImageView pic;
	/**
	 * Request codes for startActivityForResult. NICK_NAME, GENDER, YEAR, CITY, GENRE, CODE and
	 * INTRODUCE also serve as the item tags the handler switches on.
	 */
	private final int IMAGE_REQUEST_CODE = 1;
	private final int CROP_PIC = 2;
	private final int NICK_NAME = 3;
	private final int CAMERA_REQUEST_CODE = 4;
	private final int CROP_PIC_CAM = 5;
	private final int GENDER = 6;
	private final int YEAR = 7;
	private final int CITY = 8;
	private final int GENRE = 9;
	private final int CODE = 10;
	/**
	 * File path of the cropped avatar, taken from CropActivity's "data" extra and read back by
	 * getImageToPicView.
	 */
	private String path_head = "";
	private SettingHeadPicDialog dialog;
	private boolean isHeadImage = false;
	private DateDialog dateDialog;
	private int now_index = 0;

	private String sex_name = "male";
	private TextView text_male;
	private TextView text_female;
	private TextView nickname;
	private TextView age;
	private TextView city;
	private TextView genre;
	private TextView job_number;
	private TextView introduce;
	private String selectMonth;
	private String selectYear;
	private List<String> newAlbumList;
	private String modifyUrl;
	/**
	 * The camera writes to this name in the public DCIM folder, and the CAMERA_REQUEST_CODE branch
	 * reads the same file back.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	public static final int INTRODUCE = 11;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer instance is not wiped.
	 */
	public static CompleteInfoActivity instance;
	private String select_city_id;
	private String select_city_name;
	/**
	 * Display text for the last modify call. For CITY it holds the city name, set by the dialog,
	 * while the id is what gets sent.
	 */
	private String value ;
	/**
	 * Field targeted by the latest modify call, read when the server reply arrives.
	 */
	private int item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info_layout);
		instance = this;
		HttpHelper.getCityList(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) instance = null;
	}

	private void init() {
		// Dereferences the global token, so this screen requires a logged-in user.
		modifyUrl = Urls.new_postModifInfo.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		nickname = (TextView)findViewById(R.id.nick_name);
		findViewById(R.id.nick_name_lay).setOnClickListener(this);
		age = (TextView)findViewById(R.id.age);
		findViewById(R.id.age_lay).setOnClickListener(this);
		city = (TextView)findViewById(R.id.city);
		findViewById(R.id.city_lay).setOnClickListener(this);
		genre = (TextView)findViewById(R.id.genre);
		findViewById(R.id.genre_lay).setOnClickListener(this);
		job_number = (TextView)findViewById(R.id.job_number);
		findViewById(R.id.job_number_lay).setOnClickListener(this);
		introduce = (TextView)findViewById(R.id.introduce_text);
		findViewById(R.id.introduce_layout).setOnClickListener(this);
		
		pic = (ImageView) findViewById(R.id.pic);
		pic.setOnClickListener(this);
		text_male = (TextView) findViewById(R.id.sex_male);
		text_male.setOnClickListener(this);
		text_female = (TextView) findViewById(R.id.sex_female);
		text_female.setOnClickListener(this);
		// Any cached gender other than "male", null included, is shown as female.
		if("male".equals(LocalCache.getGlobalUser().gender)){
			sex_name = "male";
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_male, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_null, 0);
		}else{
			sex_name = "female";
			text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_null, 0);
			text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.setting_femal, 0);
		}
		findViewById(R.id.next).setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.pic:
			isHeadImage = true;
			// The choice "native" opens the gallery picker; any other choice opens the camera.
			dialog = new SettingHeadPicDialog(this,
					new SettingHeadPicDialog.OnChooseListener() {

						public void onChoose(String choice) {
							if ("native".equals(choice)) {
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK, null);
								intentFromGallery
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
							} else {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (Tools.hasSdcard()) {
									// Only with an SD card is the camera told to save into
									// DCIM/faceImage.jpg; otherwise no output location is passed.
									File path = Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
									intentFromCapture
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															path,
															IMAGE_FILE_NAME)));
								}
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							dialog.dismiss();
						}
					});
			dialog.show();
			break;

		case R.id.next:
			Intent intent = new Intent(this, SelectAreaAndMerchantActivity.class);
			// Blocks navigation until the city dialog has set select_city_id.
			if(select_city_id==null){
				Utils.showToast(JcjApp.getInstance(), "请选择城市");
				return;
			}else{
				intent.putExtra("city_id", select_city_id);
				intent.putExtra("city_name", select_city_name);
			}
			startActivity(intent);
			break;

		case R.id.nick_name_lay:
			Intent name_intent = new Intent(this, ModifyActivity.class);
			name_intent.putExtra("type", 3);
			startActivityForResult(name_intent, NICK_NAME);
			break;
		case R.id.sex_female:
			// A request is sent only when the gender actually changes, and the icons switch at
			// once without waiting for the reply.
			if (!"female".equals(sex_name)) {
				sex_name = "female";
				modify(sex_name, GENDER, "gender");
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.setting_null, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.setting_femal, 0);
			}
			break;
		case R.id.sex_male:
			if (!"male".equals(sex_name)) {
				sex_name = "male";
				modify(sex_name, GENDER, "gender");
				text_male.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.setting_male, 0);
				text_female.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.setting_null, 0);
			}
			break;
		case R.id.age_lay:
			// The date dialog is built once and reused. Only the year is sent to the server; the
			// month is just stored.
			if (dateDialog == null) {
				dateDialog = new DateDialog(this, new DateDialog.OnSelectListener() {
					
					public void selectDate(String year,String date) {
						selectMonth = date;
						selectYear = year;
						modify(selectYear, YEAR, "year");
						dateDialog.dismiss();
					}
				}, R.style.DialogTheme);
			}
			dateDialog.show();
			break;

		case R.id.city_lay:
			CityFromNetDialog cityDialog = new CityFromNetDialog(this, new CityFromNetDialog.OnChooseListener() {

				public void onChoose(String id, String name) {
					select_city_id = id;
					// value is set to the name before modify, and modify skips overwriting value
					// for CITY. The handler then shows the name while the server receives the id.
					value = name;
					select_city_name = name;
					modify(id, CITY, "city_id");
				}
			});
			cityDialog.show();
			break;

		case R.id.genre_lay:
			TypeDialog typeDialog = new TypeDialog(this,
					new TypeDialog.OnChooseTypeListener() {

						public void onChoose(String type) {
							// The type is sent as a string. The handler maps "1", "2" and "3" to
							// labels, and anything else to 中医推拿.
							modify("" + type, GENRE, "genre_id");
						}
					});
			typeDialog.show();
			break;

		case R.id.job_number_lay:
			Intent employee_code_intent = new Intent(this, ModifyActivity.class);
			employee_code_intent.putExtra("type", 8);
			startActivityForResult(employee_code_intent, CODE);
			break;

		case R.id.introduce_layout:
			Intent introduce_intent = new Intent(this, ModifyActivity.class);
			introduce_intent.putExtra("type", 11);
			startActivityForResult(introduce_intent, INTRODUCE);
			

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped. The remaining branches that read data assume the returned
		// intent is non-null.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// The picked image goes to CropActivity with ratio 1 for a square crop. With no URI, a
			// toast reports that the function is unsupported.
			if (data.getData() != null) {
				Intent intent = new Intent(this, CropActivity.class);
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("ratio", 1f);
				startActivityForResult(intent, CROP_PIC);
			} else {
				Utils.showToast(this, "暂时不支持此功能");
			}
			break;
		case CROP_PIC:
			if (data != null && data.getExtras() != null) {
				path_head = data.getExtras().getString("data");
				modifyPhoto();
			}
			break;
		case NICK_NAME:
			modify(data.getStringExtra("msg"), NICK_NAME, "nickname");
			break;
		case CAMERA_REQUEST_CODE:
			// 判断存储卡是否可以用，可用进行存储
			if (Tools.hasSdcard()) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File tempFile = new File(path, IMAGE_FILE_NAME);
				// The camera output is cropped the same way as a gallery pick, but returns under
				// CROP_PIC_CAM.
				if (Uri.fromFile(tempFile) != null) {
					Intent intent = new Intent(this, CropActivity.class);
					// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("ratio", 1f);
					startActivityForResult(intent, CROP_PIC_CAM);
				} else {
					Utils.showToast(this, "暂时不支持此功能");
				}
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case CROP_PIC_CAM:
			if (data != null && data.getExtras() != null) {
				path_head = data.getExtras().getString("data");
				modifyPhoto();
			}
			break;
		case CODE:
			modify(data.getStringExtra("msg"), CODE, "staff_code");
			break;
		case INTRODUCE:
			modify(data.getStringExtra("msg"), INTRODUCE, "introduce");
		}
	}

	/**
	 * Avatar upload URL: postModifAvatar + mid + "/avatar", for example base + "42/avatar" for mid
	 * 42.
	 */
	private void modifyPhoto() {
		String url = Urls.postModifAvatar + GlobalCacheUtils.getGlobalToken().mid + "/avatar";
		HttpHelper.modifyHeadPhoto(this, url, path_head, mHandler);
	}

	/**
	 * Decodes the full cropped file into a bitmap; it runs only after the upload reply.
	 */
	private void getImageToPicView() {
		if (path_head != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path_head);
			pic.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * item is set before sending so the reply updates the right row. value is overwritten for
	 * every field except CITY.
	 */
	private void modify(String content, int item, String param) {
		this.item = item;
		if(item!=CITY){
			value = content;
		}
		
		HttpHelper.modify(this, content,param, modifyUrl, mHandler);
		
	}
	
	/**
	 * Created as a field on the main thread, so it binds to the main looper and its updates run on
	 * the UI thread.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.MODIFY:
				switch (item) {
				case NICK_NAME:
					nickname.setText(value);
					
					break;
				case YEAR:
					// The age label is derived from selectYear through JcUtil.ageFormat rather
					// than shown as raw text.
					age.setText(JcUtil.ageFormat(selectYear));
					break;
				case CITY:
					city.setText(value);
					break;
				case GENRE:
					// Genre ids 1, 2 and 3 map to 足疗技师, 按摩技师 and SPA技师; any other value shows
					// 中医推拿.
					if("1".equals(value)){
						genre.setText("足疗技师");
					}else if("2".equals(value)){
						genre.setText("按摩技师");
					}else if("3".equals(value)){
						genre.setText("SPA技师");
					}else
						genre.setText("中医推拿");
					break;
				case CODE:
					job_number.setText(value);
					
					break;
				case INTRODUCE:
					introduce.setText(value);					
					break;
				}
				
				break;
			case HttpHelper.MODIFY_HEAD:
				getImageToPicView();
				break;
			}

		}
	}

	private MyHandler mHandler = new MyHandler();
}
