/*
 * Requests "upload_img.do" and delegates parsing to a new UploadHttpOut, which yields the
 * file_name the server reports for the uploaded image.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础http传输in
 */
public class UploadHttpIn extends HttpIn<UploadHttpOut> {

    private static final String METHOD_NAME = "upload_img.do";

    public UploadHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected UploadHttpOut parseData(JSONObject json) throws JSONException {
        UploadHttpOut out = new UploadHttpOut();
        out.parseData(json);
        return out;
    }

}
