/*
 * Requests the "get_last_notice" method and passes the response JSON to a new NoticeHttpOut, whose
 * parseData fills its notice list before it is returned.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHttpIn extends HttpIn<NoticeHttpOut> {

    private static final String METHOD_NAME = "get_last_notice";

    public NoticeHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected NoticeHttpOut parseData(JSONObject json) throws JSONException {
        NoticeHttpOut out = new NoticeHttpOut();
        out.parseData(json);
        return out;
    }

}
