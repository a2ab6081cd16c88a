/*
 * Reads the "object" array of a help reply into AidResponse entries, keeping the array order.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.AidResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AidResponseHttpOut extends HttpOut {

    public List<AidResponse> dataList;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // The list is rebuilt on every parse, so an empty array gives an empty list, not null.
        dataList = new ArrayList<AidResponse>();
        JSONArray jsonArray = jsonObject.optJSONArray("object");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = jsonArray.optJSONObject(i);
            AidResponse aidResponse = new AidResponse();
            // help_desc fills describe. An absent id reads as 0 and an absent help_desc as an
            // empty string, following JSONObject's opt methods.
            aidResponse.id = itemObject.optInt("id");
            aidResponse.describe = itemObject.optString("help_desc");
            dataList.add(aidResponse);
        }
    }
}
