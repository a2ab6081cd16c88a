/*
 * Requests "read_wallet" and returns a ReadWalletHttpOut. Because that class's parseData reads
 * nothing, none of its own fields are filled from the response.
 */
package com.ixtezo.xycr.net.support;

import com.ixtezo.xycr.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础http传输in
 */
public class ReadWalletHttpIn extends HttpIn<ReadWalletHttpOut> {

    private static final String METHOD_NAME = "read_wallet";

    public ReadWalletHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ReadWalletHttpOut parseData(JSONObject json) throws JSONException {
        ReadWalletHttpOut out = new ReadWalletHttpOut();
        out.parseData(json);
        return out;
    }

}
