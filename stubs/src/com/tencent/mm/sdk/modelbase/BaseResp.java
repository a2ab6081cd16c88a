// Stand-in for the WeChat SDK (can't be had here): the answer delivered to
// IWXAPIEventHandler.onResp; errCode tells how the request ended.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /**
     * Only two codes here. The SDK also defines others, such as ERR_AUTH_DENIED (-4).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
