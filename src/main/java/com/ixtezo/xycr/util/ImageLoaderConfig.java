/*
 * Configures Universal Image Loader and builds display options for one image category. init
 * returns config when it is set, and otherwise builds a new instance. The constructor first
 * initializes the global ImageLoader (LIFO queue, MD5 disk file names, a 16 MB LRU memory cache, a
 * 200 MB disk cache) and then builds options whose placeholder drawable depends on the type.
 * getDisplayImageOptions hands those options to callers.
 */
package com.ixtezo.xycr.util;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixtezo.xycr.MainApp;
import com.ixtezo.xycr.R;

import java.io.File;

/**
 * 图片缓存设置
 *
 */

public class ImageLoaderConfig {

    private DisplayImageOptions options;
    private static ImageLoaderConfig config;

    /**
     * 传入类型 加载图片
     *
     * @param type 1: 对于头像的图片效果 2: 广告界面的图片效果 3: 上传图片的图片效果
     */
    public static ImageLoaderConfig init(int type) {
        if (config == null)
            return new ImageLoaderConfig(type);
        return config;
    }

    /**
     * 对需要的类型初始化
     *
     * @param type
     */
    private ImageLoaderConfig(int type) {
        initConfigs();
        initOptions(type);
    }

    /**
     * 进行一些基本的配置
     */
    private void initConfigs() {
        new File(SystemUtil.getInstance().getIconDir());

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                MainApp.getContext());
        // LIFO loads the newest requests first; one size per image is kept in memory, with decoded
        // memory-cache images capped at 720x1080, and loader threads run two steps below normal
        // priority.
        builder.denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheExtraOptions(720, 1080)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(
                        new LRULimitedMemoryCache(
                                16 * 1024 * 1024))
                .discCacheSize(200 * 1024 * 1024);
        ImageLoader.getInstance().init(builder.build());

    }

    /**
     * 设置图片格式使用的效果的配置
     *
     * @param type
     */
    private void initOptions(int type) {
        // A type other than 1, 2 or 3 leaves 0, which the options treat as no placeholder image.
        int loadImage = 0;
        switch (type) {
            case 1:
                loadImage = R.drawable.ic_user_portrait;
                break;
            case 2:
                loadImage = R.drawable.home_example_ad1;
                break;
            case 3:
                loadImage = R.drawable.ic_progress;
                break;
        }
        // One drawable covers loading, empty Uri and failure; results are cached in memory and on
        // disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadImage).showImageForEmptyUri(loadImage)
                .showImageOnFail(loadImage).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();
    }

    /**
     * 返回配置
     *
     * @return
     */
    public DisplayImageOptions getDisplayImageOptions() {
        // Returns the options built for the type given to the constructor.
        return options;
    }
}
