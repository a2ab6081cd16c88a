/*
 * Builds an Order from the "object" of the order-creation reply, reading ids, type, description,
 * customer_num, date, status and money.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeOrderHttpOut extends HttpOut {
     public Order order;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
            JSONObject itemObject = jsonObject.optJSONObject("object");
            order = new Order();
            order.id = itemObject.optInt("id");
            order.detailDesc = itemObject.optString("detail_desc");
            order.typeId = itemObject.optInt("type_id");
            order.lazyId = itemObject.optInt("lazy_id");
            order.typeName = itemObject.optString("type_name");
            order.customerNum = itemObject.optString("customer_num");
            // Unlike GrabOrderHttpOut, this reads detail_type. The user names, pictures, phone and
            // super-side fields are left at null or 0.
            order.detailType = itemObject.optInt("detail_type");
            order.orderDate = itemObject.optString("order_date");
            order.orderStatus = itemObject.optInt( "order_status");
            // order_money defaults to 0 when absent and is narrowed from double to float.
            order.orderMoney = (float)itemObject.optDouble("order_money", 0.0f);
    }
}
