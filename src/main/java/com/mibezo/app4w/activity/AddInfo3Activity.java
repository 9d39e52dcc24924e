/*
 * Last registration screen. It lets the user pick a gallery image or take a photo, sends it
 * through CropActivity, previews the cropped file and uploads it with
 * HttpHelper.registerPostAvatar. The field path holds the file to upload: it is set when a picker
 * opens, replaced by the crop result, and cleared on cancel, on an empty crop or when the delete
 * icon is tapped. When mHandler receives REGISTER_AVATAR, it opens AccountActivityNew and finishes
 * all three registration screens through their static instance fields.
 */
package com.mibezo.app4w.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Tools;

import java.io.File;

public class AddInfo3Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static AddInfo3Activity instance;
	
	/**
	 * Null means there is nothing to upload, and done refuses to continue.
	 */
	private String path = null;
	private ImageView pic;
	private ImageView delete;
	
    /**
     * Request codes that onActivityResult uses to route each returning result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    protected static final int CROP_PIC = 9999;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private String[] items = new String[] { "选择本地图片", "拍照" };
    
    /**
     * Temp file under the app's internal files directory. Its path is given to path as soon as a
     * picker opens.
     */
    private File file;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info3);
		instance = this;
		pic = (ImageView)findViewById(R.id.pic);
		pic.setOnClickListener(this);
		delete = (ImageView)findViewById(R.id.img_close);
		delete.setOnClickListener(this);

		// Clears any camera file name left from an earlier visit.
		Global.TEMP_IMAGE_FILE_NAME = "";
		file = new File(getFilesDir().getAbsolutePath(), "tempImage.jpg");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.pic:
				showDialog();
				break;
			case R.id.img_close:
				pic.setImageResource(R.drawable.setting_add_photo);
				delete.setVisibility(View.GONE);
				path = null;
				break;
		}
	}
	
	public void previous(View v){
		finish();
	}
	
	public void done(View v){
		if(TextUtils.isEmpty(path)){
			JcUtil.showToast(this, "请选择一个图片！");
			return;
		}
		if(!TextUtils.isEmpty(path)){
			// The upload reports back to mHandler rather than returning a result here.
			HttpHelper.registerPostAvatar(this,path, mHandler);
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*");
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							// path is set before any result arrives. Later results in
							// onActivityResult replace or clear it.
							path = file.getAbsolutePath();
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Time-stamped name kept in Global, so onActivityResult can rebuild
							// the same DCIM file. An example is "mibezo" followed by the current
							// milliseconds and ".jpg".
							Global.TEMP_IMAGE_FILE_NAME = "mibezo" + System.currentTimeMillis()
									+ ".jpg";
							// The camera is told where to save the full image only when an SD card
							// is present; otherwise no output uri is passed.
							if (Tools.hasSdcard()) {
								final File dcimDir = Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														dcimDir,
														Global.TEMP_IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							path = file.getAbsolutePath();
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling the chooser forgets the camera file name.
						Global.TEMP_IMAGE_FILE_NAME = "";
						dialog.dismiss();
					}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					Intent imageIntent = new Intent(AddInfo3Activity.this, CropActivity.class);
					// Forwards the gallery uri and a ratio extra of 1f to CropActivity, whose
					// result comes back under CROP_PIC.
					imageIntent.setDataAndType(data.getData(), "image/*");
					imageIntent.putExtra("ratio", 1f);
					startActivityForResult(imageIntent, CROP_PIC);
					// The delete icon appears as soon as a pick returns, before the crop has
					// finished.
					delete.setVisibility(View.VISIBLE);
					break;
				case CAMERA_REQUEST_CODE:
					if (Tools.hasSdcard()) {
						final File dcimDir = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						// Rebuilds the photo file from the name chosen when the camera was
						// launched.
						File tempFile = new File(dcimDir, Global.TEMP_IMAGE_FILE_NAME);
						Intent cameraIntent = new Intent(AddInfo3Activity.this, CropActivity.class);
						cameraIntent.setDataAndType(Uri.fromFile(tempFile), "image/*");
						cameraIntent.putExtra("ratio", 1f);
						startActivityForResult(cameraIntent, CROP_PIC);
					} else {
						Toast.makeText(AddInfo3Activity.this, "未找到存储卡，无法存储照片！",
								Toast.LENGTH_LONG).show();
					}
					delete.setVisibility(View.VISIBLE);
					break;
				case RESULT_REQUEST_CODE:
					// Handled the same way as a crop result that carries data.
					if (data != null) {
						getImageToView(data);
					}
					break;
				case CROP_PIC:
					if (data != null) {
						getImageToView(data);
					} else {
						// A crop that returned no data leaves nothing to upload.
						path = null;
					}
					break;
				default:
					break;
			}
		} else {
			// 取消选图或裁剪，不上传临时文件
			path = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both the preview and path come from the "data" string extra. If the result has no extras,
	 * neither is changed.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			path = data.getExtras().getString("data");
			File file = new File(data.getExtras().getString("data"));
			Drawable drawable = Drawable.createFromPath(file
					.getAbsolutePath());
			pic.setImageDrawable(drawable);
		}
	}

	/**
	 * Handles only REGISTER_AVATAR and ignores any other message.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				// avatar upload finished, registration complete
				case HttpHelper.REGISTER_AVATAR:
					// Sets the app-wide edit flag before opening the account screen.
					JcjApp.isEdit = true;
					Intent intent = new Intent(AddInfo3Activity.this, AccountActivityNew.class);
					startActivity(intent);
					finish();
					// Closes the first two registration screens so that they are no longer on the
					// back stack behind the account screen.
					AddInfo1Activity.instance.finish();
					AddInfo2Activity.instance.finish();
					break;
			}
		}

	};
}
