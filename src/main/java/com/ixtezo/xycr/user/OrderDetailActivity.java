/*
 * Shows one order received as a parcelable extra, fills its type, route, request text and price,
 * and picks action buttons from the pairing of role and order status. Grab, cancel and pay each
 * post a request with the order and user ids encrypted through Des. A successful grab or cancel
 * finishes with RESULT_OK so OrderActivity reloads. Payment stores the order id on MainApp and
 * sends the server-built request through msgApi. A later RESULT_OK left on MainApp is picked up in
 * onRestart and forwarded the same way. A status-2 order also offers a chat screen for the same
 * order and role.
 */
package com.ixtezo.xycr.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.home.SessionActivity;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.bean.Order;
import com.ixtezo.xycr.net.support.CancelOrderHttpIn;
import com.ixtezo.xycr.net.support.CancelOrderHttpOut;
import com.ixtezo.xycr.net.support.GrabOrderHttpIn;
import com.ixtezo.xycr.net.support.GrabOrderHttpOut;
import com.ixtezo.xycr.net.support.PayOrderHttpIn;
import com.ixtezo.xycr.net.support.PayOrderHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Set from the ORDER extra; everything after initData assumes it is non-null.
     */
    private Order order;
    private int role;
    private View progress;
    private TextView tv_type;
    private TextView tv_from;
    private TextView tv_to;
    private TextView tv_content;
    private TextView tv_price;
    private View view_cancel_pay;
    private TextView btn_operate;
    private TextView btn_cancel;
    private TextView btn_pay;
    /**
     * Handle through which doPayOrder sends the payment request returned by the server.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_order_detail);
        initData();
        // finish() inside initData does not stop onCreate, so this return is what keeps initUI and
        // combine from reading a null order.
        if (order == null)
            return;
        initUI();
        combine();
    }

    private void initData() {
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        order = getIntent().getParcelableExtra("ORDER");
        // Role defaults to 2, matching OrderActivity's default.
        role = getIntent().getIntExtra("ROLE", 2);
        if (order == null) {
            Tools.showToast("订单数据错误");
            finish();
        }
    }

    private void initUI() {
        tv_type = (TextView) findViewById(R.id.order_type);
        tv_from = (TextView) findViewById(R.id.order_from);
        tv_to = (TextView) findViewById(R.id.order_to);
        tv_content = (TextView) findViewById(R.id.order_content);
        tv_price = (TextView) findViewById(R.id.order_price);
        progress = findViewById(R.id.progress_bar);

        btn_operate = (TextView) findViewById(R.id.order_operate1);
        btn_cancel = (TextView) findViewById(R.id.order_operate3);
        btn_pay = (TextView) findViewById(R.id.order_operate4);
        view_cancel_pay = findViewById(R.id.order_operate2);
    }

    private void combine() {

        // Type ids other than 1 to 3 leave the layout's default text and icon.
        switch (order.typeId) {
            case 1:
                tv_type.setText("快递");
                tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_express, 0, 0, 0);
                break;
            case 2:
                tv_type.setText("顺风车");
                tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hitchhike, 0, 0, 0);
                break;
            case 3:
                tv_type.setText("悬赏令");
                tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reward, 0, 0, 0);
                break;
        }

        // detailDesc holds "from------to------content"
        if (order.detailDesc != null) {
            // Split on the six-dash separator: "A------B------note" gives 3 parts, "A------B"
            // gives 2, text with no separator gives 1; more than 3 parts matches no case and
            // leaves the views unchanged.
            String[] info = order.detailDesc.split("------");
            switch (info.length) {
                // Without a separator the whole string is the request text, and a literal null in
                // any letter case shows the placeholder.
                case 1:
                    tv_from.setText("无");
                    tv_to.setText("无");
                    tv_content.setText("订单需求："
                                    + (order.detailDesc.toLowerCase().equals("null") ? "无" : order.detailDesc));
                    break;
                // String.split drops trailing empty strings, so "A------B------" also arrives here
                // with length 2.
                case 2:
                    tv_from.setText(info[0]);
                    tv_to.setText(info[1]);
                    tv_content.setText("订单需求：" + "暂无");
                    break;
                case 3:
                    tv_from.setText(info[0]);
                    tv_to.setText(info[1]);
                    tv_content.setText("订单需求："
                                    + (info[2].toLowerCase().equals("null") ? "无" : info[2]));
                    break;
            }
        } else {
            tv_from.setText("无");
            tv_to.setText("无");
            tv_content.setText("订单需求：" + "无");
        }

        tv_price.setText("￥" + order.orderMoney);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        // The chat action is shown and wired only for status 2.
        if (order.orderStatus == 2) {
            findViewById(R.id.title_bar_action_image).setVisibility(View.VISIBLE);
            findViewById(R.id.title_bar_action_image).setOnClickListener(this);
        }

        btn_operate.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        // Role 1 with status 1 can grab; role 1 with status 2 and role 2 with status 1 get a
        // single red cancel; role 2 with status 2 gets the separate cancel and pay pair; any other
        // pairing hides the whole action area.
        if (role == 1 && order.orderStatus == 1) {
            btn_operate.setBackgroundResource(R.drawable.bg_button);
            btn_operate.setText("确认抢单");
        } else if (role == 1 && order.orderStatus == 2) {
            btn_operate.setBackgroundResource(R.drawable.bg_button_red);
            btn_operate.setText("取消订单");
        } else if (role == 2 && order.orderStatus == 1) {
            btn_operate.setBackgroundResource(R.drawable.bg_button_red);
            btn_operate.setText("取消订单");
        } else if (role == 2 && order.orderStatus == 2) {
            btn_operate.setVisibility(View.GONE);
            view_cancel_pay.setVisibility(View.VISIBLE);
            btn_cancel.setText("取消订单");
            btn_pay.setText("付款");
        } else
            findViewById(R.id.order_operate).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_operate1:
                // Must mirror the labels set in combine: operate1 grabs only for role 1 and status
                // 1, and cancels in the other two single-button cases.
                if (role == 1 && order.orderStatus == 1)
                    doGrabOrder();
                else
                    doCancelOrder(true);
                break;
            case R.id.order_operate3:
                // false marks the cancel from the cancel/pay pair, so doCancelOrder disables and
                // restores those two buttons instead of operate1.
                doCancelOrder(false);
                break;
            case R.id.order_operate4:
                doPayOrder();
                break;
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_action_image:
                doChat();
                break;
        }
    }

    private void doChat() {
        Intent intent = new Intent(this, SessionActivity.class);
        // The chat screen receives the same order and role as this screen.
        intent.putExtra("ORDER", order);
        intent.putExtra("ROLE", role);
        startActivity(intent);
    }

    private void doGrabOrder() {
        progress.setVisibility(View.VISIBLE);
        // Disabled until the response arrives to block repeat grabs; onFailure re-enables it.
        btn_operate.setEnabled(false);
        GrabOrderHttpIn in = new GrabOrderHttpIn();
        in.addData("order_id", Des.encryptDES(String.valueOf(order.id)), false);
        in.addData("super_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), false);
        in.setActionListener(new HttpIn.ActionListener<GrabOrderHttpOut>() {
            @Override
            public void onSuccess(GrabOrderHttpOut result) {
                Tools.showToast("抢单成功");
                progress.setVisibility(View.GONE);
                // RESULT_OK is what makes OrderActivity fetch its list again.
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                btn_operate.setEnabled(true);
                progress.setVisibility(View.GONE);
            }
        });
        HttpClient.post(in);
    }

    private void doPayOrder() {
        // Unlike grab and cancel, no progress view is shown and no button is disabled; the outcome
        // arrives later through onRestart.
        PayOrderHttpIn in = new PayOrderHttpIn();
        in.addData("order_id", Des.encryptDES(String.valueOf(order.id)), true);
        in.addData("super_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), true);
        in.setActionListener(new HttpIn.ActionListener<PayOrderHttpOut>() {
            @Override
            public void onSuccess(PayOrderHttpOut result) {
                // The order id is kept on MainApp before the request is sent through msgApi.
                MainApp.getContext().setOrderId(order.id);
                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(result.getRequest());
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void doCancelOrder(final boolean isSingle) {
        progress.setVisibility(View.VISIBLE);
        // Disables only the buttons that could start this same request, and restores the same set
        // on failure.
        if (isSingle) btn_operate.setEnabled(false);
        else {
            btn_cancel.setEnabled(false);
            btn_pay.setEnabled(false);
        }

        CancelOrderHttpIn in = new CancelOrderHttpIn();
        in.addData("order_id", Des.encryptDES(String.valueOf(order.id)), false);
        in.addData("super_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)), false);
        in.setActionListener(new HttpIn.ActionListener<CancelOrderHttpOut>() {
            @Override
            public void onSuccess(CancelOrderHttpOut result) {
                Tools.showToast("取消成功");
                progress.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                if (isSingle)
                    btn_operate.setEnabled(true);
                else {
                    btn_cancel.setEnabled(true);
                    btn_pay.setEnabled(true);
                }
                progress.setVisibility(View.GONE);
            }
        });
        HttpClient.post(in);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The RESULT_OK stored on MainApp is reset to 0 before finishing so it is acted on once;
        // forwarding it as this activity's result makes OrderActivity reload.
        if (MainApp.getContext().getResultCode() == Activity.RESULT_OK) {
            MainApp.getContext().setResultCode(0);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
