/*
 * Request for the download_img.do method. A DownloadHttpOut is created for the reply, but it reads
 * no fields.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHttpIn extends HttpIn<DownloadHttpOut>{
    private static final String METHOD_NAME = "download_img.do";
    public DownloadHttpIn() {
        this.setMethodName(METHOD_NAME);
    }

    @Override
    protected DownloadHttpOut parseData(JSONObject jsonObject) throws JSONException {
        DownloadHttpOut out = new DownloadHttpOut();
        out.parseData(jsonObject);
        return out;
    }
}
