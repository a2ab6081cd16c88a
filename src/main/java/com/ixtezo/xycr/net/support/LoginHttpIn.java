/*
 * Request for the login method. LoginHttpOut loads the reply into the shared user data.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpIn extends HttpIn<LoginHttpOut> {

    private static final String METHOD_NAME = "login";


    public LoginHttpIn(){
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected LoginHttpOut parseData(JSONObject jsonObject) throws JSONException {
        LoginHttpOut out = new LoginHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
