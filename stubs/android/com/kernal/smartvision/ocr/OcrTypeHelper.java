/* Stand-in for the Kernal OCR SDK: where the scan frame of a recognition type sits on the screen. */
package com.kernal.smartvision.ocr;

public class OcrTypeHelper {
    /** The frame's left, top and width as parts of the screen's width, height and width. */
    public float leftPercent;
    public float topPercent;
    public float widthPercent;
    private final int orientation;

    /** The one type here is the VIN; orientation 1 is portrait. */
    public OcrTypeHelper(int ocrType, int orientation) {
        this.orientation = orientation;
    }

    /** A wide strip for one line of VIN: near the top in portrait, centred in landscape. */
    public OcrTypeHelper getOcr() {
        widthPercent = orientation == 1 ? 0.9f : 0.6f;
        leftPercent = (1 - widthPercent) / 2;
        topPercent = orientation == 1 ? 0.25f : 0.4f;
        return this;
    }
}
