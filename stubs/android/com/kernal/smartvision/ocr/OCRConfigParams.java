/* Stand-in for the Kernal OCR SDK: the recognition type a caller asks for. */
package com.kernal.smartvision.ocr;

import android.content.Context;

public class OCRConfigParams {
    /** 1, the VIN: the one type this stand-in knows. */
    public static int getOcrType(Context context) {
        return 1;
    }
}
