/*
 * Request for the get_super_info method. GainUserHttpOut parses the reply into the shared user
 * data object.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainUserHttpIn extends HttpIn<GainUserHttpOut> {

    private static final String METHOD_NAME = "get_super_info";

    public GainUserHttpIn(){
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected GainUserHttpOut parseData(JSONObject jsonObject) throws JSONException {
        GainUserHttpOut out = new GainUserHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
