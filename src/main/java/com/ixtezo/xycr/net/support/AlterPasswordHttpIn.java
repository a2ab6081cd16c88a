/*
 * Request for the forget_password method. The reply goes to an AlterPasswordHttpOut, which reads
 * no fields from it.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPasswordHttpIn extends HttpIn<AlterPasswordHttpOut>{

    private static final String METHOD_NAME = "forget_password";

    public AlterPasswordHttpIn(){
        this.setMethodName(METHOD_NAME);
    }


    @Override
    protected AlterPasswordHttpOut parseData(JSONObject jsonObject) throws JSONException {
        AlterPasswordHttpOut out = new AlterPasswordHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
