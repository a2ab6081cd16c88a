/*
 * Request for the finish_order method. Its reply is turned into a FinishOrderHttpOut, which reads
 * no fields.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishOrderHttpIn extends HttpIn<FinishOrderHttpOut>{
    private static final String METHOD_NAME = "finish_order";

    public FinishOrderHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected FinishOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        FinishOrderHttpOut out = new FinishOrderHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
