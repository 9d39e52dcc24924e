/*
 * Screen where a merchant fills in store details: name, address, phone, introduction, a list of
 * price items and up to four album photos. onCreate asks HttpHelper for the user's info, and the
 * ACCOUNT_ACTIVITY_QUERY_DATA reply on mHandler redraws the album and the text rows from the
 * global cached user. Text edits round-trip through ModifyActivity and are posted with modify();
 * the label changes only when the MODIFY reply arrives, using the item and value fields that
 * modify() stored. Photos go gallery or camera, then CropActivity, then upload at slot now_index,
 * and deleting one triggers a fresh info load. Commit hands the price items on to
 * SelectProjectActivity, and the check-info reply closes this screen and the earlier screens.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.mibezo.app4w.data.WarningData;
import com.mibezo.app4w.dialog.SettingHeadPicDialog;
import com.mibezo.app4w.dialog.WarningDialog;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.Global;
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
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入店铺信息Activity
 * 
 */
public class AddNewStoreInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
	 * still refers to this object, so a newer instance is not wiped by an older one being
	 * destroyed.
	 */
	public static AddNewStoreInfoActivity instance = null;

	/**
	 * Request codes routed in onActivityResult, so they must stay distinct; STORE_NAME,
	 * STORE_ADDRESS, PHONE and INTRODUCE also serve as the item marker that the MODIFY reply
	 * switches on.
	 */
	private final int IMAGE_REQUEST_CODE = 1;
	private final int CROP_PIC = 2;
	private final int STORE_NAME = 3;
	private final int CAMERA_REQUEST_CODE = 4;
	private final int CROP_PIC_CAM = 5;
	private final int STORE_ADDRESS = 6;
	private final int PHONE = 7;
	private final int INTRODUCE = 8;
	private final int ITEM_PRICE = 9;

	private TextView store_name, store_address, phone, business_introduce,item_price;
	private String modifyUrl;
	private SettingHeadPicDialog dialog;
	/**
	 * Parallel arrays for the four album slots; slot i uses albums[i], del_photos[i] and
	 * photosTv[i], and its views carry tag i.
	 */
	private ImageView[] albums = new ImageView[4];
	private ImageView[] del_photos = new ImageView[4];
	private TextView[] photosTv = new TextView[4];
	/**
	 * Slot last tapped, set by AlbumImageOnClick before the picker opens so that the cropped image
	 * is uploaded to that slot.
	 */
	private int now_index = 0;
	/**
	 * Local file path of the cropped image, read from the "data" extra that CropActivity returns.
	 */
	private String path_head = "";
	/**
	 * Rebuilt by showAlbumPhoto; entry i is the URL shown in slot i, which DeleteClickListener
	 * uses to name the file to delete.
	 */
	private List<String> newAlbumList; // 当前相册数据列表
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private List<Price> items = new ArrayList<Price>();

	/**
	 * Camera output file in the public DCIM folder; the capture intent and the CAMERA_REQUEST_CODE
	 * result must build the same path.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Receives every HttpHelper reply for this screen; the switch in handleMessage decides what
	 * each reply updates.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_store_info);
		// Memory and disk caching are both off; default_img is shown while loading, for an empty
		// URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(false)
				.cacheOnDisk(false).build();
		// The reply to this request fills the screen later. init runs right away from the cached
		// user, so that user must already have a business with a non-null merchant_album.
		HttpHelper.saveInfo(mHandler);
		instance = this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Built once, with the token's mid in place of {waiter_id}, and reused by every modify()
		// call.
		modifyUrl = Urls.new_postModifInfo.replace("{waiter_id}",
				GlobalCacheUtils.getGlobalToken().mid);
		String packageName = JcjApp.getInstance().getPackageName();
		// Views are found by name, so the layout must define photo0..photo3, pic_tv0..pic_tv3 and
		// pic_del0..pic_del3.
		for (int i = 0; i < 4; i++) {
			int id = getResources().getIdentifier("photo" + i, "id",
					packageName);
			albums[i] = (ImageView) findViewById(id);
			// The slot index is stored as the tag and read back by the click listeners.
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
		}
		store_name = (TextView) findViewById(R.id.store_name);
		findViewById(R.id.store_name_lay).setOnClickListener(this);
		store_address = (TextView) findViewById(R.id.store_address);
		findViewById(R.id.store_address_lay).setOnClickListener(this);
		phone = (TextView) findViewById(R.id.phone);
		findViewById(R.id.phone_lay).setOnClickListener(this);
		business_introduce = (TextView) findViewById(R.id.business_introduce);
		findViewById(R.id.business_introduce_lay).setOnClickListener(this);
		item_price = (TextView) findViewById(R.id.item_price);
		findViewById(R.id.item_price_lay).setOnClickListener(this);

		findViewById(R.id.commit).setOnClickListener(this);
		showAlbumPhoto();
	}
	/**
	 * 填充此页面的数据
	 */
	private void fillData(){
		store_name.setText(GlobalCacheUtils.getGlobalUser().business.merchant_name);
		store_address.setText(GlobalCacheUtils.getGlobalUser().business.merchant_address);
		phone.setText(GlobalCacheUtils.getGlobalUser().business.merchant_phone);
		business_introduce.setText(GlobalCacheUtils.getGlobalUser().business.merchant_introduce);
	}
	/**
	 * 展示相册里面的图片
	 */
	private void showAlbumPhoto() {
		// Resets every slot to the empty state before redrawing: only slot 0 shown, no captions,
		// no delete buttons.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				albums[i].setVisibility(View.VISIBLE);
			} else {
				albums[i].setVisibility(View.GONE);
			}
			photosTv[i].setVisibility(View.GONE);
			del_photos[i].setVisibility(View.GONE);
		}
		newAlbumList = new ArrayList<String>();
		// Copies the small_image_url of each cached album entry.
		for (int i = 0; i < GlobalCacheUtils.getGlobalUser().business.merchant_album.size(); i++) {
			newAlbumList
					.add(GlobalCacheUtils.getGlobalUser().business.merchant_album
							.get(i).small_image_url);
		}
		if (newAlbumList.size() > 0) {
			// Slot i shows entry i, so the cached album must hold at most four entries.
			for (int i = 0; i < newAlbumList.size(); i++) {
				imageLoader.displayImage(newAlbumList.get(i), albums[i],
						options);
				albums[i].setVisibility(View.VISIBLE);
				photosTv[i].setVisibility(View.VISIBLE);
				del_photos[i].setVisibility(View.VISIBLE);
			}
			// With two photos, slots 0 and 1 show images, slot 2 becomes the add button and slot 3
			// stays hidden; with four photos there is no add slot.
			if (newAlbumList.size() <= 3) {
				albums[newAlbumList.size()]
						.setImageResource(R.drawable.add_photo_selector);
				albums[newAlbumList.size()].setVisibility(View.VISIBLE);
			}
		} else {
			// An empty album makes slot 0 the add button.
			albums[0].setVisibility(View.VISIBLE);
			albums[0].setImageResource(R.drawable.add_photo_selector);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns a content URI, which is cropped at ratio 1.0f, a square.
				if (data.getData() != null) {
					Intent intent = new Intent(AddNewStoreInfoActivity.this,
							CropActivity.class);
					intent.setDataAndType(data.getData(), "image/*");
					intent.putExtra("ratio", 1.0f);
					startActivityForResult(intent, CROP_PIC);
				} else {
					Utils.showToast(AddNewStoreInfoActivity.this, "暂时不支持此功能");
				}
				break;
			case CROP_PIC:
				if (null != data && data.getExtras() != null) {
					// Both crop results store the file path and upload it to the slot tapped
					// earlier.
					path_head = data.getExtras().getString("data");
					modifyAlbum(now_index);
				}
				break;
			case STORE_NAME:
				// The edited text comes back as "msg" and is sent to the server; the label is
				// updated only when the MODIFY reply arrives.
				modify(data.getStringExtra("msg"), STORE_NAME, "merchant_name");
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote its photo to DCIM/faceImage.jpg through EXTRA_OUTPUT, so the
				// result intent is not read here and that file is cropped instead.
				if (Tools.hasSdcard()) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					if (Uri.fromFile(tempFile) != null) {
						Intent intent = new Intent(
								AddNewStoreInfoActivity.this, CropActivity.class);
						intent.setDataAndType(Uri.fromFile(tempFile),
								"image/*");
						intent.putExtra("ratio", 1.0f);
						startActivityForResult(intent, CROP_PIC_CAM);
					} else {
						Utils.showToast(AddNewStoreInfoActivity.this, "暂时不支持此功能");
					}
				} else {
					Toast.makeText(AddNewStoreInfoActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case CROP_PIC_CAM:
				if (null != data && data.getExtras() != null) {
					path_head = data.getExtras().getString("data");
					modifyAlbum(now_index);
				}
				break;
			case STORE_ADDRESS:
				modify(data.getStringExtra("msg"), STORE_ADDRESS,
						"merchant_address");
				break;
			case PHONE:
				modify(data.getStringExtra("msg"), PHONE, "merchant_phone");
				break;
			case INTRODUCE:
				modify(data.getStringExtra("msg"), INTRODUCE,
						"merchant_introduce");
				break;
			case ITEM_PRICE:
				// The price list is replaced as a whole, and only when the result carries "items";
				// commit later passes it on.
				ArrayList<Price> arrayList = data.getParcelableArrayListExtra("items");
				if (arrayList != null) {
					items.clear();
					items.addAll(arrayList);
				}
				break;
			}
		}
	}

	/**
	 * 显示相册下一个图片的视图
	 */
	private void showNextAlbumView() {
		// Reveals the slot after now_index if there is one; at index 3 nothing changes.
		if (now_index + 1 < 4) {
			albums[now_index + 1].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取图片显示到相应的相册上去
	 */
	private void getImageToAlbumView() {
		// Decodes the cropped file straight into the current slot.
		if (null != path_head && now_index < 4) {
			albums[now_index].setVisibility(View.VISIBLE);
			albums[now_index]
					.setImageBitmap(BitmapFactory.decodeFile(path_head));
		}
	}

	/**
	 * 添加相册图片
	 */
	private void modifyAlbum(int index) {
		// Uploads path_head with the slot index to the album endpoint, using the token's mid; the
		// reply goes to mHandler.
		HttpHelper.modifyOrgAlbumPhoto(
				AddNewStoreInfoActivity.this,
				Urls.post_OrgAlbumImage.replace("{waiter_id}",
						GlobalCacheUtils.getGlobalToken().mid), path_head,
				index, mHandler);
	}

	/**
	 * 点击事件设置
	 */
	@Override
	public void onClick(View v) {
		// Each text row opens ModifyActivity with a type code (5 name, 6 address, 7 phone, 4
		// introduction) and its current trimmed text as "content"; the request code decides which
		// field the result updates.
		switch (v.getId()) {
		case R.id.store_name_lay:
			Intent name_intent = new Intent(AddNewStoreInfoActivity.this,
					ModifyActivity.class);
			name_intent.putExtra("type", 5);
			name_intent.putExtra("content", store_name.getText().toString()
					.trim());
			startActivityForResult(name_intent, STORE_NAME);
			break;
		case R.id.store_address_lay:
			Intent address_intent = new Intent(AddNewStoreInfoActivity.this,
					ModifyActivity.class);
			address_intent.putExtra("type", 6);
			address_intent.putExtra("content", store_address.getText()
					.toString().trim());
			startActivityForResult(address_intent, STORE_ADDRESS);
			break;
		case R.id.phone_lay:
			Intent phone_intent = new Intent(AddNewStoreInfoActivity.this,
					ModifyActivity.class);
			phone_intent.putExtra("type", 7);
			phone_intent.putExtra("content", phone.getText().toString().trim());
			startActivityForResult(phone_intent, PHONE);
			break;
		case R.id.business_introduce_lay:
			Intent introduce_intent = new Intent(AddNewStoreInfoActivity.this,
					ModifyActivity.class);
			introduce_intent.putExtra("type", 4);
			introduce_intent.putExtra("content", business_introduce.getText()
					.toString().trim());
			startActivityForResult(introduce_intent, INTRODUCE);
			break;
		case R.id.item_price_lay:
			Intent pi = new Intent(AddNewStoreInfoActivity.this,
					PriceActivity.class);
			startActivityForResult(pi, ITEM_PRICE);
			break;	
		case R.id.commit:
			// Commit uploads nothing here; it passes an empty merchant_id and the current price
			// items to SelectProjectActivity.
			Intent intent = new Intent(this,SelectProjectActivity.class);
			intent.putExtra("merchant_id", "");
			intent.putParcelableArrayListExtra("items", (ArrayList<Price>)items);
			startActivity(intent);
			break;
		}
	}

	private void getWarningText() {
		HttpHelper.getWarningText(AddNewStoreInfoActivity.this, mHandler);
	}

	/**
	 * State shared by modify() and the MODIFY reply; only the latest request is kept, so the reply
	 * always applies the value from the last call.
	 */
	private String value;
	private int item;

	private void modify(String str, int nowItem, String param) {
		item = nowItem;
		value = str;
		HttpHelper.modify(AddNewStoreInfoActivity.this, str, param, modifyUrl,
				mHandler);
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpHelper.ACCOUNT_ACTIVITY_QUERY_DATA:
				showAlbumPhoto();
				fillData();
				break;
			case HttpHelper.MODIFY:
				// The field to update comes from the stored item; any other item value changes
				// nothing.
				switch (item) {
				case STORE_NAME:
					store_name.setText(value);
					break;

				case STORE_ADDRESS:
					store_address.setText(value);
					break;

				case PHONE:
					phone.setText(value);
					break;

				case INTRODUCE:
					business_introduce.setText(value);
					break;
				}
				break;
			case HttpHelper.POST_CHECK_INFO:
				// After a successful submission, closes this screen and whichever earlier flow
				// screens are still open, found through their static instance fields.
				Utils.showToast(JcjApp.getInstance(), "提交审核成功");
				finish();
				if (SelectAreaAndMerchantActivity.instance != null)SelectAreaAndMerchantActivity.instance.finish();
				if (SelectStoreActivity.instance != null)SelectStoreActivity.instance.finish();
				if (CompleteInfoActivity.instance != null)CompleteInfoActivity.instance.finish();
				if (SettingInfoActivity.instance != null) SettingInfoActivity.instance.finish();		
				break;
			case HttpHelper.WARNING:
				// arg1 of 1 means warning data came back; answering "yes" in the dialog records a
				// custom stats event and posts the check, whose reply is POST_CHECK_INFO.
				CustomProgress.getInstance().hideProgress();
				if (msg.arg1 == 1) {
					Global.warningData = (WarningData) msg.obj;
					WarningDialog warningDialog = new WarningDialog(
							AddNewStoreInfoActivity.this,
							new WarningDialog.OnChooseListener() {

								@Override
								public void onChoose(String str) {
									if ("yes".equals(str)) {
										StatService.trackCustomEvent(AddNewStoreInfoActivity.this, "app4w_010", "");
										HttpHelper.postCheckInfo(AddNewStoreInfoActivity.this, mHandler);
									}
								}
							});
					warningDialog.show();
				}
				break;
			}
		}
	}

	/**
	 * 相册图片点击监听
	 */
	private class AlbumImageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The slot is remembered before the dialog opens, because the crop result arrives
			// later and uploads to now_index.
			now_index = (Integer) v.getTag();
			dialog = new SettingHeadPicDialog(AddNewStoreInfoActivity.this,
					new SettingHeadPicDialog.OnChooseListener() {

						@Override
						public void onChoose(String str) {
							// "native" picks from the gallery; any other choice launches the
							// camera.
							if ("native".equals(str)) {
								Intent intentFromGallery = new Intent(
										Intent.ACTION_PICK, null);
								intentFromGallery.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intentFromGallery,
										IMAGE_REQUEST_CODE);
							} else {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Without a card, the camera starts with no output file, and its
								// result then shows the missing-card toast.
								if (Tools.hasSdcard()) {
									File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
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
		}
	}

	/**
	 * 图片删除监听
	 *
	 */
	private class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag gives the slot, which indexes newAlbumList to get that photo's URL.
			int i = (Integer) v.getTag();
			String url = Urls.del_org_album.replace("{waiter_id}",
					GlobalCacheUtils.getGlobalUser().mid);
			HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
			RequestParams params = HttpHelper.getTokenParams(true);
			params.addQueryStringParameter("file_url", newAlbumList.get(i));
			httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params,
					new RequestCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
							CustomProgress.getInstance().showProgress(
									AddNewStoreInfoActivity.this);
						}

						@Override
						public void onSuccess(
								ResponseInfo<Object> objectResponseInfo) {
							if (objectResponseInfo.statusCode == 200) {
								CustomProgress.getInstance().hideProgress();
								Obj obj = HttpHelper.changeGsonToBean(
										objectResponseInfo.result.toString(),
										Obj.class);
								// On code 0, the info is reloaded, and its reply redraws the album
								// through showAlbumPhoto; otherwise the server error is shown.
								if (null != obj && obj.code == 0) {
									Toast.makeText(
											AddNewStoreInfoActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									HttpHelper.saveInfo(mHandler);
								} else
									Toast.makeText(
											AddNewStoreInfoActivity.this,
											HttpHelper.getError(obj),
											Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							CustomProgress.getInstance().hideProgress();
						}
					});

		}
	}
}
