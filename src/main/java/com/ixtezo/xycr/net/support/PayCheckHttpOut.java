/*
 * HttpOut subclass for a pay-check response; its parseData keeps nothing from the JSON.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckHttpOut extends HttpOut {
    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {

    }
}
