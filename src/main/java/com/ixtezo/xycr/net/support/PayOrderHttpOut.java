/*
 * Turns a pay-order response into the payment SDK's PayReq by copying seven string fields out of
 * its "object" member. getRequest returns null until parseData has run.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderHttpOut extends HttpOut {

    private PayReq request;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        // The response must carry "object" as a JSON object; any field missing inside it becomes
        // an empty string through optString.
        JSONObject object = jsonObj.optJSONObject("object");
        request = new PayReq();
        request.appId = object.optString("appid");
        request.partnerId = object.optString("partnerid");
        request.prepayId = object.optString("prepayid");
        // The "package" key goes into packageValue, since package is a Java keyword.
        request.packageValue = object.optString("package");
        request.nonceStr = object.optString("noncestr");
        request.timeStamp = object.optString("timestamp");
        request.sign = object.optString("sign");
    }

    /**
     * 微信支付请求
     */
    public PayReq getRequest() {
        return request;
    }
}
