/*
 * Builds a new Order from the "object" of a grab-order reply, keeping the lazy-side details, the
 * dates, the status and the money.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabOrderHttpOut extends HttpOut {

    public Order order;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject itemObject = jsonObject.optJSONObject("object");
        order = new Order();
        // superId, superName, superPic and detailType are not read here and keep their defaults of
        // 0 or null.
        order.id = itemObject.optInt("id");
        order.lazierPic = itemObject.optString("lazier_pic");
        order.typeName = itemObject.optString("type_name");
        order.lazyName = itemObject.optString("lazy_name");
        order.typeId = itemObject.optInt("type_id");
        order.rushDate = itemObject.optString("rush_date");
        order.lazyId = itemObject.optInt("lazy_id");
        // The JSON key trade_date fills tradeTime.
        order.tradeTime = itemObject.optString("trade_date");
        order.orderMode = itemObject.optInt("order_mode");
        order.customerNum = itemObject.optString("customer_num");
        order.lazyTel = itemObject.optString("lazy_tel");
        order.orderDate = itemObject.optString("order_date");
        order.orderStatus = itemObject.optInt( "order_status");
        // order_money is read as a double, 0 if absent, then narrowed to float; for example, 12.5
        // becomes 12.5f.
        order.orderMoney = (float)itemObject.optDouble("order_money", 0.0f);
        order.detailDesc = itemObject.optString("detail_desc");
    }
}
