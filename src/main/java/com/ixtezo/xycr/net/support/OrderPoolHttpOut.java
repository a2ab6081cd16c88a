/*
 * Maps an order-pool response onto Order objects. Every element of the "object" array is read
 * field by field into a new Order and appended to dataList in array order. Unlike
 * OrderListHttpOut, it reads no super_name or super_pic and leaves the local message store and
 * notice counts untouched.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPoolHttpOut extends HttpOut {

    public List<Order> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        // The list is recreated on each parse, so it reflects only the latest response.
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            Order data = new Order();
            data.id = obj.optInt("id");
            data.lazierPic = obj.optString("lazier_pic");
            data.typeName = obj.optString("type_name");
            data.lazyName = obj.optString("lazy_name");

            data.typeId = obj.optInt("type_id");
            data.rushDate = obj.optString("rush_date");
            data.lazyId = obj.optInt("lazy_id");
            data.superId = obj.optInt("super_id");
            data.tradeTime = obj.optString("trade_date");
            data.orderMode = obj.optInt("order_mode");
            data.customerNum = obj.optString("customer_num");
            data.lazyTel = obj.optString("lazy_tel");
            data.orderDate = obj.optString("order_date");
            data.orderStatus = obj.optInt("order_status");
            // A missing order_money becomes 0, and the double is narrowed to float.
            data.orderMoney = (float) obj.optDouble("order_money", 0);
            data.detailDesc = obj.optString("detail_desc");
            data.superId = obj.optInt("super_school_id", 0);
            dataList.add(data);
        }
    }
}
