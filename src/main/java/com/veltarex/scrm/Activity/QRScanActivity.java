/*
 * Runs a camera QR-code scanner and reacts to each decoded result. The ZXing view is started in
 * onStart and stopped in onStop, and it reports decodes through the Delegate callbacks. Web links
 * are handed to WebViewActivity, and any other text just resumes spotting. A gallery photo
 * returned under request code 666 is decoded on a background thread, and its text is shown as a
 * toast.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.R;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = QRScanActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to recognise a photo picked from the gallery;
     * results under any other code are ignored there.
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    private ZXingView mQRCodeView;
    private TextView mTitle;
    private ImageView mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);

        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        // Restricts decoding to QR codes; passing null for the hints leaves the library defaults.
        mQRCodeView.setType(BarcodeType.ONLY_QR_CODE, null);
        // Registers this activity for the success and camera-error callbacks; this has to happen
        // before onStart starts the camera.
        mQRCodeView.setDelegate(this);

        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText(getString(R.string.qrcode));
        mBack=(ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened here and released in onStop, so it is held only while the screen is
        // visible.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpot() ;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        if (result.startsWith("http://")||result.startsWith("https://")){
            Intent webViewIntent=new Intent(QRScanActivity.this, WebViewActivity.class);
            webViewIntent.putExtra("weburl",result);
            startActivity(webViewIntent);
        } else {
            // Calls startSpot again so the scanner looks for another code after a non-link result.
            mQRCodeView.startSpot();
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
        switch (v.getId()){
            case R.id.top_view_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mQRCodeView.showScanRect();
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
            // Only the first selected photo path is decoded.
            final String picturePath = BGAPhotoPickerActivity.getSelectedPhotos(data).get(0);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Decoding a file is slow, so it runs off the UI thread; an empty or null
                    // result means no code was found.
                    return QRCodeDecoder.syncDecodeQRCode(picturePath);
                }

                @Override
                protected void onPostExecute(String result) {
                    // TextUtils.isEmpty treats both null and "" as not found.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(QRScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QRScanActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    @Override
    public int getStatusBarColor() {
        return R.color.black_title;
    }
}
