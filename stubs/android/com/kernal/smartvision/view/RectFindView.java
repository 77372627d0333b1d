/* Stand-in for the Kernal OCR SDK: draws the scan frame (a 16:3 strip) over the camera area. */
package com.kernal.smartvision.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.kernal.smartvision.ocr.OcrTypeHelper;

public class RectFindView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OcrTypeHelper ocr;
    private final int srcWidth;
    private final int srcHeight;

    public RectFindView(Context context, OcrTypeHelper ocr, int srcWidth, int srcHeight) {
        super(context);
        this.ocr = ocr;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public RectFindView(Context context, AttributeSet attrs) {
        this(context, new OcrTypeHelper(1, 1).getOcr(), 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = srcWidth > 0 ? srcWidth : getWidth();
        int height = srcHeight > 0 ? srcHeight : getHeight();
        float left = width * ocr.leftPercent;
        float top = height * ocr.topPercent;
        float right = left + width * ocr.widthPercent;
        canvas.drawRect(left, top, right, top + (right - left) * 3 / 16, paint);
    }
}
