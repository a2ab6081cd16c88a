/*
 * Handles the WeChat authorization result that returns to the app and, when the user approved,
 * turns it into a cash withdrawal. onCreate reads the amount and name kept on MainApp and passes
 * the incoming intent to the WeChat API so onResp can record the error code. Unless that code is
 * ERR_OK, it shows the failure state at once. On ERR_OK, onResp trades the authorization code for
 * an openid over HTTP, then gainCash posts the withdrawal request. Every outcome updates the
 * result view, writes a result code back to MainApp and starts a timer that closes the activity
 * after three seconds.
 */
package com.ixtezo.xycr.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;
import com.ixtezo.xycr.data.UserData;
import com.ixtezo.xycr.net.HttpClient;
import com.ixtezo.xycr.net.HttpIn;
import com.ixtezo.xycr.net.support.CashHttpIn;
import com.ixtezo.xycr.net.support.CashHttpOut;
import com.ixtezo.xycr.util.Des;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,View.OnClickListener{
    private View view_progress;
    private TextView tv_result;

    /**
     * Error code of the WeChat response; it starts as user-cancel, so an intent that never reaches
     * onResp counts as a failure.
     */
    private int resultCode;
    /**
     * Amount and name are copied from MainApp once in onCreate and only read later by gainCash.
     */
    private int money;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);
        // Must be set before handleIntent, because onResp is the only place that replaces this
        // default.
        resultCode=BaseResp.ErrCode.ERR_USER_CANCEL;

        money=MainApp.getContext().getMoney();
        name=MainApp.getContext().getName();

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The check below reads resultCode after this call, so it sees whatever onResp stored here
        // or else the cancel default.
        api.handleIntent(getIntent(), this);


        //ui
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_cash_result);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        tv_result=(TextView)findViewById(R.id.payment_result);
        view_progress=findViewById(R.id.progress_bar);

        // On ERR_OK nothing is shown here: the progress bar stays visible until gainOpenId or
        // gainCash reports back.
        if(resultCode!=BaseResp.ErrCode.ERR_OK){
            //failure
            view_progress.setVisibility(View.GONE);
            tv_result.setVisibility(View.VISIBLE);
            tv_result.setText(R.string.cash_result_failure);
            tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_failure,0,0,0);
            tv_result.setTextColor(getResources().getColor(R.color.primary_stress));
            // 0 marks failure in MainApp, while the success path writes Activity.RESULT_OK (-1),
            // so a reader can tell the two apart.
            MainApp.getContext().setResultCode(0);
            startTimer();
        }
    }

    @Override
    public void onReq(BaseReq req) {  }
    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK moves on; the cast assumes the response is a SendAuth.Resp.
        resultCode=resp.errCode;
        if (resultCode==BaseResp.ErrCode.ERR_OK){
            String code=((SendAuth.Resp)resp).code;
            gainOpenId(code);
        }
    }

    /**
     * Exchanges the one-time authorization code for the user's openid by posting app id, secret,
     * code and grant_type authorization_code to the oauth2 access_token endpoint.
     */
    private void gainOpenId(String code){
        RequestParams params=new RequestParams();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret","YOUR_WECHAT_APP_SECRET");
        params.put("code",code);
        params.put("grant_type","authorization_code");

        String url=HttpIn.WX + "/sns/oauth2/access_token";

        HttpClient.getClient().post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String openId = response.optString("openid");
                // A reply without an openid field gives an empty string from optString, so it goes
                // to the string failure handler and shows the same failure state as a network
                // error.
                if (openId.isEmpty()) {
                    onFailure(statusCode, headers, response.toString(), null);
                } else {
                    gainCash(openId);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON error form funnels into the string form; String.valueOf turns a null
                // body into "null" instead of throwing.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //failure
                view_progress.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.cash_result_failure);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_failure,0,0,0);
                tv_result.setTextColor(getResources().getColor(R.color.primary_stress));
                MainApp.getContext().setResultCode(0);
                startTimer();
            }
        });
    }

    /**
     * Posts the withdrawal with the DES-encrypted user id, the amount, the name and the openid;
     * the listener switches the view to success or failure.
     */
    private void gainCash(String openId){
        CashHttpIn in=new CashHttpIn();
        in.addData("_id", Des.encryptDES(String.valueOf(UserData.getInstance().id)),true);
        in.addData("amount",money,true);
        in.addData("re_user_name",name,true);
        in.addData("openid",openId,true);

        in.setActionListener(new HttpIn.ActionListener<CashHttpOut>() {
            @Override
            public void onSuccess(CashHttpOut result) {
                view_progress.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.cash_result_success);
                tv_result.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_payment_seccuss,0,0,0);
                tv_result.setTextColor(getResources().getColor(R.color.secondary_text_dark));
                MainApp.getContext().setResultCode(Activity.RESULT_OK);
                startTimer();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_progress.setVisibility(View.GONE);
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(R.string.cash_result_failure);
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
     * Runs on the UI thread; the isFinishing check skips finish when the user already left through
     * the return button.
     */
    private Runnable closeTask=new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()){
                WXEntryActivity.this.finish();
            }
        }
    };
    /**
     * One-shot, non-daemon Timer that fires after 3000 ms; the TimerTask runs on the timer's own
     * thread, so it posts closeTask through runOnUiThread.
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
        // Cancels a close still pending when the activity is destroyed; timer stays null if no
        // outcome was ever reached.
        if (timer!=null){
            timer.cancel();
        }
        super.onDestroy();
    }
}
