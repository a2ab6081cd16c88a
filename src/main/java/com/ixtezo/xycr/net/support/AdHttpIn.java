/*
 * Request for the get_adv_img_list method. Its parseData hands the reply JSON to a new AdHttpOut,
 * which builds the ad list.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHttpIn extends HttpIn<AdHttpOut> {

    private static final String METHOD_NAME = "get_adv_img_list";

    public AdHttpIn(){
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected AdHttpOut parseData(JSONObject jsonObject) throws JSONException {
        AdHttpOut out = new AdHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
