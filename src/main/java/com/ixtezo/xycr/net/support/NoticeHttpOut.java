/*
 * Parses a notice response. Each element of the "object" array becomes a Notice with id, title,
 * description and time, appended to dataList in array order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.Notice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHttpOut extends HttpOut {

    public List<Notice> dataList;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        dataList = new ArrayList<>();
        JSONArray respondArr = jsonObj.optJSONArray("object");
        for (int i = 0; i < respondArr.length(); i++) {
            JSONObject obj = respondArr.optJSONObject(i);
            Notice data = new Notice();
            // optInt and optString fall back to 0 and an empty string when a key is missing, so
            // absent fields never throw.
            data.id = obj.optInt("id");
            data.title = obj.optString("notice_title");
            data.content = obj.optString("notice_desc");
            data.time = obj.optString("notice_time");
            dataList.add(data);
        }
    }
}
