/*
 * Holds a phone number, the verification code sent to it and the code's time value.
 */
package com.ixtezo.xycr.net.bean;

public class CheckCode {
    /**
     * 发送验证码的手机号码
     */
    public String tel;
    /**
     * 验证码
     */
    public String code;
    /**
     * 验证码时效
     */
    public long time;
}
