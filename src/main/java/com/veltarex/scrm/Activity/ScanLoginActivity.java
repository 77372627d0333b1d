/*
 * Scans QR codes and routes each decoded text. Web addresses, or text holding a fixed keyword,
 * open in WebViewActivity; any other text is shown in a toast and detection restarts. A login QR
 * code whose host matches BeeQuery's host gets the app package name and the URL-encoded session
 * token appended before it opens. The camera runs between onStart and onStop, and the scan
 * rectangle is shown again whenever a launched activity returns.
 */
package com.veltarex.scrm.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;

import io.reactivex.disposables.Disposable;

import java.net.URLEncoder;

public class ScanLoginActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    private static final String TAG = ScanLoginActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private ImageView mBack;
    private TextView mTitle;
    private ZXingView mQRCodeView;
    private Disposable disposable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanlogin);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        // Only QR codes are decoded; other barcode formats are ignored.
        mQRCodeView.setType(BarcodeType.ONLY_QR_CODE, null);
        mQRCodeView.setDelegate(this);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText(getString(R.string.qrcodelogin));
        mBack = (ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(ScanLoginActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera, rectangle and spotting are paired with the stops in onStop, so scanning runs
        // only while the activity is started.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for each decoded result, empty ones included.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();

        // An empty decode counts as no code found, so detection restarts and nothing opens.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            mQRCodeView.startSpot();
        } else {
            if (result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith("https://") || result.toLowerCase().contains("veltarex")) {
                Intent intent;
                if (result.contains("/mmalls/LoginQrcode.html?type=1&login_code=")
                        && Uri.parse(BeeQuery.hostUrl()).getHost().equalsIgnoreCase(Uri.parse(result).getHost())) {
                    result = result + "&yichefuappid=" + getPackageName() + "&token=" + URLEncoder.encode(SESSION.getInstance().token);
                }
                // Detection is not restarted on this branch; returning from the web view passes
                // through onStart, which starts the camera and spotting again.
                intent = new Intent(ScanLoginActivity.this, WebViewActivity.class);
                intent.putExtra("weburl", result);
                startActivity(intent);
            } else {
                Toast.makeText(this, "二维码内容：" + result, Toast.LENGTH_SHORT).show();
                mQRCodeView.startSpot();
            }
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_view_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shows the scan rectangle again after any returning activity, whatever its request or
        // result code.
        mQRCodeView.showScanRect();
    }

    @Override
    public int getStatusBarColor() {
        return R.color.black_title;
    }
}
