/*
 * Shows the outcome of a WeChat payment and confirms it with the server. onCreate reads the order
 * id from MainApp and lets the WeChat API hand the response to onResp, which only stores the error
 * code. It then either verifies the order through gainNetData or shows failure straight away.
 * Every outcome writes a result code to MainApp and starts a three-second timer that closes the
 * activity.
 */
package com.ixtezo.xycr.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.PayCheckHttpIn;
import com.ixtezo.xycr.net.support.PayCheckHttpOut;
import com.ixtezo.xycr.util.Des;
import com.ixtezo.xycr.util.Tools;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,View.OnClickListener{
    private View view_progress;
    private TextView tv_result;

    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        // Cancel default; only onResp, reached through handleIntent below, can change it.
        resultCode=BaseResp.ErrCode.ERR_USER_CANCEL;
        // Read before the network call, so the order checked is the one current when the activity
        // opened.
        int orderId=MainApp.getContext().getOrderId();

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);


        //ui
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_payment_result);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        tv_result=(TextView)findViewById(R.id.payment_result);
        view_progress=findViewById(R.id.progress_bar);

        //data
        if (resultCode==BaseResp.ErrCode.ERR_OK){
            gainNetData(orderId);
        }else{
            //failure
            view_progress.setVisibility(View.GONE);
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText(R.string.payment_result_failure);
            tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_failure,0,0,0);
            tv_result.setTextColor(getResources().getColor(R.color.primary_stress));
            // 0 means failure to whoever reads MainApp's result code, against Activity.RESULT_OK
            // on confirmed payment.
            MainApp.getContext().setResultCode(0);
            startTimer();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {  }

    @Override
    public void onResp(BaseResp resp) {
        // Just stores the code; onCreate decides what to do with it after handleIntent returns.
        resultCode=resp.errCode;
    }

    /**
     * Posts the DES-encrypted order id as a payment check; success shows the success view and
     * writes RESULT_OK, while failure shows the server's error text as a toast before the failure
     * view.
     */
    public void gainNetData(int orderId){
        PayCheckHttpIn in=new PayCheckHttpIn();
        in.addData("order_id",Des.encryptDES(String.valueOf(orderId)),true);

        in.setActionListener(new HttpIn.ActionListener<PayCheckHttpOut>() {
            @Override
            public void onSuccess(PayCheckHttpOut result) {
                view_progress.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.payment_result_success);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_seccuss,0,0,0);
                tv_result.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                MainApp.getContext().setResultCode(Activity.RESULT_OK);
                startTimer();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // This toast is the only place where the server's error text reaches the user.
                Tools.showToast(errInfo);
                view_progress.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.payment_result_failure);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_failure,0,0,0);
                tv_result.setTextColor(getResources().getColor(R.color.primary_stress));
                MainApp.getContext().setResultCode(0);
                startTimer();
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    private Timer timer;
    /**
     * Finishes on the UI thread unless the activity is already finishing, for example after the
     * return button.
     */
    private Runnable closeTask=new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()){
                WXPayEntryActivity.this.finish();
            }
        }
    };
    /**
     * Fires once after 3000 ms on a timer thread and hands closeTask to the UI thread.
     */
    private void startTimer(){
        timer=new Timer("closeTimer",false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(closeTask);
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending close from running after the activity is gone; null when no result was
        // shown.
        if (timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }
}
