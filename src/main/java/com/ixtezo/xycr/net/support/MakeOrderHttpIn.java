/*
 * Request for the order method. MakeOrderHttpOut turns the reply's "object" into the created
 * Order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeOrderHttpIn extends HttpIn<MakeOrderHttpOut> {

    private static final String METHOD_NAME = "order";

    public MakeOrderHttpIn(){
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected MakeOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        MakeOrderHttpOut out = new MakeOrderHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
