/*
 * Request for the get_help method. Parsing is passed to a fresh AidResponseHttpOut, which is
 * returned with its list filled.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AidResponseHttpIn extends HttpIn<AidResponseHttpOut>{

    private static final String METHOD_NAME = "get_help";

    public AidResponseHttpIn() {
        this.setMethodName(METHOD_NAME);
    }


    @Override
    protected AidResponseHttpOut parseData(JSONObject jsonObject) throws JSONException {
        AidResponseHttpOut out = new AidResponseHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
