/*
 * Keeps only the file_name from the "object" of an upload response. A missing file_name reads as
 * an empty string.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHttpOut extends HttpOut {

    public String fileName;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        fileName = jsonObj.optJSONObject("object").optString("file_name");
    }
}
