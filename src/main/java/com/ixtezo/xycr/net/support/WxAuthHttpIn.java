/*
 * Sets its method name from the METHOD_NAME constant and returns a WxAuthHttpOut after letting it
 * parse the response. That out object reads no fields.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础http传输in
 */
public class WxAuthHttpIn extends HttpIn<WxAuthHttpOut> {

    private static final String METHOD_NAME = "";

    public WxAuthHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected WxAuthHttpOut parseData(JSONObject json) throws JSONException {
        WxAuthHttpOut out = new WxAuthHttpOut();
        out.parseData(json);
        return out;
    }

}
