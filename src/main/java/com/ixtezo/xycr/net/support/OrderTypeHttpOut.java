/*
 * Reads the order-type array under "object" into dataList, one OrderType per element holding only
 * its id and type_name. Entries keep response order, and a missing id reads as 0.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.OrderType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeHttpOut extends HttpOut {

    public List<OrderType> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            OrderType data = new OrderType();
            data.id = obj.optInt("id");
            data.typeName = obj.optString("type_name");
            dataList.add(data);
        }
    }
}
