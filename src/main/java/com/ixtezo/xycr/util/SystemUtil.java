/*
 * Lazily created singleton that resolves directories for the app's files. Each name becomes a
 * subdirectory of the app's external files dir, or of its internal files dir when external storage
 * is unavailable. The subdirectory is created on demand and returned as an absolute path.
 */
package com.ixtezo.xycr.util;

import android.content.Context;
import android.os.Environment;

import com.ixtezo.xycr.MainApp;

import java.io.File;

/**
 * 存储目录工具
 */
public class SystemUtil {

    private static SystemUtil instance;

    public static SystemUtil getInstance() {
        if (instance == null)
            instance = new SystemUtil();
        return instance;
    }

    /**
     * 存储卡是否可用
     */
    public boolean isSdcardExist() {
        // getDir does not consult this check; it falls back on its own.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照输出文件路径
     */
    public String getTempFile() {
        return getDir("picture") + File.separator + "temp_camera.jpg";
    }

    /**
     * 图片缓存目录
     */
    public String getIconDir() {
        return getDir("icon");
    }

    /**
     * 应用目录下的子目录，不存在则创建
     */
    String getDir(String name) {
        Context context = MainApp.getContext();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, so files then go to
        // internal storage.
        if (root == null)
            root = context.getFilesDir();
        File dir = new File(root, name);
        // mkdirs also creates missing parents, and returns false for a directory that already
        // exists, which is harmless here.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
