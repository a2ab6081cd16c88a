/*
 * Requests "get_order_type" and returns an OrderTypeHttpOut that has parsed the response, giving
 * callers the order types by id and name.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeHttpIn extends HttpIn<OrderTypeHttpOut> {

    private static final String METHOD_NAME = "get_order_type";

    public OrderTypeHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderTypeHttpOut parseData(JSONObject json) throws JSONException {
        OrderTypeHttpOut out = new OrderTypeHttpOut();
        out.parseData(json);
        return out;
    }

}
