/*
 * Request for the grab_order method. GrabOrderHttpOut turns the reply's "object" into an Order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderHttpIn extends HttpIn<GrabOrderHttpOut> {

    private static final String METHOD_NAME = "grab_order";

    public GrabOrderHttpIn(){
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected GrabOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        GrabOrderHttpOut out = new GrabOrderHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
