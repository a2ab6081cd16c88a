/*
 * Requests "get_going_order_list" and delegates parsing of the returned JSON to a fresh
 * OrderPoolHttpOut, which it returns with its dataList filled.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPoolHttpIn extends HttpIn<OrderPoolHttpOut> {

    private static final String METHOD_NAME = "get_going_order_list";

    public OrderPoolHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderPoolHttpOut parseData(JSONObject json) throws JSONException {
        OrderPoolHttpOut out = new OrderPoolHttpOut();
        out.parseData(json);
        return out;
    }

}
