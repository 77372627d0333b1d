/* Stand-in for the Kernal OCR SDK: the camera preview; there is no camera here, so it says so. */
package com.kernal.smartvision.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VinCameraPreView extends FrameLayout {
    /** A recognised VIN would arrive here with extras RecogResult, resultPic and uploadPicPath. */
    public interface ResultResponse {
        void backResult(Intent intent);
    }

    public VinCameraPreView(Context context) {
        this(context, null);
    }

    public VinCameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText("本机无相机，请上传图片识别");
        text.setTextColor(Color.WHITE);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // Without a camera nothing is recognised, so the listener is never called and there is no
    // preview, recognition or flash to start or stop.
    public void setResultResponse(ResultResponse resultResponse) {
    }

    public void setCurrentType(int currentType) {
    }

    public void cameraOnResume() {
    }

    public void cameraOnPause() {
    }

    public void finishRecognize() {
    }

    public void operateFlash(boolean open) {
    }
}
