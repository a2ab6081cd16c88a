/*
 * Shows the page named by the WEB_URL extra, with the WEB_TITLE extra as its title; the title
 * bar's return button closes it.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtezo.xycr.R;

/**
 * 网页界面
 *
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		((TextView) findViewById(R.id.title_bar_title)).setText(getIntent()
				.getStringExtra("WEB_TITLE"));
		findViewById(R.id.title_bar_return).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.web_view);
		// 在本界面内打开链接
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
	}

	@Override
	public void onClick(View v) {
		// The return button is the only view registered with this listener, so no other id arrives
		// here.
		switch (v.getId()) {
		case R.id.title_bar_return:
			finish();
			break;
		}
	}
}
