/*
 * Shows the about screen: the title bar, a version label built from the shared VersionData
 * instance, and a set of rows whose clicks are all routed through one onClick. Four of the rows
 * open WebViewActivity with a title and a page address on HttpIn.SERVER, and the return button
 * closes the screen.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.VersionData;
import com.ixtezo.xycr.net.HttpIn;

/**
 * 关于界面
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.activity_about);
		// initData is empty; initUI and combine must run after setContentView because both look up
		// views in activity_about.
		initData();
		initUI();
		combine();
	}

	private void initData() {
	}

	private void initUI() {
		TextView tv_version = (TextView) findViewById(R.id.about_version_name);
		tv_version.setText("校园超人 V" + VersionData.getInstance().curVersionName);
	}

	private void combine() {
		// The activity itself is the listener for every row, and onClick tells them apart by view
		// id.
		findViewById(R.id.title_bar_return).setOnClickListener(this);
		findViewById(R.id.about_protocol).setOnClickListener(this);
		findViewById(R.id.about_function).setOnClickListener(this);
		findViewById(R.id.about_notice).setOnClickListener(this);
		findViewById(R.id.about_feedback).setOnClickListener(this);
		findViewById(R.id.about_update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each web case builds the same kind of intent: WEB_TITLE for the header text and WEB_URL
		// as a plain http address made from HttpIn.SERVER plus a page name, e.g. SERVER +
		// "/notice.html".
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_bar_return:
			finish();
			break;
		case R.id.about_protocol:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WEB_TITLE", "用户协议");
			intent.putExtra("WEB_URL", "http://" + HttpIn.SERVER + "/agreement.html");
			startActivity(intent);
			break;
		case R.id.about_function:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WEB_TITLE", "功能介绍");
			intent.putExtra("WEB_URL", "http://" + HttpIn.SERVER + "/introduce.html");
			startActivity(intent);
			break;
		case R.id.about_notice:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WEB_TITLE", "系统通知");
			intent.putExtra("WEB_URL", "http://" + HttpIn.SERVER + "/notice.html");
			startActivity(intent);
			break;
		case R.id.about_feedback:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WEB_TITLE", "用户反馈");
			intent.putExtra("WEB_URL", "http://" + HttpIn.SERVER + "/help.html");
			startActivity(intent);
			break;
		}
	}

}
