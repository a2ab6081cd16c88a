/*
 * Shows the user's wallet balance and starts a withdrawal: the entered amount and real name are
 * checked, stored on the shared app context, and then a WeChat authorization request is sent.
 * onCreate registers the WeChat API, clears the wallet's unread flag on the server if it is set,
 * binds the views and wires the two click targets. When the activity comes back into view and the
 * shared result code is RESULT_OK, onRestart shows the balance again from UserData, empties both
 * inputs and repeats the unread-flag check.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.support.ReadWalletHttpIn;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
钱包页面
 */

public class WalletActivity extends Activity implements View.OnClickListener{
    /**
     * Built while the activity is constructed, before onCreate; initData registers it, and that
     * must happen before doTakeMoney sends a request through it.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private TextView tv_money;//余额
    private EditText et_money;//提现金额
    private EditText et_name;//真实姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_wallet);
        // initData does not touch views, but initUI must run before onRestart or doTakeMoney can
        // run, because both read the three view fields it assigns.
        initData();
        initUI();
        combine();
    }

    private void initData() {
        //向微信注册
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        alterReadTag();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The result code is app-wide state; setting it back to 0 straight away means a later
        // restart without a new RESULT_OK leaves the screen as it is.
        if (MainApp.getContext().getResultCode() == Activity.RESULT_OK) {
            MainApp.getContext().setResultCode(0);
            tv_money.setText(String.valueOf(UserData.getInstance().wallet));
            et_money.setText("");
            et_name.setText("");
            alterReadTag();
        }
    }

    //修改已查看标识
    private void alterReadTag() {
        // The readable flag makes this a one-shot: it is cleared and synced locally before the
        // request is posted, so repeat calls send nothing until UserData sets it to true again.
        if (UserData.getInstance().readable) {
            UserData.getInstance().readable = false;
            UserData.getInstance().syncData();
            ReadWalletHttpIn in = new ReadWalletHttpIn();
            // The user id is DES-encrypted and hex-encoded by Des.encryptDES before it is added to
            // the request.
            in.addData("_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), true);
            HttpClient.post(in);
        }
    }

    private void initUI() {
        tv_money = (TextView) findViewById(R.id.wallet_money);
        tv_money.setText(String.valueOf(UserData.getInstance().wallet));
        et_money = (EditText) findViewById(R.id.wallet_cash_money);
        et_name = (EditText) findViewById(R.id.wallet_cash_name);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.wallet_tack_money).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                this.finish();
                break;
            case R.id.wallet_tack_money://提现
                doTakeMoney();
                break;
        }
    }

    //提现
    private void doTakeMoney() {
        //验证提现金额
        String moneyStr = et_money.getText().toString();
        // Each failed check shows a toast and stops there, so only a fully valid amount and name
        // reach the WeChat request.
        if (moneyStr.length() == 0) {//金额为空
            Tools.showToast("提现金额不能为空");
            et_money.forceLayout();
        } else {//金额不为空
            int money;
            try {
                // Integer.parseInt also accepts a leading sign: "-5" parses here and the range
                // check below rejects it, while "abc" or a number beyond int range ends in the
                // catch.
                money = Integer.parseInt(moneyStr);//将提现金额转为int
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Tools.showToast("提现金额错误");
                et_money.forceLayout();
                return;
            }
            // The bounds are exclusive: 0 and 10000 are rejected and 1 to 9999 are allowed.
            if (money <= 0 || money >= 10000) {//判断提现金额范围
                Tools.showToast("提现金额需在(0, 10000)范围内");
                et_money.forceLayout();
            } else if (money > UserData.getInstance().wallet) {//判断账户余额
                Tools.showToast("提现金额大于账号余额");
                et_money.forceLayout();
            } else {//提现金额合法
                //验证真实姓名
                String name = et_name.getText().toString();
                if (name.length() == 0) {//姓名为空
                    Tools.showToast("姓名不能为空");
                    et_name.forceLayout();
                } else {//姓名不为空
                    //进行微信操作
                    MainApp.getContext().setMoney(money);//传入业务参数
                    MainApp.getContext().setName(name);//传入业务参数
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "xycr";
                    msgApi.sendReq(req);
                }
            }
        }
    }
}
