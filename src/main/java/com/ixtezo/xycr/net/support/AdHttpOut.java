/*
 * Turns the "object" array of an ad-list reply into a list of Ad records.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.db.bean.Ad;
import com.ixtezo.xycr.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHttpOut extends HttpOut{

    public List<Ad> dataList;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // A new list replaces any earlier result on each parse, so an empty array yields an empty
        // list.
        dataList = new ArrayList<Ad>();
        JSONArray jsonArray = jsonObject.optJSONArray("object");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            Ad ad = new Ad();
            // Keys map as follows: adv_comment to description, adv_img to url and adv_url to
            // keyWord. Missing keys give 0 or an empty string.
            ad.id = jsonItem.optInt("id");
            ad.description = jsonItem.optString("adv_comment");
            ad.url = jsonItem.optString("adv_img");
            ad.keyWord = jsonItem.optString("adv_url");
            dataList.add(ad);
        }
    }
}
