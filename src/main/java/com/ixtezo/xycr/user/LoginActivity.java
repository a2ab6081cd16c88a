/*
 * Logs a user in by phone and password, or sends them to registration. doLogin checks the fields
 * in order and stops at the first failure, then DES-encrypts both values and posts a LoginHttpIn
 * request. A successful login and a registration that returns RESULT_OK take the same path: start
 * MainActivity, bind the main service through MainApp, and finish this screen.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtezo.xycr.MainActivity;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.LoginHttpIn;
import com.ixtezo.xycr.net.support.LoginHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;

import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult recognise the registration result.
	 */
	private static final int REQUEST_CODE_REGISTER = 0;
	private EditText et_tel, et_pwd;
	private UserData userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.activity_login);
		initData();
		initUI();
		combine();
	}

	private void initData() {
		userData = UserData.getInstance();
	}

	private void initUI() {
		et_tel = (EditText) findViewById(R.id.login_tel);
		et_pwd = (EditText) findViewById(R.id.login_password);
	}

	private void combine() {
		// Prefills the phone field from the tel stored in UserData.
		et_tel.setText(userData.tel);
		findViewById(R.id.title_bar_return).setOnClickListener(this);
		findViewById(R.id.user_forget_password).setOnClickListener(this);
		findViewById(R.id.user_register_lazy).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_return:
			finish();
			break;
		case R.id.user_forget_password:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.user_register_lazy:
			// Started for a result so that a finished registration can skip the login form.
			startActivityForResult(
					new Intent(this, RegisterLazyActivity.class),
					REQUEST_CODE_REGISTER);
			break;
		case R.id.login:
			doLogin();
			break;
		}
	}

	/**
	 * 登陆验证
	 */
	private void doLogin() {
		String tel = et_tel.getText().toString();
		String pwd = et_pwd.getText().toString();
		// Rules: the phone must be non-empty and pass Tools.checkTel, and the password must be 6
		// to 16 characters inclusive; e.g. a 5-character password gets the too-short toast and
		// focus moves to the password field.
		if (tel.length() == 0) {
			Tools.showToast("手机号为空");
			et_tel.requestFocus();
		} else if (!Tools.checkTel(tel)) {
			Tools.showToast("手机号格式错误");
			et_tel.requestFocus();
		} else if (pwd.length() == 0) {
			Tools.showToast("密码为空");
			et_pwd.requestFocus();
		} else if (pwd.length() < 6) {
			Tools.showToast("密码长度不少于6位");
			et_pwd.requestFocus();
		} else if (pwd.length() > 16) {
			Tools.showToast("密码长度不大于16位");
			et_pwd.requestFocus();
		} else {
			tel = Des.encryptDES(tel);
			pwd = Des.encryptDES(pwd);
			LoginHttpIn in = new LoginHttpIn();
			in.addData("super_tel", tel, true);
			in.addData("super_pwd", pwd, true);
			in.setActionListener(new HttpIn.ActionListener<LoginHttpOut>() {
				@Override
				public void onSuccess(LoginHttpOut result) {
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class));
					MainApp.getContext().bindMainService();
					finish();
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					// On failure the server's error text is shown and the user stays on this
					// screen to retry.
					Tools.showToast(errInfo);
				}
			});
			HttpClient.post(in);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as the user backing out of registration, leave the
		// login screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTER:
				startActivity(new Intent(this, MainActivity.class));
				MainApp.getContext().bindMainService();
				finish();
				break;
			}
		}
	}

}
