/*
 * Collects two photos, an identity card and a school card, uploads each one, and then submits the
 * server file names together with the encrypted user id as an upgrade request. Each photo goes
 * through the same steps: a tap on its image opens a dialog, the user picks from the gallery or
 * takes a picture, CropImageActivity crops it under request code 2, and doUploadFile sends it.
 * lockType is shared by the dialog, onActivityResult and the upload callbacks. It records which
 * photo is in progress and blocks a second one until it is set back to 0 on success, failure or
 * cancel. A successful submission sets RESULT_OK for the caller.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.UpgradeHttpIn;
import com.ixtezo.xycr.net.support.UpgradeHttpOut;
import com.ixtezo.xycr.net.support.UploadHttpIn;
import com.ixtezo.xycr.net.support.UploadHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.ImageLoaderConfig;
import com.ixtezo.xycr.util.SystemUtil;
import com.ixtezo.xycr.util.Tools;

import java.io.File;

import org.json.JSONObject;

/**
 * 超人升级
 * 
 */
public class UpgradeActivity extends Activity implements View.OnClickListener {

	/**
	 * The crop step is started with the literal request code 2, which must stay different from
	 * these two codes.
	 */
	private final int IMAGE_REQUEST_CODE = 0; // 相册
	private final int CAMERA_REQUEST_CODE = 1; // 相机

	private ImageView iv_identify, iv_school; // 身份，学校
	private int lockType; // 锁类型: 0.关闭,1.身份照,2.学校照
	/**
	 * Server file names returned by successful uploads; each stays null until its upload succeeds,
	 * and doUpgrade refuses to submit while either is null.
	 */
	private String identifyCard, schoolCard;

	/**
	 * The camera writes its picture to this file, and the same file is then handed to the crop
	 * activity.
	 */
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.activity_upgrade);
		findViewById(R.id.title_bar_return).setOnClickListener(this);

		iv_identify = (ImageView) findViewById(R.id.upgrade_identify_image);
		iv_school = (ImageView) findViewById(R.id.upgrade_school_image);
		lockType = 0;

		iv_identify.setOnClickListener(this);
		iv_school.setOnClickListener(this);
		findViewById(R.id.upgrade).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_identify_image:
			// A tap only starts a new pick when no other photo is in progress; taps on either
			// image are ignored while lockType is 1 or 2.
			if (lockType == 0) { // 身份证照
				lockType = 1;
				showPictureDialog();
			}
			break;
		case R.id.upgrade_school_image:
			if (lockType == 0) { // 校园卡照
				lockType = 2;
				showPictureDialog();
			}
			break;
		case R.id.upgrade:
			doUpgrade();
			break;
		case R.id.title_bar_return:
			finish();
			break;
		}
	}

	/**
	 * Titles the dialog by lockType. Item 0 of the array opens the gallery and item 1 opens the
	 * camera. The negative button and the cancel listener both reset lockType to 0 so the images
	 * can be tapped again.
	 */
	private void showPictureDialog() {
		String title;
		if (lockType == 1) {
			title = "身份证照";
		} else {
			title = "学生卡照";
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(
						MainApp.getContext().getResources()
								.getStringArray(R.array.portrait_selector),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intentFromGallery = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
									break;
								case 1:
									// The temp file is created before the storage check, so
									// tempFile is replaced even when the camera is not launched.
									tempFile = new File(SystemUtil.getInstance()
											.getTempFile());
									if (SystemUtil.getInstance()
											.isSdcardExist()) {
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intentFromCapture
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(tempFile));
										startActivityForResult(
												intentFromCapture,
												CAMERA_REQUEST_CODE);
									} else {
										// No activity is started without storage, so no result
										// will come back to release the lock; it is released here
										// instead.
										lockType = 0;
									}
									break;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						lockType = 0;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						lockType = 0;
					}
				}).show();
	}

	/**
	 * 执行申请超人
	 */
	private void doUpgrade() {
		// Checks the identity photo first, then the school photo; the request is only sent once
		// both uploads have produced file names.
		if (identifyCard == null) {
			Tools.showToast("请上传身份证正面照");
		} else if (schoolCard == null) {
			Tools.showToast("请上传校园卡正面照");
		} else {
			UpgradeHttpIn in = new UpgradeHttpIn();
			// The user id is sent as a DES-encrypted string under "_id".
			in.addData("_id",Des.encryptDES(String.valueOf(UserData.getInstance().id)),true);
			in.addData("super_id_pic", identifyCard, true);
			in.addData("super_school_pic", schoolCard, true);
			in.setActionListener(new HttpIn.ActionListener<UpgradeHttpOut>() {
				@Override
				public void onSuccess(UpgradeHttpOut result) {
					Tools.showToast("提交成功，请静候结果");
					// RESULT_OK lets the caller refresh its upgrade button after the request is
					// submitted.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					Tools.showToast(errInfo);
				}
			});
			HttpClient.post(in);
		}
	}

	/**
	 * 上传文件
	 */
	private void doUploadFile(String filePath) {
		File imageFile = new File(filePath);
		// A missing path or a directory falls through to the error toast and releases the lock.
		if (imageFile.isFile() && imageFile.exists()) {
			UploadHttpIn in = new UploadHttpIn();
			in.addData("file", imageFile, true);
			in.setActionListener(new HttpIn.ActionListener<UploadHttpOut>() {
				@Override
				public void onSuccess(UploadHttpOut result) {
					Tools.showToast("上传成功");
					if (lockType == 1) {
						identifyCard = result.fileName;
					} else {
						schoolCard = result.fileName;
					}
					ImageLoader
							.getInstance()
							.displayImage(
									"http://" + HttpIn.SERVER + "/images/"
											+ result.fileName,
									lockType == 1 ? iv_identify : iv_school,
									ImageLoaderConfig.init(0)
											.getDisplayImageOptions(),
									new ImageShowListener());
					// Releases the lock once the name is stored and the display request has
					// started, so the other image becomes tappable.
					lockType = 0;
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					Tools.showToast(errInfo);
					lockType = 0;
				}
			});
			// The toast is picked from lockType before posting, while the value still names the
			// photo being uploaded.
			if (lockType == 1) {
				Tools.showToast("身份证照上传中...");
			} else {
				Tools.showToast("学生卡照上传中...");
			}
			HttpClient.post(in);
		} else {
			Tools.showToast("图片文件获取失败");
			lockType = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled picker, camera or crop, resets
		// lockType so a new pick can start.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result intent is reused as-is: it keeps its picked image URI and is
				// redirected to CropImageActivity with the same extras the camera path uses.
				data.setClass(UpgradeActivity.this, CropImageActivity.class);
				data.putExtra("IMAGE_TYPE", 2);
				data.putExtra("IMAGE_FILE", tempFile);
				startActivityForResult(data, 2);
				break;
			case 2: // 裁剪结果
				// The crop result carries the cropped image path under "FILE_PATH"; it is ignored
				// if the lock was already released.
				if (data != null && lockType > 0) {
					doUploadFile(data.getStringExtra("FILE_PATH"));
				} else {
					lockType = 0;
				}
				break;
			case CAMERA_REQUEST_CODE:
				// The camera returns its picture in tempFile rather than in the result data, so a
				// new intent is built that points the crop step at that file.
				Intent intent = new Intent();
				intent.setClass(UpgradeActivity.this, CropImageActivity.class);
				intent.putExtra("IMAGE_TYPE", 2);
				intent.putExtra("IMAGE_FILE", tempFile);
				startActivityForResult(intent, 2);
				break;
			}
		} else {
			lockType = 0;
		}
	}

}
