/*
 * Shared preference keys, a cache folder path and helpers that build timestamped photo and video
 * file names.
 */
package com.veltarex.scrm;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhuanAppConst {
    public static final int VERSION_CODE = 1;
    public static final String USERINFO = "user_info";
    public static final String USERID = "user_id";

    /**
     * The path is not final and is built once when the class loads, from the external storage
     * root.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory() + "/.VeltarexApp/.cache/";

    public static String imageName() {
        // The name has one-second resolution, so two calls within the same second return the same
        // name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename = format.format(new Date()) + ".jpg";
        return "IMG_" + filename;
    }

    /**
     * 获取视频文件名称
     * @return 文件名称
     */
    public static String videoName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename = format.format(new Date()) + ".mp4";
        return "Video_" + filename; // 最后是.mp4
    }
}
