// Stand-in for the WeChat SDK (can't be had here): the base of a request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here. The SDK's BaseReq also carries transaction and openId fields.
 */
public abstract class BaseReq {
}
