/*
 * Requests "getCode" and hands the JSON to a new SecurityCodeHttpOut, returning it with the phone
 * number, code and issue time read from the response.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeHttpIn extends HttpIn<SecurityCodeHttpOut> {

    private static final String METHOD_NAME = "getCode";

    public SecurityCodeHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected SecurityCodeHttpOut parseData(JSONObject json) throws JSONException {
        SecurityCodeHttpOut out = new SecurityCodeHttpOut();
        out.parseData(json);
        return out;
    }

}
