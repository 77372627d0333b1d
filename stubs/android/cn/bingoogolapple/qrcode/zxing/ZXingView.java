/* Stand-in for the BGAQRCode library: the zxing scanner view (no camera here). */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public class ZXingView extends QRCodeView {
    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is scanned without a camera, so the kind of code is not kept. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
    }
}
