/*
 * Request for the get_introduce method. IntroduceHttpOut reads the reply into one Introduce
 * record.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceHttpIn extends HttpIn<IntroduceHttpOut>{

    private static final String METHOD_NAME = "get_introduce";

    public IntroduceHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected IntroduceHttpOut parseData(JSONObject jsonObject) throws JSONException {
        IntroduceHttpOut out = new IntroduceHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
