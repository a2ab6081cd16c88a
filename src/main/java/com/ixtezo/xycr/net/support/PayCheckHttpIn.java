/*
 * Requests "app_pay_validate" and wraps the response in a new PayCheckHttpOut, whose own parseData
 * decides which fields are kept.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckHttpIn extends HttpIn<PayCheckHttpOut> {

    private static final String METHOD_NAME = "app_pay_validate";

    public PayCheckHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected PayCheckHttpOut parseData(JSONObject json) throws JSONException {
        PayCheckHttpOut out = new PayCheckHttpOut();
        out.parseData(json);
        return out;
    }

}
