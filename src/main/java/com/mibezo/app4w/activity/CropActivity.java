/*
 * Loads the image at the intent's data URI, downsampled by a power of two, and displays it. On
 * confirm, it cuts the largest centred region whose width/height equals "ratio", scales it to fit
 * within Constant.Photo.WIDTH by HEIGHT, and writes it as a JPEG under Constant.Photo.PATH. The
 * saved file's absolute path comes back as extra "data" with RESULT_OK. An unreadable image
 * cancels the screen, while a save failure keeps it open and shows a toast.
 */
package com.mibezo.app4w.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.util.Constant;
import com.mibezo.app4w.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片：按比例（宽/高 = "ratio"）取图片中间部分，缩放后存为JPEG，
 * 返回其绝对路径（extra "data"）
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap bitmap;
	private float ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_crop);
		ratio = getIntent().getFloatExtra("ratio", 1f);
		// A zero or negative ratio falls back to 1 (square), because the ratio is used as a
		// divisor further down.
		if (ratio <= 0) {
			ratio = 1f;
		}
		bitmap = decode(getIntent().getData());
		if (bitmap == null) {
			Utils.showToast(this, "无法读取图片");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.photo_crop_main)).setImageBitmap(bitmap);
		findViewById(R.id.photo_crop_cancel).setOnClickListener(this);
		findViewById(R.id.photo_crop_done).setOnClickListener(this);
	}

	// 读取图片，过大时先缩小
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the stream has to be opened a second
			// time for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// The sample doubles while the next halving still meets both target sizes. For
			// example, a 4000×3000 image with targets of 1000×750 passes at sample 1 and 2 and
			// stops at 4.
			while (opts.outWidth / (sample * 2) >= Constant.Photo.WIDTH
					&& opts.outHeight / (sample * 2) >= Constant.Photo.HEIGHT) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.photo_crop_done:
			String path = crop();
			if (path == null) {
				Utils.showToast(this, "保存图片失败");
				return;
			}
			Intent data = new Intent();
			data.putExtra("data", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	// 取中间部分，缩放到 Constant.Photo 的大小之内，存入缓存目录
	private String crop() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		// Starts from the full width and derives the height; if that height is too tall, the
		// height becomes the limit. For example, 800×600 with ratio 2 gives ch=400, which fits, so
		// the crop is 800×400 starting at y=100.
		int ch = Math.round(w / ratio);
		if (ch > h) {
			ch = h;
			cw = Math.round(h * ratio);
		}
		int outW = Constant.Photo.WIDTH;
		// The output size follows the same rule, applied against the Photo width and height
		// limits.
		int outH = Math.round(outW / ratio);
		if (outH > Constant.Photo.HEIGHT) {
			outH = Constant.Photo.HEIGHT;
			outW = Math.round(outH * ratio);
		}
		// The offsets centre the crop; when the leftover is odd, halving drops the extra pixel on
		// the far side.
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, outW, outH, true);
		try {
			File dir = new File(Constant.Photo.PATH);
			dir.mkdirs();
			File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
