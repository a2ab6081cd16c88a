/*
 * Builds the Order list from an order-list response and keeps local message state in step with it.
 * Each array entry under "object" becomes an Order. When its status is anything but 2, the order's
 * stored messages are deleted through MsgDao and its count in the app-wide notice SparseIntArray
 * is reset to 0. dataList keeps response order.
 */
package com.ixtezo.xycr.net.support;

import android.util.SparseIntArray;

import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.db.dao.MsgDao;
import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListHttpOut extends HttpOut {

    public List<Order> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            Order data = new Order();
            data.id = obj.optInt("id");
            data.lazierPic = obj.optString("lazier_pic");
            data.typeName = obj.optString("type_name");
            data.lazyName = obj.optString("lazy_name");
            // A missing super_name yields the fixed default string given here instead of an empty
            // one.
            data.superName = obj.optString("super_name", "超人");
            data.superPic = obj.optString("super_pic");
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
            // optDouble defaults to 0, and the cast narrows to float, so long fractions may round.
            data.orderMoney = (float) obj.optDouble("order_money", 0);
            data.detailDesc = obj.optString("detail_desc");
            if (data.orderStatus != 2) {//如果不是执行中的单子则不可能会出现新消息,清除此单子的所有消息
                MsgDao.getInstance().deleteData(data.id);
                SparseIntArray notice = MainApp.getContext().notice;
                // Only a nonzero count is changed. For a key that already exists,
                // SparseIntArray.append acts as put and overwrites the count with 0.
                if(notice.get(data.id, 0)!=0){
                    notice.append(data.id, 0);
                }
            }
            dataList.add(data);
        }
    }
}
