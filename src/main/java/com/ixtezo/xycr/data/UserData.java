/*
 * Holds the signed-in user's profile as one lazily created instance backed by the
 * "preferences_user" SharedPreferences file. The constructor loads the stored keys, callers edit
 * the public fields, and syncData writes them back. A static enable flag marks whether a user is
 * signed in: it decides which fields load and whether syncData writes anything, and logout clears
 * it on disk. The init flag is persisted separately through init().
 */
package com.ixtezo.xycr.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtezo.xycr.MainApp;

public class UserData {
    private final static String PRE_NAME = "preferences_user";
    private static UserData instance = null;
    /**
     * Static, so it can be read before the instance exists; the constructor overwrites it with the
     * stored "user_enable" value, so an enable() call made before the first getInstance() is
     * replaced.
     */
    private static boolean enable = false;
    public int id;
    public String tel;
    public String name;
    public String portrait;
    public boolean isMale;
    public String identifyCard;
    public String schoolCard;
    public boolean isSuper;
    public float wallet;
    public boolean readable;
    public boolean init;
    public int schoolId;
    public String schoolName;
    public int status;

    public static boolean isEnable(){
        return enable;
    }
    public static void enable(){
        enable = true;
    }
    /**
     * Only "user_enable" is rewritten; the other stored keys remain, and a loaded instance keeps
     * its field values.
     */
    public static void logout(){
        enable = false;
        SharedPreferences pre = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("user_enable", enable);
        editor.apply();
    }

    /**
     * Created on first call; the constructor reads preferences through MainApp's context, so that
     * context must exist by then.
     */
    public static UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    private UserData(){
        SharedPreferences pre = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        enable = pre.getBoolean("user_enable",false);
        id = pre.getInt("user_id",0);
        tel = pre.getString("user_tel","");
        portrait = pre.getString("user_portrait","");
        init = pre.getBoolean("init",false);
        // Profile details load only for a signed-in user; otherwise they keep Java defaults (null,
        // false, 0), while id, tel, portrait and init are always read.
        if(enable) {
            name = pre.getString("user_name","");
            isMale = pre.getBoolean("user_sex",true);
            identifyCard = pre.getString("user_credit_card",null);
            schoolCard = pre.getString("user_school_card",null);
            isSuper = pre.getBoolean("user_role",false);
            wallet = pre.getFloat("user_wallet",0.0f);
            readable = pre.getBoolean("user_readable",false);
            schoolId = pre.getInt("user_school_id",0);
            schoolName = pre.getString("user_school_name",null);
            status = pre.getInt("user_status",1);
        }
    }

    public void syncData(){
        SharedPreferences pre = MainApp.getContext().getSharedPreferences(PRE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // With no signed-in user nothing is written, so a fresh login needs enable() before
        // syncing.
        if(enable) {
            editor.putBoolean("user_enable", true);

            editor.putInt("user_id",id);
            editor.putString("user_tel",tel);
            editor.putString("user_name",name);
            editor.putString("user_portrait",portrait);
            editor.putBoolean("user_sex",isMale);
            editor.putString("user_credit_card",identifyCard);
            editor.putString("user_school_card",schoolCard);
            editor.putBoolean("user_role",isSuper);
            editor.putFloat("user_wallet",wallet);
            editor.putBoolean("user_readable",readable);
            editor.putInt("user_school_id",schoolId);
            editor.putString("user_school_name",schoolName);
            editor.putInt("user_status",status);
            editor.apply();
        }
    }

    public void init(){
        init = true;
        SharedPreferences pre = MainApp.getContext().getSharedPreferences(PRE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean("init",true);
        editor.apply();
    }
}
