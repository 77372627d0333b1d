/*
 * Shrinks an image file for upload. It reads only the image size first, picks a power-of-two
 * sample factor from the longer side, decodes at that factor, and writes the result as a JPEG into
 * the app cache. The source file is left untouched, and the new path is returned.
 */
package com.veltarex.scrm.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {
    // 压缩后最长边
    private static final int MAX_SIZE = 1000;

    /**
     * 按 2 的幂缩小图片，使最长边不超过 1000 像素，存为 JPEG 到缓存目录，返回新文件路径。
     */
    public static String revitionImageSize(String path, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. When the
        // file is not a readable image they are not positive, and the check below rejects it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(options.outWidth, options.outHeight);
        if (max <= 0) {
            throw new IOException("无法读取图片: " + path);
        }
        int sample = 1;
        // Ceiling division gives the decoded longest side. For a 3000 px side: 3000 at factor 1,
        // 1500 at 2, 750 at 4, so the factor stops at 4.
        while ((max + sample - 1) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        File file = new File(context.getCacheDir(), "revition_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The finally block closes the stream and frees the bitmap even when compress throws.
            // A partly written file may stay in the cache.
            out.close();
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
