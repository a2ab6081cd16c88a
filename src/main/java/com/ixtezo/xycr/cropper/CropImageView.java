/*
 * ImageView that returns a centred crop of its bitmap. With a fixed aspect ratio it takes the
 * largest region of that ratio from the middle; otherwise it returns the bitmap unchanged.
 */
package com.ixtezo.xycr.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 剪裁图片控件：按比例取图片中间最大的区域
 */
public class CropImageView extends ImageView {

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio = false;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setGuidelines(int guidelines) {
        // 不绘制辅助线
    }

    /**
     * 获取剪裁后的图片
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        // No drawable, or one that is not a BitmapDrawable, gives null.
        if (!(drawable instanceof BitmapDrawable))
            return null;
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (!fixedAspectRatio)
            return source;
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        // Full width comes first, with height from the ratio; if that is taller than the image,
        // full height with width from the ratio. For 400x300 at 16:9, 400*9/16=225 fits, giving a
        // 400x225 crop from (0,37). At 1:1, 400 > 300, so the crop is 300x300 from (50,0).
        int cropHeight = width * aspectRatioY / aspectRatioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectRatioX / aspectRatioY;
        }
        // Integer division can round a side down to 0 for extreme ratios, and createBitmap needs
        // positive sizes.
        cropWidth = Math.max(cropWidth, 1);
        cropHeight = Math.max(cropHeight, 1);
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
