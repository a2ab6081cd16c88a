/*
 * Requests "get_school" and returns a SchoolHttpOut whose parseData has read and sorted the school
 * list from the response.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHttpIn extends HttpIn<SchoolHttpOut> {

    private static final String METHOD_NAME = "get_school";

    public SchoolHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected SchoolHttpOut parseData(JSONObject json) throws JSONException {
        SchoolHttpOut out = new SchoolHttpOut();
        out.parseData(json);
        return out;
    }

}
