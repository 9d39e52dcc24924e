/*
 * Shows an eight-slot personal photo album. It lets the user add a photo by picking from the
 * gallery or taking one with the camera, cropping it and uploading it into the tapped slot, or
 * delete a photo from a slot. Slots are built from resource ids and filled from the cached global
 * user's album. A delete that succeeds calls HttpHelper.saveInfo with mHandler, and the handler
 * redraws the grid when it receives ACCOUNT_ACTIVITY_QUERY_DATA. now_index and path_head carry the
 * chosen slot and cropped image across the activity-result round trips. Commit only works once the
 * warning text requested in onCreate has been stored in Global.warningData. A confirmed submission
 * ends in POST_CHECK_INFO, which sets the audit flag and finishes this and several other open
 * activities.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.data.WarningData;
import com.mibezo.app4w.dialog.SettingHeadPicDialog;
import com.mibezo.app4w.dialog.WarningDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.util.Global;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadPersonalPhotoActivity extends Activity implements
		View.OnClickListener {
	// 保存当前相册中的图片
	private ImageView[] albums = new ImageView[8];
	// 删除图片按钮
	private ImageView[] del_photos = new ImageView[8];
	/**
	 * Container for each slot; init gives it the square size, and it is shown or hidden together
	 * with its image.
	 */
	private RelativeLayout[] layouts = new RelativeLayout[8];
	/**
	 * Label for each slot, made visible only for slots that hold an album photo.
	 */
	private TextView[] photosTv = new TextView[8];
	/**
	 * Slot index of the last tapped image. It is set before the source dialog opens and read when
	 * the crop result returns, so the upload goes to that slot.
	 */
	private int now_index = 0;
	/**
	 * Value the crop activity returns under the "data" extra; modifyAlbum sends it as the image to
	 * upload.
	 */
	private String path_head = "";
	// 用来显示修改头像的对话框
	private SettingHeadPicDialog dialog;

	// 从本地相册选取图片作为头像
	private final int IMAGE_REQUEST_CODE = 1;
	// 从相机拍摄新图片作为头像
	private final int CAMERA_REQUEST_CODE = 4;
	/**
	 * Request code for cropping a camera shot; its result is handled the same way as CROP_PIC.
	 */
	private final int CROP_PIC_CAM = 5;
	// 截取图片request
	private final int CROP_PIC = 2;
	// 拍照时候的name
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Preferences file "isAudit"; the key of the same name is set to true after a submission
	 * reply.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Small-image URLs in slot order, rebuilt on every redraw; the delete listener uses a slot's
	 * tag as the index into this list, so the list and the grid must stay in step.
	 */
	private List<String> newAlbumList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_personal_photo);
		// Built before init because showAlbumPhoto uses these options; with memory and disk
		// caching off, each display loads the image again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false).build();
		mSharedPreferences = getSharedPreferences("isAudit", MODE_PRIVATE);
		// Fetched early so Global.warningData is likely filled by the time commit is tapped; the
		// reply comes back to mHandler as HttpHelper.WARNING.
		getWarningText();
		init();
	}

	private void init() {
		String packageName = JcjApp.getInstance().getPackageName();
		// Square slot size from the screen width; e.g. 1080 px gives (1080 - 180) / 2 = 450 px,
		// and two slots with their 60 px left margins take 1020 px.
		int w = (UIUtils.getScreenW(this) - 180) / 2;
		// One params object is shared by all eight slot containers.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.setMargins(60, 0, 0, 50);
		for (int i = 0; i < 8; i++) {
			// The layout must define photoN, pic_tvN, pic_delN and pic_reN for N from 0 to 7; a
			// missing name yields id 0, a null view and a crash on the next call.
			int id = getResources().getIdentifier("photo" + i, "id",
					packageName);
			albums[i] = (ImageView) findViewById(id);
			// The tag holds the slot index, which the click listeners read back.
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
			del_photos[i].setTag(i);
			del_photos[i].setOnClickListener(new DeleteClickListener());
			id = getResources().getIdentifier("pic_re" + i, "id", packageName);
			layouts[i] = (RelativeLayout) findViewById(id);
			layouts[i].setLayoutParams(params);
			if (i == 0) {
				layouts[i].setVisibility(View.VISIBLE);
			} else {
				layouts[i].setVisibility(View.GONE);
			}
		}
		showAlbumPhoto();
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.no_photo_commit).setOnClickListener(this);
	}

	private void showAlbumPhoto() {
		for (int i = 0; i < 8; i++) {
			if (i == 0) {
				albums[i].setVisibility(View.VISIBLE);
				layouts[i].setVisibility(View.VISIBLE);
			} else {
				layouts[i].setVisibility(View.GONE);
				albums[i].setVisibility(View.GONE);
			}
			photosTv[i].setVisibility(View.GONE);
			del_photos[i].setVisibility(View.GONE);
		}
		newAlbumList = new ArrayList<String>();
		// Rebuilds the URL list from the cached user's album; each entry maps straight to the slot
		// of the same index.
		for (int i = 0; i < GlobalCacheUtils.getGlobalUser().album.size(); i++) {
			newAlbumList.add(GlobalCacheUtils.getGlobalUser().album.get(i).small_image_url);
		}
		if (newAlbumList.size() > 0) {// 相册有照片，默认图片显示
			for (int i = 0; i < newAlbumList.size(); i++) {
				imageLoader.displayImage(newAlbumList.get(i), albums[i],
						options);
				albums[i].setVisibility(View.VISIBLE);
				photosTv[i].setVisibility(View.VISIBLE);
				del_photos[i].setVisibility(View.VISIBLE);
				layouts[i].setVisibility(View.VISIBLE);
			}
			// Shows the add tile in the first free slot while one remains; e.g. 3 photos fill
			// slots 0 to 2 and slot 3 gets the tile, while 8 photos leave no tile.
			if (newAlbumList.size() <= 7) {
				albums[newAlbumList.size()]
						.setImageResource(R.drawable.add_photo_selector);
				albums[newAlbumList.size()].setVisibility(View.VISIBLE);
				layouts[newAlbumList.size()].setVisibility(View.VISIBLE);
			}
		} else {
			// Empty album: slot 0 becomes the add tile.
			albums[0].setVisibility(View.VISIBLE);
			layouts[0].setVisibility(View.VISIBLE);
			albums[0].setImageResource(R.drawable.add_photo_selector);
		}
	}

	/**
	 * Deletes the photo in the tapped slot by sending a DELETE request to del_album, with the
	 * user's mid in the path and the slot's URL as file_url.
	 */
	private class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			String url = Urls.del_album.replace("{waiter_id}",
					GlobalCacheUtils.getGlobalUser().mid);
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			params.addQueryStringParameter("file_url", newAlbumList.get(index));
			httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
					new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							CustomProgress.getInstance().showProgress(
									UploadPersonalPhotoActivity.this);
						}

						@Override
						public void onSuccess(
								ResponseInfo<Object> objectResponseInfo) {
							CustomProgress.getInstance().hideProgress();
							// A non-200 status only hides the progress, with no message.
							if (objectResponseInfo.statusCode == 200) {
								Obj data = HttpHelper
										.changeGsonToBean(
												objectResponseInfo.result
														.toString(), Obj.class);
								// Code 0 is success; saveInfo then gets mHandler, and the grid
								// changes only when the handler receives
								// ACCOUNT_ACTIVITY_QUERY_DATA.
								if (data != null && data.code == 0) {
									Toast.makeText(
											UploadPersonalPhotoActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									HttpHelper.saveInfo(mHandler);
								} else {
									Toast.makeText(
											UploadPersonalPhotoActivity.this,
											HttpHelper.getError(data),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String message) {
							CustomProgress.getInstance().hideProgress();
							Toast.makeText(UploadPersonalPhotoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Created on the main thread during construction, so messages from HttpHelper are handled on
	 * the UI thread.
	 */
	private Handler mHandler = new MyHandler();

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.ACCOUNT_ACTIVITY_QUERY_DATA:
				showAlbumPhoto();
				break;
			case HttpHelper.WARNING:
				// The warning text is stored only when arg1 is 1; otherwise Global.warningData
				// keeps its previous value.
				if (msg.arg1 == 1) {
					Global.warningData = (WarningData) msg.obj;
				}
				break;
			case HttpHelper.POST_CHECK_INFO: {
				Obj obj = (Obj) msg.obj;
				// An empty error means the submission succeeded; otherwise the server's error text
				// is shown.
				if (TextUtils.isEmpty(obj.error)
						|| "".equals(obj.error)) {
					Utils.showToast(JcjApp.getInstance(),
							"提交审核成功");
				} else {
					Utils.showToast(JcjApp.getInstance(),
							obj.error);
				}
				// Set and the screens closed whatever the error text says.
				mSharedPreferences.edit().putBoolean("isAudit", true).commit();
				if (AddNewStoreInfoActivity.instance != null) {
					AddNewStoreInfoActivity.instance.finish();
				}
				if (SelectStoreActivity.instance != null) {
					SelectStoreActivity.instance.finish();
				}
				if (SelectProjectActivity.instance != null) {
					SelectProjectActivity.instance.finish();
				}
				if (SelectAreaAndMerchantActivity.instance != null) {
					SelectAreaAndMerchantActivity.instance.finish();
				}
				if (SettingInfoActivity.instance != null) {
					SettingInfoActivity.instance.finish();
				}
				finish();
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * 功能：网络获取提交审核文字
	 */
	private void getWarningText() {
		HttpHelper.getWarningText(UploadPersonalPhotoActivity.this, mHandler);
	}

	/**
	 * Uploads path_head into the given slot, with Global.token.mid substituted into
	 * post_AlbumImage; the reply goes to mHandler.
	 */
	private void modifyAlbum(int index) {
		HttpHelper.modifyAlbumPhotoFirst(UploadPersonalPhotoActivity.this,
				Urls.post_AlbumImage.replace("{waiter_id}", Global.token.mid),
				path_head, index, mHandler);
	}

	private class AlbumImageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Remember the slot before the source dialog opens.
			now_index = (Integer) v.getTag();
			dialog = new SettingHeadPicDialog(
					UploadPersonalPhotoActivity.this,
					new SettingHeadPicDialog.OnChooseListener() {

						@Override
						public void onChoose(String item) {

							// "native" opens the gallery; any other choice opens the camera.
							if ("native".equals(item)) {// 本地选取图片
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK, null);
								// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
								String IMAGE_UNSPECIFIED = "image/*";
								intentFromGallery.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
							} else {// 拍摄图片
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可用，存储照片文件
								if (Tools.hasSdcard()) {

									// The camera writes to DCIM/faceImage.jpg, the same file
									// onActivityResult reads; each new shot replaces the last one.
									File path = Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

									File tempFile = new File(path,
											IMAGE_FILE_NAME);

									Uri imageUri = Uri.fromFile(tempFile);

									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT, imageUri);
								}
								startActivityForResult(intentFromCapture,
										CAMERA_REQUEST_CODE);
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码不等于取消时候
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (data.getData() != null) {
				// Gallery picks go to CropActivity with ratio 1, a square crop.
				Intent intent = new Intent(this, CropActivity.class);
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("ratio", 1f);
				startActivityForResult(intent, CROP_PIC);
			} else {
				Utils.showToast(this, "暂时不支持此功能");
			}
			break;
		case CAMERA_REQUEST_CODE:
			// 判断存储卡是否可用，可用进行裁剪
			if (Tools.hasSdcard()) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

				File tempFile = new File(path, IMAGE_FILE_NAME);
				if (Uri.fromFile(tempFile) != null) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
					intent.putExtra("ratio", 1f);
					startActivityForResult(intent, CROP_PIC_CAM);
				} else {
					Utils.showToast(this, "暂时不支持此功能");
				}
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
						.show();
			}

			break;
		// Both crop results store the returned value and upload it into the remembered slot.
		case CROP_PIC_CAM:
			if (data != null && data.getExtras() != null) {
				path_head = data.getExtras().getString("data");
				modifyAlbum(now_index);
			}
			break;
		case CROP_PIC:
			if (data != null && data.getExtras() != null) {
				path_head = data.getExtras().getString("data");
				modifyAlbum(now_index);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submitting needs the warning text; the request is posted only when the user answers
		// "yes" in the dialog.
		case R.id.commit:
			StatService.trackCustomEvent(UploadPersonalPhotoActivity.this,
					"app4w_017", "");
			if (Global.warningData != null && Global.warningData.data != null) {
				new WarningDialog(UploadPersonalPhotoActivity.this,
						new WarningDialog.OnChooseListener() {

							@Override
							public void onChoose(String item) {
								if ("yes".equals(item)) {
									HttpHelper.postCheckInfo(
											UploadPersonalPhotoActivity.this,
											mHandler);
								}
							}
						}).show();
			} else {
				Utils.showToast(JcjApp.getInstance(), "正在获取提交须知，请稍后再试");
			}
			break;
		// Only shows a message; no request is sent.
		case R.id.no_photo_commit:
			Utils.showToast(JcjApp.getInstance(), "保存成功");
			break;

		default:
			break;
		}
	}
}
