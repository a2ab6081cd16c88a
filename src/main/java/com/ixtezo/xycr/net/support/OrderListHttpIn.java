/*
 * Requests "get_order_list". parseData creates an OrderListHttpOut and lets it parse the JSON,
 * which also clears local messages for orders whose status is not 2.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListHttpIn extends HttpIn<OrderListHttpOut> {

    private static final String METHOD_NAME = "get_order_list";

    public OrderListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderListHttpOut parseData(JSONObject json) throws JSONException {
        OrderListHttpOut out = new OrderListHttpOut();
        out.parseData(json);
        return out;
    }

}
