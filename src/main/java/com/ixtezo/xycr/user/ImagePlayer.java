/*
 * Shows a single image full-screen from the IMAGE_URL extra, in a TouchImageView loaded by
 * ImageLoader, and closes on any tap on the image. Only URLs ending in .png, .jpg or .jpeg are
 * shown; any other suffix shows a toast and finishes.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.ui.TouchImageView;
import com.ixtezo.xycr.util.ImageLoaderConfig;

/**
 * 图片播放界面
 * 
 */
public class ImagePlayer extends Activity implements View.OnClickListener {

	private LinearLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_player);
		initView();
	}

	private void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.image_player_container);
		String imageUrl = getIntent().getStringExtra("IMAGE_URL");
		// The suffix is everything from the last dot, with its case kept, so photo.JPG yields
		// ".JPG" and is rejected.
		String suffix = imageUrl.substring(imageUrl.lastIndexOf("."));
		if (suffix.equals(".png") || suffix.equals(".jpg")
				|| suffix.equals(".jpeg")) {
			newImageView(imageUrl);
		} else {
			Toast.makeText(this, "不支持此图片类型", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void newImageView(String imageUrl) {
		TouchImageView imageView = new TouchImageView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setOnClickListener(this);
		// Loading is asynchronous: the view is added right away and the image appears when
		// ImageLoader delivers it, using the display options from ImageLoaderConfig.init(3).
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				ImageLoaderConfig.init(3).getDisplayImageOptions(),
				new ImageShowListener());
		mainLayout.addView(imageView);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
