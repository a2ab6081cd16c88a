/*
 * Reads the single "object" of an introduce reply into a new Introduce: introduce_title becomes
 * title and introduce_desc becomes describe.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.data.Introduce;
import com.ixtezo.xycr.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceHttpOut extends HttpOut {

    public Introduce introduce;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONObject object = jsonObject.optJSONObject("object");
        introduce = new Introduce();
        introduce.id = object.optInt("id");
        introduce.title = object.optString("introduce_title");
        introduce.describe = object.optString("introduce_desc");
    }
}
