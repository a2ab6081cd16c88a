/*
 * Keeps app version details in one lazily created instance backed by the "preferences_version"
 * SharedPreferences file. The constructor takes the installed version from the package manager and
 * falls back to stored values; the server-side fields default to that current version until stored
 * ones exist. Callers set the public fields and call syncVersionData to persist them.
 */
package com.ixtezo.xycr.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtezo.xycr.MainApp;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VersionData {
    private static VersionData instance;
    private static final String PRE_NAME = "preferences_version";
    public String platform;
    public int curVersionCode;//当前的版本号
    public int newVersionCode;//服务端版本号
    public int lastVersionCode;//目前最新版本号
    public String curVersionName;//当前版本名
    public String newVersionName;//服务端版本名
    public String updateUrl;//更新地址
    public String updateContent;//更新内容
    public String updateDate;//更新时间

    public static VersionData getInstance(){
        if(instance == null){
            instance = new VersionData();
        }
        return instance;
    }

    private VersionData(){
        Context context = MainApp.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        // Looks up the app's own package; if that fails, packInfo stays null and the stored
        // current version is used instead.
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences pre = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        this.platform = pre.getString("version_platform", "Android");
        if(packInfo != null) {
            this.curVersionCode = packInfo.versionCode;
            this.curVersionName = packInfo.versionName;
        }else{
            this.curVersionCode = pre.getInt("version_current_code",0);
            this.curVersionName = pre.getString("version_current_name","0.0.0");
        }
        // Defaults to the current version, so with nothing stored the new and last codes equal
        // curVersionCode and the new name equals curVersionName.
        this.newVersionCode = pre.getInt("version_new_code",this.curVersionCode);
        this.newVersionName = pre.getString("version_new_name",this.curVersionName);
        this.lastVersionCode = pre.getInt("version_last_code",this.curVersionCode);
        this.updateContent = pre.getString("update_content","");
        // Defaults to today's date in yyyy-MM-dd form, recomputed on each construction until a
        // stored value exists.
        this.updateDate = pre.getString("update_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis()));
        this.updateUrl = pre.getString("update_url","");
    }

    /**
     * Writes every field except platform, which keeps its stored value or the "Android" default;
     * commit() writes synchronously, unlike apply().
     */
    public void syncVersionData(){
        SharedPreferences pre = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt("version_current_code", this.curVersionCode);
        editor.putInt("version_new_code", this.newVersionCode);
        editor.putInt("version_last_code", this.lastVersionCode);
        editor.putString("version_current_name", this.curVersionName);
        editor.putString("version_new_name", this.newVersionName);
        editor.putString("update_url", this.updateUrl);
        editor.putString("update_content",  this.updateContent);
        editor.putString("update_date", this.updateDate);
        editor.commit();
    }
}
