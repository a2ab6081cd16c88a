/*
 * Request for the get_cash method, the same name CashHttpIn uses. Here the reply goes to
 * GetCashHttpOut, which reads no fields.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCashHttpIn extends HttpIn<GetCashHttpOut> {
    private static final String METHOD_NAME = "get_cash";

    public GetCashHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected GetCashHttpOut parseData(JSONObject jsonObject) throws JSONException {
        GetCashHttpOut out = new GetCashHttpOut();
        out.parseData(jsonObject);
        return out;
    }

}
