/*
 * Turns a message-list response into OrderMessage objects. parseData walks the array under
 * "object" and copies each entry's ids, type and time into a new OrderMessage, which it appends to
 * dataList in response order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.OrderMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListHttpOut extends HttpOut {

    public List<OrderMessage> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        // A fresh list is made on every call, so parsing twice replaces the earlier result rather
        // than adding to it.
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            OrderMessage data = new OrderMessage();
            data.id = obj.optInt("id");
            data.orderId = obj.optInt("detail_orderid");
            data.superId = obj.optInt("detail_receiver");
            data.layerId = obj.optInt("detail_talker");
            data.time = obj.optString("notice_time");
            // content is not read from the JSON; every message starts with an empty string here.
            data.content = "";
            data.type = obj.optInt("detail_type");
            dataList.add(data);
        }
    }
}
