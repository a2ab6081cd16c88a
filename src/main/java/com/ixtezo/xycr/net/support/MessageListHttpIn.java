/*
 * Request for the get_order_detail_by_id method. The reply JSON is passed to a new
 * MessageListHttpOut, whose parseData fills it before it is returned.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHttpIn extends HttpIn<MessageListHttpOut>{

    private static final String METHOD_NAME = "get_order_detail_by_id";

    public MessageListHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected MessageListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        MessageListHttpOut out = new MessageListHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
