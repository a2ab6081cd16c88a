/*
 * Reads a verification-code response into a CheckCode, converting get_code_time from text into
 * epoch milliseconds.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpOut;
import com.ixtezo.xycr.net.bean.CheckCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeHttpOut extends HttpOut {

    public CheckCode checkCode;

    @Override
    public void parseData(JSONObject jsonObj) throws JSONException {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state.
        // Parsing uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        checkCode = new CheckCode();
        JSONObject obj = jsonObj.optJSONObject("object");
        checkCode.tel = obj.optString("super_tel");
        checkCode.code = obj.optString("identifying_code");
        String dateTime = obj.optString("get_code_time");
        try {
            // A missing get_code_time gives an empty string, which fails to parse and ends up in
            // the catch.
            checkCode.time = sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
            checkCode.time = 0;//zero表示此日期格式有错
        }
    }
}
