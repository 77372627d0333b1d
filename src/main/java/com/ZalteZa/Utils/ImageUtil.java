/*
 * Reads and shrinks local images. getDiskBitmap turns a missing, empty or undecodable file, and
 * running out of memory while decoding, into null. zoomImage writes its JPEG copy into the cache
 * directory of ZalteZaApp.getInstance(), so the application must already have been created.
 */
package com.ZalteZa.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ZalteZa.ZalteZaApp;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * 读取本地图片，文件不存在、为空或无法解码时返回 null。
     */
    public static Bitmap getDiskBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 把图片缩放到最长边不超过 size 像素，另存到缓存目录，返回新文件路径；
     * 无法读取时返回原路径。
     */
    public static String zoomImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels; for an unreadable
        // file they stay at zero or below, so the original path is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(options.outWidth, options.outHeight);
        if (max <= 0) {
            return path;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving keeps the long side at least size. For a
        // 4000 px side and size 800, the halvings to 2000 and 1000 pass but 500 does not, so
        // inSampleSize is 4 and decoding yields 1000 px.
        while (max / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Sampling only steps by powers of two, so an exact scale finishes the job. 1000x750 with
        // size 800 gives scale 0.8 and 800x600, and Math.max(1, ...) keeps a thin side from
        // rounding to zero.
        if (Math.max(w, h) > size) {
            float scale = (float) size / Math.max(w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            // createScaledBitmap may return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File file = new File(ZalteZaApp.getInstance().getCacheDir(),
                "zoom_" + size + "_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return path;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
