// Stand-in for the WeChat SDK (can't be had here): the sign-in request and its answer (an
// authorization code that WeChat's OAuth endpoint trades for an openid).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * Only code here. The SDK's Resp also gives state, lang and country.
         */
        public String code;
    }
}
