package com.ixtezo.xycr.mode;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听（不做额外处理）
 */
public class ImageShowListener extends SimpleImageLoadingListener {

}
