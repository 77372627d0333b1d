/* Stand-in for the Kernal OCR SDK: names for saved pictures. */
package com.kernal.smartvisionocr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utills {
    /** The current time, e.g. 20240131_235959_123. */
    public static String pictureName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
