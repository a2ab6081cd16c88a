/*
 * Requests "super_promote" and returns an UpgradeHttpOut whose parseData has written the
 * response's user fields into UserData.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHttpIn extends HttpIn<UpgradeHttpOut> {

    private static final String METHOD_NAME = "super_promote";

    public UpgradeHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected UpgradeHttpOut parseData(JSONObject json) throws JSONException {
        UpgradeHttpOut out = new UpgradeHttpOut();
        out.parseData(json);
        return out;
    }

}
