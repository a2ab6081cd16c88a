/*
 * ImageView subclass that adds nothing; only the Context constructor is declared.
 */
package com.ixtezo.xycr.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片查看控件
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
