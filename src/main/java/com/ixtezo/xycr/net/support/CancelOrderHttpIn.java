/*
 * Request for the cancel_order method. Its reply is wrapped in a CancelOrderHttpOut, whose
 * parseData reads nothing.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderHttpIn extends HttpIn<CancelOrderHttpOut>{
    private static final String METHOD_NAME = "cancel_order";

    public CancelOrderHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected CancelOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        CancelOrderHttpOut out = new CancelOrderHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
