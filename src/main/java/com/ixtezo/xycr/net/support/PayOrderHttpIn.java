/*
 * Requests "pay_order". The parseData hook creates a PayOrderHttpOut, has it parse the response
 * JSON and returns it to the HttpIn caller.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderHttpIn extends HttpIn<PayOrderHttpOut> {

    private static final String METHOD_NAME = "pay_order";

    public PayOrderHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected PayOrderHttpOut parseData(JSONObject json) throws JSONException {
        PayOrderHttpOut out = new PayOrderHttpOut();
        out.parseData(json);
        return out;
    }

}
