/*
 * Bitmap helpers built around one lazily created instance: rounded-corner masking, a red count
 * badge drawn onto a mutable copy, subsampled decoding from file paths, JPEG recompression into a
 * temp file, matrix scaling, MediaStore Uri-to-path lookup and PNG saving. Each path-based decoder
 * first decodes bounds only to read the source size, turns that into an inSampleSize, and then
 * decodes for real. The fixed density field scales the "small" and thumbnail targets.
 */
package com.ixtezo.xycr.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixtezo.xycr.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 *
 */

public class BitmapUtil {
    /**
     * A fixed multiplier, not read from the device: 150 * 2.0 gives a 300 px small target and 300
     * * 2.0 gives a 600 px thumbnail target.
     */
    private float density = 2.0f;

    private static BitmapUtil bitMapUtil;

    /**
     * Created on the first call and reused afterwards.
     */
    public static BitmapUtil getInstance() {
        if (bitMapUtil == null)
            bitMapUtil = new BitmapUtil();
        return bitMapUtil;
    }

    private BitmapUtil() {
    }

    /**
     * 大图切边
     *
     * @param bitmap
     * @param pixels
     * @return
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The corner radius is capped at half the shorter side: for 200x100 with pixels 80,
        // maxPixel is 50, so the result is a pill shape with radius 50.
        int maxPixel = bitmapWidth > bitmapHeight ? bitmapHeight / 2 : bitmapWidth / 2;
        int radius = pixels > maxPixel ? maxPixel : pixels;
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so anything outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle was already drawn, which
        // cuts the corners off the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 添加气泡
     *
     * @param imageView
     * @param bmp
     * @param nums
     */
    public void setNoticedBitmap(ImageView imageView, Bitmap bmp, String nums) {
        //小圆点的大小
        int boxRadius = (int) (bmp.getWidth() * 0.28);
        // The default badge is 28% of each side; for a 100x100 image that is 28x28.
        int boxHeight = (int) (bmp.getHeight() * 0.28);
        //缓存的图片
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        //用缓存的图片创建Canvas
        Canvas canvas = new Canvas(bitmap);

        int bitmapWidth = bmp.getWidth();

        /**
         * 确定绘制的图形area的大小：
         *      默认区域为宽度boxRadius、高度boxHeight的圆角矩形；
         *      当存在气泡内容时，根据内容决定区域宽度
         */
        if (nums != null && nums.length() > 0) {
            // With text the badge grows: for 100x100 and "12", the width is 112/3 = 37 plus 1*28/2
            // = 14, giving 51, and the height is 37.
            boxRadius = boxRadius * 4 / 3 + (nums.length() - 1) * boxRadius / 2;
            boxHeight = boxHeight * 4 / 3;
        }

        // 初始化绘图区域
        RectF rect = new RectF(bitmapWidth - boxRadius, 0, bitmapWidth, boxHeight);
        // The rectangle above pins the badge to the top-right corner; a corner radius of half the
        // height rounds its ends fully.
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // 绘制图形
        canvas.drawRoundRect(rect, boxHeight / 2, boxHeight / 2, paint);

        // 气泡存在消息时绘制消息
        if (nums != null && nums.length() > 0) {
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            paint.setTypeface(font);
            paint.setColor(Color.WHITE);
            // Text is 3/4 of the badge height and its baseline sits at 3/4 of that height;
            // centered alignment at bitmapWidth - boxRadius/2 puts it mid-badge, for example at x
            // = 100 - 25 = 75.
            paint.setTextSize(boxHeight * 3 / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            canvas.drawText(nums, bitmapWidth - boxRadius / 2, boxHeight * 3 / 4, paint);
        }
        // Only the copy is drawn on, so the caller's bmp is left unchanged.
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Same badge as setNoticedBitmap, but sized from cell, the average of the two 28% sides, and
     * returned instead of being set on a view.
     */
    public Bitmap getNoticedBitmap(Bitmap bmp, String nums) {
        //小圆点的大小
        int boxRadius = (int) (bmp.getWidth() * 0.28);
        int boxHeight = (int) (bmp.getHeight() * 0.28);
        int cell = (boxRadius + boxHeight) / 2;
        //缓存的图片
        Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        //用缓存的图片创建Canvas
        Canvas canvas = new Canvas(bitmap);

        int bitmapWidth = bmp.getWidth();

        /**
         * 确定绘制的图形area的大小：
         *      默认区域为宽度boxRadius、高度boxHeight的圆角矩形；
         *      当存在气泡内容时，根据内容决定区域宽度
         */
        if (nums != null && nums.length() > 0) {
            // For 120x80, the sides are 33 and 22, so cell is 27; "99" gives a width of 27 + 13 =
            // 40 and a height of 27, while with no text the box stays 33x22 with corner radius 13.
            boxRadius = cell + (nums.length() - 1) * cell / 2;
            boxHeight = cell;
        }

        // 初始化绘图区域
        RectF rect = new RectF(bitmapWidth - boxRadius, 0, bitmapWidth, boxHeight);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // 绘制图形
        canvas.drawRoundRect(rect, cell / 2, cell / 2, paint);

        // 气泡存在消息时绘制消息
        if (nums != null && nums.length() > 0) {
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            paint.setTypeface(font);
            paint.setColor(Color.WHITE);
            paint.setTextSize(cell * 3 / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            canvas.drawText(nums, bitmapWidth - boxRadius / 2, boxHeight * 3 / 4, paint);
        }
        return bitmap;
    }

    /**
     * 矩形切边
     * @param res
     * @param resid
     * @return
     */
    public Bitmap getRoundedCornerBitmap(Resources res, int resid, int pixels) {
        // Decodes the resource at full size and then applies the same corner mask.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resid);
        return getRoundedCornerBitmap(bitmap, pixels);
    }

    /**
     * 圆角矩形切边
     * @param iv
     * @param bitmap
     * @param pixels
     */
    public void setRoundedCornerBitmap(ImageView iv, Bitmap bitmap, int pixels) {
        iv.setImageBitmap(getRoundedCornerBitmap(bitmap, pixels));
    }

    /**
     * 压缩图片
     *
     * @param sourcePath
     * @param small
     * @return
     */
    public Bitmap compressBitmap(String sourcePath, boolean small) {
        // 根据宽高求取缩放比
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int oh = options.outHeight;
        int ow = options.outWidth;
        int h = 450;
        int w = 450;
        if (small) {
            h = (int) (150 * density);
            w = (int) (150 * density);
        }
        // The ratio uses the longer side, with height winning ties, and integer division: a
        // 2000x3000 image with small false gives 3000/450 = 6, which the decoder rounds down to a
        // power of two (4). An image below the target gives 0, which the decoder treats as 1.
        int scale = oh >= ow ? oh / h : ow / w;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(sourcePath, options);
    }

    /**
     * 缩放图片
     *
     * @param filePath
     * @return
     */
    public Bitmap getThumbnail(String filePath) {
        // 根据宽高求取缩放比
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int oh = options.outHeight;
        int ow = options.outWidth;
        int h = (int) (300 * density);
        int w = (int) (300 * density);
        int scale = oh >= ow ? oh / h : ow / w;
        // Clamps to at least 1, so images smaller than 600 px decode at full size.
        scale = scale > 0 ? scale : 1;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 压缩图片
     *
     * @param sourcePath
     * @param w
     * @param h
     * @return
     */
    public Bitmap compressBitmap(String sourcePath,int w, int h) {
        // 根据宽高求取缩放比
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int oh = options.outHeight;
        int ow = options.outWidth;
        // w and h must be positive: with 0 the integer division throws ArithmeticException.
        int scale = oh >= ow ? oh / h : ow / w;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(sourcePath, options);
    }

    /**
     * 压缩图片
     * @param sourcePath
     * @return
     */
    public File compressBitmap(String sourcePath) {
        // The name is taken from the current time; an IOException from createNewFile lands in the
        // same catch and gives a null result.
        File tempFile = new File(Tools.buildPath(20, String.valueOf(System.currentTimeMillis()), "jpg"));
        try {
            tempFile.createNewFile();
            // 根据宽高求取缩放比
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int oh = options.outHeight;
            int ow = options.outWidth;
            int h = 1080;
            int w = 720;
            // Targets 1080 high or 720 wide and rounds to the nearest integer: a 4000-high by
            // 3000-wide photo gives 4000/1080 = 3.7, plus 0.5, which truncates to 4.
            int scale = oh >= ow ? (int)(oh / (double) h + 0.5) : (int)(ow / (double) w + 0.5);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
            // A null decode, meaning the file is not an image, becomes an IOException, so the
            // caller gets null instead of an empty file.
            if (bitmap == null) {
                throw new IOException("not an image: " + sourcePath);
            }
            // Compresses to JPEG at quality 70 in memory first, then writes the bytes out in one
            // go.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(tempFile);
            fos.write(bitmapdata);
            fos.close();
            // Deleted only when the VM exits normally, so callers can use the file until then.
            tempFile.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
            tempFile = null;
        }
        return tempFile;
    }
    /**
     * 压缩图片
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public Bitmap compressBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio can change: 400x200 into 100x100
        // uses 0.25 and 0.5.
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 根据uri压缩图片
     * @param uri
     * @param width
     * @param height
     * @return
     */
    public Bitmap compressBitmap(Uri uri, int width, int height) {
        // Resolves the Uri to a file path, then uses the path-based w/h decoder with the same
        // positive-size rule.
        String path = getImagePathByUri(uri);
        return compressBitmap(path, width, height);
    }

    /**
     * 根据uri获取图片路径
     *
     * @param uri
     */
    public String getImagePathByUri(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        ContentResolver cr = MainApp.getContext().getContentResolver();
        // Reads the DATA column of the first row only.
        Cursor actualimagecursor = cr.query(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        actualimagecursor.close();
        return img_path;
    }

    /**
     * 保存图片
     * @param bitmap
     * @param sourcePath
     * @return
     */
    public String saveImageFile(Bitmap bitmap,String sourcePath){
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The target path is built from the source path by Tools.getTempPath, and the file is
            // scheduled for deletion when the VM exits.
            file = new File(Tools.getTempPath(sourcePath));
            file.deleteOnExit();
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            try {
                // Flush and close run in finally so the stream is released even if compress
                // throws.
                if(fileOutputStream != null){
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // file is assigned before the stream opens, so this path is returned even when opening the
        // stream failed.
        return file.getAbsolutePath();
    }
}
