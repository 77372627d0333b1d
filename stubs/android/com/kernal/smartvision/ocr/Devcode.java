/* Stand-in for the Kernal OCR SDK: the developer code handed to the recognition engine. */
package com.kernal.smartvision.ocr;

public class Devcode {
    public static String devcode = "SV_STAND_IN";
}
