/*
 * Static helpers for logging, toasts and a phone-number check, plus picture and voice file paths
 * built on SystemUtil's directories.
 */
package com.ixtezo.xycr.util;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixtezo.xycr.MainApp;

import java.io.File;

public class Tools {
    private static final String TAG = "xycr";

    public static void main(String[] args) {
        // Strips the colons and lowercases the rest, so "AB:CD" prints "abcd".
        String str = "B1:15:29:99:E8:9C:22:F5:BC:A5:0C:83:A8:4D:1B:70";
        str = str.replace(":", "");
        System.out.println(str.toLowerCase());
    }

    /**
     * 打印调试日志
     */
    public static void showLog(String msg) {
        // String.valueOf turns a null message into "null" rather than failing.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 弹出提示
     */
    public static void showToast(String msg) {
        // Uses the application context, so it needs no activity; like any Toast, it must be shown
        // from a thread with a Looper.
        Toast.makeText(MainApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查手机号格式：11位，1开头，第二位3-9
     */
    public static boolean checkTel(String tel) {
        // matches needs the whole string to fit: "13800000001" passes, while "12800000001" and
        // "+8613800000001" fail.
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }

    /**
     * 生成文件路径
     *
     * @param dirCode 20: 图片目录 30: 语音目录
     * @param name    文件名
     * @param ext     扩展名（不带点）
     */
    public static String buildPath(int dirCode, String name, String ext) {
        // Every code other than 30 lands in the picture directory; buildPath(30, "a", "spx") gives
        // the voice directory plus "/a.spx".
        String dir = SystemUtil.getInstance().getDir(dirCode == 30 ? "voice" : "picture");
        return dir + File.separator + name + "." + ext;
    }

    /**
     * 根据uri获取图片路径
     */
    public static String getRealPathFromURI(Uri uri) {
        return BitmapUtil.getInstance().getImagePathByUri(uri);
    }

    /**
     * 剪裁后图片的临时路径
     */
    public static String getTempImgPath() {
        // The millisecond timestamp gives each call its own name unless two calls run in the same
        // millisecond.
        return buildPath(20, "temp_" + System.currentTimeMillis(), "png");
    }

    /**
     * 根据原图路径生成临时图片路径
     */
    public static String getTempPath(String sourcePath) {
        String name = new File(sourcePath).getName();
        // dot > 0 leaves names that start with a dot whole. "a.b.jpg" becomes "temp_a.b.png", so
        // one source name always maps to the same temp file.
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        return buildPath(20, "temp_" + name, "png");
    }
}
