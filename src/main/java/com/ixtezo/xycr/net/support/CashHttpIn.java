/*
 * Request for the get_cash method. Its reply is parsed by CashHttpOut into the shared user data.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CashHttpIn extends HttpIn<CashHttpOut> {

    private static final String METHOD_NAME = "get_cash";

    public CashHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected CashHttpOut parseData(JSONObject jsonObject) throws JSONException {
        CashHttpOut out = new CashHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
