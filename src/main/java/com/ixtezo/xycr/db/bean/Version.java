package com.ixtezo.xycr.db.bean;

/**
 * Version details as sent by the server: name, code, update URL and description.
 */
public class Version {
    public String versionName;//版本名称
    public int versionCode;//版本号
    public String versionUrl;//更新地址
    public String versionDes;//版本描述
}
