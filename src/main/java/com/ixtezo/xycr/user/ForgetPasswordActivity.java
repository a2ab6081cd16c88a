/*
 * Resets a password in two steps: a verification code is requested for the phone number, then the
 * code and a new password are submitted. Phone, code and password are DES-encrypted with
 * Des.encryptDES before sending. A successful code request stores the returned CheckCode and
 * starts a one-second Timer that counts down on the send button; doSubmit compares the encrypted
 * phone with checkCode.tel and checks its age before posting the change. The timer is cancelled in
 * onDestroy.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.CheckCode;
import com.ixtezo.xycr.net.support.AlterPasswordHttpIn;
import com.ixtezo.xycr.net.support.AlterPasswordHttpOut;
import com.ixtezo.xycr.net.support.SecurityCodeHttpIn;
import com.ixtezo.xycr.net.support.SecurityCodeHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	private EditText et_tel, et_code, et_pwd_new, et_pwd_again;
	private TextView btn_send, btn_submit;
	private UserData userData;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Countdown value shown on the send button; it is reset to 60 each time startTimer runs.
	 */
	private int second = 60;
	/**
	 * Set only by a successful code request and null until then; while it is null, doSubmit
	 * reports a code error.
	 */
	private CheckCode checkCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.activity_forget_password);
		initData();
		initUI();
		combine();
	}

	private void initData() {
		userData = UserData.getInstance();
	}

	private void initUI() {
		et_tel = (EditText) findViewById(R.id.forget_tel);
		et_code = (EditText) findViewById(R.id.forget_code);
		et_pwd_new = (EditText) findViewById(R.id.forget_password_new);
		et_pwd_again = (EditText) findViewById(R.id.forget_password_again);
		btn_send = (TextView) findViewById(R.id.forget_send);
		btn_submit = (TextView) findViewById(R.id.forget_submit);
	}

	private void combine() {
		// The phone field starts with the tel stored in UserData.
		et_tel.setText(userData.tel);
		findViewById(R.id.title_bar_return).setOnClickListener(this);
		findViewById(R.id.forget_send).setOnClickListener(this);
		findViewById(R.id.forget_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_return:
			finish();
			break;
		case R.id.forget_send:
			doSend();
			break;
		case R.id.forget_submit:
			doSubmit();
			break;
		}
	}

	/**
	 * 发送验证码，开始定时器
	 */
	private void doSend() {
		String tel = et_tel.getText().toString();
		if (tel.length() == 0) {
			Tools.showToast("请输入手机号");
			et_tel.requestFocus();
		} else if (!Tools.checkTel(tel)) {
			Tools.showToast("手机号格式错误");
			et_tel.requestFocus();
		} else {
			SecurityCodeHttpIn in = new SecurityCodeHttpIn();
			in.addData("super_tel", Des.encryptDES(tel), true);
			// code_type 2 goes with this request; the send button stays disabled until the request
			// fails or the countdown ends.
			in.addData("code_type", 2, true);
			btn_send.setEnabled(false);
			in.setActionListener(new HttpIn.ActionListener<SecurityCodeHttpOut>() {
				@Override
				public void onSuccess(SecurityCodeHttpOut result) {
					Tools.showToast("验证码已经发送");
					startTimer();
					checkCode = result.checkCode;
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					btn_send.setEnabled(true);
					Tools.showToast(errInfo);
				}
			});
			HttpClient.post(in);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 开启定时器，设置接听时间60秒
	 */
	private void startTimer() {
		if (timer == null) {
			// The Timer is created once and kept across repeated sends; it runs on a non-daemon
			// thread named check_code_forget.
			timer = new Timer("check_code_forget", false);
		}
		// A fresh TimerTask is needed each time because a java.util.TimerTask cannot be scheduled
		// again once it has been scheduled or cancelled.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(secondTimer);
			}
		};
		second = 60;
		// The first tick comes after 500 ms, then one per second; each tick hops to the UI thread
		// because the button can only be changed there.
		timer.schedule(timerTask, 500, 1000);
	}

	/**
	 * 定时器接听一秒执行
	 */
	private Runnable secondTimer = new Runnable() {
		@Override
		public void run() {
			// Trace: the first tick shows 60 and leaves 59; the tick that shows 1 drops second to
			// 0, so the label is at once replaced by the send text, the button is enabled and the
			// task is cancelled, about 60.5 s after the start.
			btn_send.setText(second + "秒后重发");
			second--;
			if (second <= 0) {
				btn_send.setText("发送验证码");
				btn_send.setEnabled(true);
				timerTask.cancel();
			}
		}
	};

	/**
	 * 提交修改数据
	 */
	private void doSubmit() {
		String tel = et_tel.getText().toString();
		String code = et_code.getText().toString();
		String pwd = et_pwd_new.getText().toString();
		String pwd_again = et_pwd_again.getText().toString();
		if (tel.length() == 0) {
			Tools.showToast("手机号为空");
			et_tel.requestFocus();
		} else if (!Tools.checkTel(tel)) {
			Tools.showToast("手机号格式错误");
			et_tel.requestFocus();
		} else if (code.length() == 0) {
			Tools.showToast("验证码为空");
			et_code.requestFocus();
		} else if (pwd.length() == 0) {
			Tools.showToast("密码为空");
			et_pwd_new.requestFocus();
		} else if (pwd.length() < 6) {
			Tools.showToast("密码长度不少于6位");
			et_pwd_new.requestFocus();
		} else if (pwd.length() > 16) {
			Tools.showToast("密码长度不大于16位");
			et_pwd_new.requestFocus();
		} else if (pwd_again.length() == 0) {
			Tools.showToast("请再此输入密码");
			et_pwd_again.requestFocus();
		} else if (!pwd_again.equals(pwd)) {
			Tools.showToast("密码不一致");
			et_pwd_again.requestFocus();
		} else {
			tel = Des.encryptDES(tel);
			code = Des.encryptDES(code);
			pwd = Des.encryptDES(pwd);
			// checkCode.tel is compared with the encrypted phone, so the number must match the one
			// the code was requested for.
			if (checkCode != null && tel.equals(checkCode.tel)) {
				// 验证码有效期10分钟
				if (checkCode.time + 600000L < System
						.currentTimeMillis()) {
					Tools.showToast("验证码已过期");
				} else {
					btn_submit.setEnabled(false);
					AlterPasswordHttpIn in = new AlterPasswordHttpIn();
					in.addData("super_tel", tel, true);
					in.addData("identifying_code", code, true);
					in.addData("super_pwd", pwd, true);
					in.setActionListener(new HttpIn.ActionListener<AlterPasswordHttpOut>() {
						@Override
						public void onSuccess(AlterPasswordHttpOut result) {
							btn_submit.setEnabled(true);
							Tools.showToast("修改成功");
							finish();
						}

						@Override
						public void onFailure(String errInfo, JSONObject jsonObject) {
							Tools.showToast(errInfo);
							btn_submit.setEnabled(true);
						}
					});
					HttpClient.post(in);
				}
			} else {
				Tools.showToast("验证码错误");
			}

		}
	}
}
