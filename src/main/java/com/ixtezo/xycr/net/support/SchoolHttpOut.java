/*
 * Parses the school array under "object" into School objects, calling buildPinyin on each as it is
 * created. It then sorts the finished list with Collections.sort, so dataList follows School's
 * natural ordering rather than response order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.db.bean.School;
import com.ixtezo.xycr.net.HttpOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHttpOut extends HttpOut {

    public List<School> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            School data = new School();
            data.id = obj.optInt("id", 0);
            data.schoolEnName = obj.optString("school_en_name");
            data.schoolName = obj.optString("school_name");
            data.buildPinyin();
            dataList.add(data);
        }
        // Sorting after the loop means every item has had buildPinyin called first.
        Collections.sort(dataList);
    }
}
