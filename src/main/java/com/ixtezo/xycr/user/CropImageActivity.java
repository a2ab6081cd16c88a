/*
 * Loads a picked image, lets the user crop it in a CropImageView, and returns the crop to the
 * caller as a PNG file path. The source comes from the intent: its data Uri is used first,
 * otherwise the IMAGE_FILE extra, and IMAGE_TYPE selects the shape. Type 2 gives a 3:2 crop saved
 * as is, while any other type gets a rounded-corner result; both are reduced with 200x200 bounds
 * before saving.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.cropper.CropImageView;
import com.ixtezo.xycr.util.BitmapUtil;
import com.ixtezo.xycr.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 剪裁图片
 * 
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private CropImageView cropImageView;
	private Uri imageUri;
	private File image;
	private Bitmap bitmap;
	/**
	 * Read from IMAGE_TYPE with default 0; only the value 2 is treated specially, both when
	 * setting up the cropper and when saving.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		imageUri = getIntent().getData();
		image = (File) getIntent().getSerializableExtra("IMAGE_FILE");
		type = getIntent().getIntExtra("IMAGE_TYPE", 0);
		initViews();
	}

	private void initViews() {
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		try {
			if (imageUri != null) {
				// The source bitmap is loaded through BitmapUtil with 600x600 bounds; any
				// exception from loading or from setting up the view only shows a toast and leaves
				// the screen open.
				bitmap = BitmapUtil.getInstance().compressBitmap(imageUri, 600,
						600);
			} else if (image != null) {
				bitmap = BitmapUtil.getInstance().compressBitmap(
						image.getAbsolutePath(), 600, 600);
			}
			if (type == 2) {
				cropImageView.setAspectRatio(3, 2);
			}
			cropImageView.setFixedAspectRatio(true);
			cropImageView.setGuidelines(0);
			cropImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Tools.showToast("获取图片异常");
			e.printStackTrace();
		}
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		Button confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			Intent intent = new Intent();
			if (type == 2) {
				intent.putExtra(
						"FILE_PATH",
						saveImageFile(BitmapUtil.getInstance()
								.compressBitmap(cropImageView.getCroppedImage(),
										200, 200)));
			} else {
				// For every type other than 2, the compressed crop is passed through
				// getRoundedCornerBitmap with 100 before it is saved.
				intent.putExtra(
						"FILE_PATH",
						saveImageFile(BitmapUtil.getInstance()
								.getRoundedCornerBitmap(BitmapUtil.getInstance()
										.compressBitmap(
												cropImageView.getCroppedImage(),
												200, 200), 100)));
			}
			// Callers read the saved file's absolute path from the FILE_PATH extra of this
			// RESULT_OK intent.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 将剪裁后的图片保存为临时PNG文件，返回文件路径
	 */
	private String saveImageFile(Bitmap bitmap) {
		File file = null;
		FileOutputStream out = null;
		try {
			file = new File(Tools.getTempImgPath());
			// The temp file is marked for deletion when the JVM exits, so the returned path lasts
			// only as long as the current process.
			file.deleteOnExit();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
