/* Stand-in for the Kernal plate SDK: the plate camera screen; there is no camera here, so the plate is typed in. */
package com.kernal.plateid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kernal.smartvision.R;

public class MemoryCameraActivity extends Activity {
    /** The page of the recognised plate, inside llresult. */
    protected WebView webview;
    /** The page under the camera area, loaded through openUrl(). */
    protected WebView webView;
    protected String number = "";
    /** true when the plate came from the camera (with a picture), false when typed. */
    protected boolean is_qrcode;
    protected TextView qrcode_top_pai;
    protected ImageView qrcode_top_paiimg;
    protected LinearLayout llresult;
    protected LoadDataResponse loadDataResponse;

    public interface LoadDataResponse {
        /** A plate is in number: show its page. */
        void loadData();

        /** Load the page under the camera area. */
        void openUrl();
    }

    public void setLoadDataResponse(LoadDataResponse loadDataResponse) {
        this.loadDataResponse = loadDataResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kernal_plate_camera);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient());
        webView = (WebView) findViewById(R.id.kernal_page);
        qrcode_top_pai = (TextView) findViewById(R.id.kernal_plate);
        qrcode_top_paiimg = (ImageView) findViewById(R.id.kernal_plate_img);
        llresult = (LinearLayout) findViewById(R.id.llresult);
        findViewById(R.id.back_camera).setOnClickListener(v -> finish());
        View.OnClickListener noCamera = v -> Toast.makeText(this, "本机无相机，请输入车牌号", Toast.LENGTH_SHORT).show();
        findViewById(R.id.qrcode).setOnClickListener(noCamera);
        findViewById(R.id.flash_camera).setOnClickListener(noCamera);
    }

    /** The subclass has set its listener in onCreate by now. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (loadDataResponse != null) {
            loadDataResponse.openUrl();
        }
    }
}
