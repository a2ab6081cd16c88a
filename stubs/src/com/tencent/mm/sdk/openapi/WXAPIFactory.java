// Stand-in for the WeChat SDK (can't be had here). The IWXAPI it makes plays WeChat's part:
// sendReq answers at once by starting <package of the context>.wxapi.WXEntryActivity (sign-in,
// SendAuth.Req) or .wxapi.WXPayEntryActivity (payment, PayReq) with the answer in extras, and
// handleIntent rebuilds that answer and hands it to the handler's onResp.
// Sign-in always answers ERR_OK with a fresh random code; payment answers unpaid
// (ERR_USER_CANCEL) unless a test has called setPayAnswer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.SecureRandom;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx.type";
    private static final String EXTRA_ERR_CODE = "wx.errCode";
    private static final String EXTRA_CODE = "wx.code";
    private static final String TYPE_AUTH = "auth";
    private static final String TYPE_PAY = "pay";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /**
     * For tests only: the errCode that the next payments answer with (BaseResp.ErrCode.ERR_OK =
     * paid). Stays until changed; the default is ERR_USER_CANCEL (unpaid). Nothing in the app or
     * the stand-ins calls it.
     */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }

    /** Keeps the context only: it is called from field initializers, before it can be used. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored here. The SDK binds the handle to it.
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        /** Nothing to register with: always succeeds. */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (context == null || req == null) {
                return false;
            }
            String entry;
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                entry = "WXEntryActivity";
                intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, freshCode());
            } else if (req instanceof PayReq) {
                entry = "WXPayEntryActivity";
                intent.putExtra(EXTRA_TYPE, TYPE_PAY);
                intent.putExtra(EXTRA_ERR_CODE, payAnswer);
            } else {
                return false;
            }
            String pkg = context.getPackageName();
            intent.setClassName(pkg, pkg + ".wxapi." + entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            String type = intent.getStringExtra(EXTRA_TYPE);
            BaseResp resp;
            if (TYPE_AUTH.equals(type)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else if (TYPE_PAY.equals(type)) {
                // Payment answers come as a plain BaseResp. The SDK delivers a PayResp with
                // prepayId and returnKey.
                resp = new BaseResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }

        private static String freshCode() {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
