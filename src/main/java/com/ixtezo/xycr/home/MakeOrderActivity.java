/*
 * Order form. The ORDER_TYPE extra (default 1) picks the layout, the title and the content hint,
 * and type 3 uses a layout without start and end fields. On submit, makeOrder checks the inputs in
 * a fixed order, builds a description string and posts it with the price, the type and the current
 * user id. The submit button stays disabled while the request runs: success closes the screen, and
 * failure turns the button back on.
 */
package com.ixtezo.xycr.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpIn;
import com.ixtezo.xycr.net.support.MakeOrderHttpOut;
import com.ixtezo.xycr.util.Tools;

import org.json.JSONObject;

/**
 * 下单
 */
public class MakeOrderActivity extends Activity implements View.OnClickListener {
    private EditText et_from, et_to, et_price, et_content;
    private TextView btn_submit, tv_title;
    /**
     * Read once in onCreate; it decides the layout and which input fields exist.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("ORDER_TYPE", 1);
        if (type == 3) {
            setContentView(R.layout.activity_make_order_reward);
        } else {
            setContentView(R.layout.activity_make_order);
        }
        tv_title = (TextView) findViewById(R.id.title_bar_title);
        tv_title.setText(R.string.activity_make_order);
        // initUI must run before combine, because combine sets the hint on et_content.
        initData();
        initUI();
        combine();
    }

    private void initData() {

    }

    private void initUI() {
        // et_from and et_to stay null for type 3; every later use is guarded by the same type
        // check.
        if (type != 3) {
            et_from = (EditText) findViewById(R.id.order_from);
            et_to = (EditText) findViewById(R.id.order_to);
        }
        et_price = (EditText) findViewById(R.id.order_price);
        et_content = (EditText) findViewById(R.id.order_content);
        btn_submit = (TextView) findViewById(R.id.order_submit);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.order_submit).setOnClickListener(this);
        // Any other type keeps the generic title set in onCreate and gets no hint.
        switch (type) {
            case 1:
                tv_title.setText(R.string.home_express);
                et_content.setHint("请输入快递公司、取件时间段、收货人姓名、收货手机等信息，以便超人及时将快递送到你手中");
                break;
            case 2:
                tv_title.setText(R.string.home_hitchhike);
                et_content.setHint("请输入您的特征，方便超人认出您，把您送到您想去的地方");
                break;
            case 3:
                tv_title.setText(R.string.home_reward);
                et_content.setHint("请输入您的需求，只有您想不到的，没有超人办不到的");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_submit:// 下单
                makeOrder();
                break;
            case R.id.title_bar_return:// 返回
                finish();
                break;
        }
    }

    /**
     * 提交请求
     */
    private void makeOrder() {
        String desc = "";
        // Start and end are required only for types other than 3 and are checked before price and
        // content, so an empty start is reported first.
        if (type != 3) {
            String from = et_from.getText().toString();
            String to = et_to.getText().toString();
            if (from.length() == 0) {
                Tools.showToast("请输入起点位置");
                et_from.requestFocus();
                return;
            }
            if (to.length() == 0) {
                Tools.showToast("请输入终点位置");
                et_to.requestFocus();
                return;
            }
            // For example, start "A", end "B" and content "C" produce "A------B------C"; type 3
            // sends the content alone.
            desc = from + "------" + to + "------";

        }
        String content = et_content.getText().toString();
        String price = et_price.getText().toString();
        // Price is checked before content, and only for emptiness; the text is sent exactly as
        // typed.
        if (price.length() == 0) {
            Tools.showToast("请输入金额");
            et_price.requestFocus();
        } else if (content.length() == 0) {
            Tools.showToast("请输入需求");
            et_content.requestFocus();
        } else {
            desc += content;
            // Disabled before sending, so repeated taps cannot post the same order twice;
            // onFailure turns it back on.
            btn_submit.setEnabled(false);
            MakeOrderHttpIn in = new MakeOrderHttpIn();
            in.addData("order_money", price, true);
            in.addData("type_id", type, true);
            in.addData("detail_desc", desc, true);
            // lazy_id carries the current user's id from UserData.
            in.addData("lazy_id", UserData.getInstance().id, true);
            in.setActionListener(new HttpIn.ActionListener<MakeOrderHttpOut>() {
                @Override
                public void onSuccess(MakeOrderHttpOut result) {
                    Tools.showToast("下单成功");
                    // The form closes only on success; on failure the inputs stay for another try.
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
    }

}
