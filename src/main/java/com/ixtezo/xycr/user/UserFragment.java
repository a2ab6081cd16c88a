/*
 * The "my" tab: it shows the portrait, name and phone from the UserData singleton and offers
 * shortcuts to orders, the wallet, About, logout and the upgrade flow. Whether the user is a super
 * user decides what is shown: an upgrade button whose text depends on status, or the super order
 * section. The wallet icon shows a reminder when readable is set. When the stored state may be out
 * of date (a super user whose readable is false, or a non-super user whose status is above 1),
 * gainUserData fetches the user again and redraws the button and wallet icon. UpgradeActivity is
 * started with REQUEST_CODE_UPGRADE, and its OK result is handled in onActivityResult.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.mode.ImageShowListener;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.GainUserHttpIn;
import com.ixtezo.xycr.net.support.GainUserHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.ImageLoaderConfig;
import com.ixtezo.xycr.util.Tools;

import org.json.JSONObject;

/**
 * 用户，我的
 * 
 */

public class UserFragment extends Fragment implements View.OnClickListener {

	/**
	 * Matched in onActivityResult to know that the result comes from UpgradeActivity.
	 */
	private static final int REQUEST_CODE_UPGRADE = 1;

	private TextView tv_wallet;
	private Button btn_upgrade;
	/**
	 * Views for the super-user order section; they are only shown, and only get a click listener,
	 * for super users.
	 */
	private View layout_order_super, view_order_pay_super;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user, container,
				false);
		// The return button is hidden and the title bar action text is reused as the entry to
		// About.
		rootView.findViewById(R.id.title_bar_return).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.title_bar_title))
				.setText(R.string.fragment_user);
		TextView action = (TextView) rootView.findViewById(R.id.title_bar_action_text);
		action.setVisibility(View.VISIBLE);
		action.setText(R.string.activity_about);
		action.setOnClickListener(this);

		UserData userData = UserData.getInstance();
		ImageView portrait = (ImageView) rootView
				.findViewById(R.id.user_portrait);
		TextView name = (TextView) rootView.findViewById(R.id.user_name);
		TextView tel = (TextView) rootView.findViewById(R.id.user_tel);
		layout_order_super = rootView.findViewById(R.id.user_order_super);
		view_order_pay_super = rootView.findViewById(R.id.user_order_pay_super);
		

		ImageLoader
				.getInstance()
				.displayImage(
						userData.portrait,
						portrait,
						ImageLoaderConfig.init(1)
								.getDisplayImageOptions(),
						new ImageShowListener());
		name.setText(userData.name);
		tel.setText(userData.tel);

		btn_upgrade = (Button) rootView.findViewById(R.id.user_upgrade);
		// For non-super users the button stays clickable whatever its text. Status 2 shows the
		// waiting text and any other status shows the upgrade text, and onClick decides what a tap
		// does from the status.
		if (!userData.isSuper) {
			btn_upgrade.setVisibility(View.VISIBLE);
			btn_upgrade.setOnClickListener(this);
			if(UserData.getInstance().status==2){
				btn_upgrade.setText("等待审核中");
			}else{
				btn_upgrade.setText("升级为超人");
			}
		} else {
			btn_upgrade.setVisibility(View.GONE);
			layout_order_super.setVisibility(View.VISIBLE);
			view_order_pay_super.setOnClickListener(this);
		}

		tv_wallet = (TextView) rootView.findViewById(R.id.user_wallet);
		if (userData.readable) {
			tv_wallet.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.user_wallet_remind, 0, 0, 0);
		} else {
			tv_wallet.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.user_wallet, 0, 0, 0);
		}
		rootView.findViewById(R.id.user_wallet).setOnClickListener(this);
		rootView.findViewById(R.id.user_order_history)
				.setOnClickListener(this);
		rootView.findViewById(R.id.user_order_all).setOnClickListener(this);
		rootView.findViewById(R.id.user_order_pay_layer).setOnClickListener(this);
		rootView.findViewById(R.id.user_order_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.user_logout).setOnClickListener(this);

		// Example: a non-super user with status 1 triggers no fetch, while status 2, 3 or 4 does.
		// A super user triggers a fetch only while readable is false.
		if ((userData.isSuper && !userData.readable)
				|| (!userData.isSuper && userData.status > 1)) {
			gainUserData();
		}

		return rootView;
	}

	/**
	 * 获取用户数据
	 */
	private void gainUserData() {
		GainUserHttpIn in = new GainUserHttpIn();
		in.addData("_id",Des.encryptDES(String.valueOf(UserData.getInstance().id)),true);
		in.setActionListener(new HttpIn.ActionListener<GainUserHttpOut>() {
			@Override
			public void onSuccess(GainUserHttpOut result) {
				// Button visibility follows the response's isSuper, while the button text and the
				// wallet icon are read from the UserData singleton.
				if (result.userData.isSuper) {
					btn_upgrade.setVisibility(View.GONE);
					layout_order_super.setVisibility(View.VISIBLE);
					view_order_pay_super.setOnClickListener(UserFragment.this);
				} else {
					btn_upgrade.setVisibility(View.VISIBLE);
					if(UserData.getInstance().status==2){
						btn_upgrade.setText("等待审核中");
					}else{
						btn_upgrade.setText("升级为超人");
					}
				}
				if (UserData.getInstance().readable) {
					tv_wallet.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.user_wallet_remind, 0, 0, 0);
				} else {
					tv_wallet.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.user_wallet, 0, 0, 0);
				}
			}

			// On failure the views keep what onCreateView drew.
			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
			}
		});
		HttpClient.post(in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_user_top: // 头像信息上面一部分
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;
		case R.id.user_wallet: // 我的钱包
			// Only the icon is reset here; UserData.readable itself is left unchanged.
			if (UserData.getInstance().readable) {
				tv_wallet.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.user_wallet, 0, 0, 0);
			}
			startActivity(new Intent(getActivity(), WalletActivity.class));
			break;
		case R.id.user_order_history: // 历史订单
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			// Order screens are told what to show through ORDER_STATUS, and ROLE for the two
			// pending-payment entries, using the values the case comments describe; "all orders"
			// sends no extras.
			intent.putExtra("ORDER_STATUS", 4);
			startActivity(intent);
			break;
		case R.id.user_order_cancel: // 取消订单
			Intent intent2 = new Intent(getActivity(), OrderActivity.class);
			intent2.putExtra("ORDER_STATUS", 0);
			startActivity(intent2);
			break;
		case R.id.user_order_all: // 全部订单
			startActivity(new Intent(getActivity(), OrderActivity.class));
			break;
		case R.id.user_order_pay_layer: // 用户待付款
			Intent intent3 = new Intent(getActivity(), OrderActivity.class);
			intent3.putExtra("ORDER_STATUS", 2);
			intent3.putExtra("ROLE", 2);
			startActivity(intent3);
			break;
		case R.id.user_order_pay_super: // 超人待付款
			Intent intent4 = new Intent(getActivity(), OrderActivity.class);
			intent4.putExtra("ORDER_STATUS", 2);
			intent4.putExtra("ROLE", 1);
			startActivity(intent4);
			break;
		case R.id.user_upgrade: // 升级为超人
			// Statuses 1 and 4, and any status not listed, open UpgradeActivity. Status 2 only
			// shows a toast, and status 3 fetches the user again to pick up the new state.
			switch (UserData.getInstance().status) {
			case 1: // 初始化
				startActivityForResult(new Intent(getActivity(),
						UpgradeActivity.class), REQUEST_CODE_UPGRADE);
				break;
			case 2: // 正在审核中
				Tools.showToast("信息正在审核中，耐心等待");
				break;
			case 3: // 审核通过
				Tools.showToast("信息审核成功，更新中...");
				gainUserData();
				break;
			case 4: // 审核不通过
				Tools.showToast("信息审核失败，重新提交");
				startActivityForResult(new Intent(getActivity(),
						UpgradeActivity.class), REQUEST_CODE_UPGRADE);
				break;
			default:
				startActivityForResult(new Intent(getActivity(),
						UpgradeActivity.class), REQUEST_CODE_UPGRADE);
				break;
			}
			break;
		case R.id.user_logout: // 退出登录
			// Clears the user data and unbinds the main service before opening login. Finishing
			// the host activity removes it from the back stack.
			UserData.logout();
			MainApp.getContext().unbindMainService();
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
			break;
		case R.id.title_bar_action_text: // 关于我们
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_UPGRADE:
				// The super-or-not decision is read from the singleton after the upgrade screen
				// returns; only the button is updated here.
				if (UserData.getInstance().isSuper) {
					btn_upgrade.setVisibility(View.GONE);
				} else {
					btn_upgrade.setVisibility(View.VISIBLE);
					if(UserData.getInstance().status==2){
						btn_upgrade.setText("等待审核中");
					}else{
						btn_upgrade.setText("升级为超人");
					}
				}
				break;
			}
		}
	}

}
