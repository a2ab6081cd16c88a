/*
 * Requests "register" and builds a RegisterHttpOut from the inherited type field, so the value set
 * on this request becomes the stored user's status after parsing.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础http传输in
 */
public class RegisterHttpIn extends HttpIn<RegisterHttpOut> {

    private static final String METHOD_NAME = "register";

    public RegisterHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RegisterHttpOut parseData(JSONObject json) throws JSONException {
        RegisterHttpOut out = new RegisterHttpOut(type);
        out.parseData(json);
        return out;
    }

}
