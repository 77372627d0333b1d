/*
 * Runs a camera screen that embeds a VinCameraPreView for recognition, draws a RectFindView
 * overlay sized to the full display, and shows each recognition result in a result panel. On API
 * 23 and above the layout is built only once the storage and camera permissions are granted; below
 * that, onCreate builds it at once. initView picks the recognition type from the config or a
 * stored preference, and layoutView measures the screen and rebuilds the overlay for that type.
 * The preview reports results through backResult, which pauses the camera until the reset button
 * clears the result and resumes it.
 */
package com.kernal.smartvision.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kernal.smartvision.R;
import com.kernal.smartvision.ocr.OCRConfigParams;
import com.kernal.smartvision.ocr.OcrTypeHelper;
import com.kernal.smartvision.utils.PermissionUtils;
import com.kernal.smartvision.view.RectFindView;
import com.kernal.smartvision.view.VinCameraPreView;
import com.kernal.smartvisionocr.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Acts as the preview's result listener, the click handler for the back, flash and reset buttons,
 * and the receiver of permission results.
 */
public class SmartvisionCameraActivity extends Activity implements VinCameraPreView.ResultResponse, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * 竖屏
     */
    private static final int ScreentVertical = 1;

    /**
     * 顶部边距（像素）
     */
    private float marginTop;
    /**
     * Rebuilt from currentType each time the overlay is laid out.
     */
    private OcrTypeHelper ocrTypeHelper;
    //识别区域的view
    private RectFindView rectFindView;
    //整体rl
    private RelativeLayout relativeLayout;
    //image闪光灯
    private ImageView iv_camera_flash;
    //flash状态标记
    private boolean isOpenFlash = false;
    //image返回键
    private ImageView iv_camera_back;
    //surfaceContainer
    private FrameLayout surfaceContainer;
    //vinCameraPreView 主要识别控制
    VinCameraPreView vinCameraPreView;
    //截图屏幕宽
    private int srcWidth;
    //截图屏幕高
    private int srcHeight;
    //默认字体大小
    private int defaultTextSize = 12;

    protected LinearLayout toScanCpai;
    protected LinearLayout llresult;
    /**
     * Optional hook run after a result is shown; while it is null, backResult just updates the
     * views.
     */
    protected LoadDataResponse loadDataResponse;
    /**
     * True between onResume and onPause.
     */
    boolean isResmue = false;
    protected WebView webview;
    /**
     * Last recognized text; reset sets it back to empty, but backResult sets it to null if the
     * intent has no such extra.
     */
    protected String vin = "";
    protected ImageView qrcode_top_vinimg;
    protected TextView qrcode_top_vin;
    private DisplayMetrics dm;
    protected TextView qrcode_top_reset;
    /**
     * 识别结果图片
     */
    private String resultPic = "";
    protected TextView upload_img;
    /**
     * 上传图片路径
     */
    private String uploadPicPath = "";

    /**
     * Filled from getStatusBarHeight in layoutView; it stays 0 if the reflective lookup fails.
     */
    int statusHeight;
    /**
     * OcrType is the type from OCRConfigParams, where 0 means no type was given; currentType is
     * the type actually used, and it is stored in preferences.
     */
    private int OcrType;
    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are created only after the permission check passes, so fields such as
        // vinCameraPreView stay null until then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission();
        } else {
            setContentView(R.layout.smartvision_camrea);
            initView();
            layoutView();
        }
    }

    /**
     * 隐藏底部按钮
     */
    protected void goneBottomCell() {
        // Must be called after the content view is set, or findViewById finds no bottom_cell.
        findViewById(R.id.bottom_cell).setVisibility(View.GONE);
    }

    private void initView() {
        // The bottom cell is shown on every init, so a hidden cell returns once the layout is
        // rebuilt.
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
        relativeLayout = (RelativeLayout) findViewById(R.id.re);
        iv_camera_back = (ImageView) findViewById(R.id.back);
        iv_camera_back.setOnClickListener(this);
        iv_camera_flash = (ImageView) findViewById(R.id.flash_camera);
        iv_camera_flash.setOnClickListener(this);
        surfaceContainer = (FrameLayout) findViewById(R.id.camera_container);
        // The listener is registered before the preview is added, so every result it reports
        // reaches backResult.
        vinCameraPreView = new VinCameraPreView(SmartvisionCameraActivity.this);
        vinCameraPreView.setResultResponse(SmartvisionCameraActivity.this);
        surfaceContainer.addView(vinCameraPreView);
        //获取用户传递过来的识别类型
         OcrType = OCRConfigParams.getOcrType(this);
        currentType = SharedPreferencesHelper.getInt(
                SmartvisionCameraActivity.this, "currentType", 1);
        // A configured type wins and is saved for later runs; for example, config 3 sets
        // currentType to 3 and stores it. Config 0 falls back to the stored value, or 1 if none is
        // stored.
        if (OcrType != 0) {
            currentType = OcrType;
            SharedPreferencesHelper.putInt(SmartvisionCameraActivity.this,
                    "currentType", currentType);
        } else {
            currentType = SharedPreferencesHelper.getInt(
                    SmartvisionCameraActivity.this, "currentType", 1);
        }
        vinCameraPreView.setCurrentType(currentType);
        toScanCpai = (LinearLayout) findViewById(R.id.toScanCpai);
        llresult = (LinearLayout) findViewById(R.id.llresult);
        webview = (WebView) findViewById(R.id.webview);
        // Reset later loads about:blank here to clear any page shown.
        webview.setWebChromeClient(new WebChromeClient());
        qrcode_top_vinimg = (ImageView) findViewById(R.id.vinimg);
        qrcode_top_vin = (TextView) findViewById(R.id.vin);
        qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
        qrcode_top_reset.setOnClickListener(this);
        upload_img = (TextView) findViewById(R.id.upload_img);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResmue = true;
        if (vinCameraPreView != null) {
            // The null check matters because onResume can run while permissions are pending and
            // initView has not created the preview.
            vinCameraPreView.cameraOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResmue = false;
        if (vinCameraPreView != null) {
            vinCameraPreView.cameraOnPause();
        }
    }

    /**
     * 摆放布局
     */
    private void layoutView() {
        //设置屏幕参数
        setScreenSize(SmartvisionCameraActivity.this);
        statusHeight = getStatusBarHeight();
        // Converts 2 dp to pixels with +0.5 for rounding; at density 3.0 this gives 6.5.
        marginTop = getResources().getDisplayMetrics().density * 2 + 0.5f;
        layoutRectAndScanLineView();
    }

    /**
     * 摆放各个View以及布局
     */
    private void layoutRectAndScanLineView() {
        // Removes the previous overlay first so that repeated layouts, such as after rotation, do
        // not stack overlays.
        if (rectFindView != null) {
            RemoveView();
        }

        // The helper gives the recognition-area settings for currentType; RectFindView combines
        // them with the measured screen size.
        ocrTypeHelper = new OcrTypeHelper(currentType, ScreentVertical).getOcr();
        rectFindView = new RectFindView(SmartvisionCameraActivity.this,
                ocrTypeHelper, srcWidth, srcHeight);
        relativeLayout.addView(rectFindView);
    }

    private void RemoveView() {
        if (rectFindView != null) {
            // Drops the cached drawing and detaches the view, then clears the field so the next
            // layout creates a new one.
            rectFindView.destroyDrawingCache();
            relativeLayout.removeView(rectFindView);
            rectFindView = null;
        }
    }

    /**
     * 按屏幕实际尺寸设置截图的屏幕宽高
     * @param context
     */
    public void setScreenSize(Context context) {
        Display mdisp = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int mdispWidth;
        int mdispHight;
        // API 17+ uses getRealSize, which includes system bars; API 13 to 16 uses getSize, which
        // excludes them; older versions use the older getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point screeSize = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                mdisp.getRealSize(screeSize);
                mdispWidth = screeSize.x;
                mdispHight = screeSize.y;
            } else {
                mdisp.getSize(screeSize);
                mdispWidth = screeSize.x;
                mdispHight = screeSize.y;
            }
        } else {
            mdispWidth = mdisp.getWidth();
            mdispHight = mdisp.getHeight();
        }
        srcWidth = mdispWidth;
        srcHeight = mdispHight;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Measures the screen again and rebuilds the overlay so it fits the new dimensions.
        layoutView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            // Recognition is stopped before the activity finishes.
            vinCameraPreView.finishRecognize();
            SmartvisionCameraActivity.this.finish();
        }
        // 打开关闭闪光灯
        else if (id == R.id.flash_camera) {
            // Flips the flag, passes the new state to the preview, and swaps the icon to match.
            if (isOpenFlash) {
                isOpenFlash = false;
                vinCameraPreView.operateFlash(isOpenFlash);
                iv_camera_flash.setImageResource(R.drawable.icon_flash_normal);

            } else {
                isOpenFlash = true;
                vinCameraPreView.operateFlash(isOpenFlash);
                iv_camera_flash.setImageResource(R.drawable.icon_flash_pressed);
            }

        }
        // 重置
        else if (id == R.id.qrcode_top_reset) {
            // Clears the stored result and its views, hides the result panel, shows the bottom
            // cell, then resumes the camera that backResult paused.
            vin = "";
            resultPic = "";
            uploadPicPath = "";
            qrcode_top_vin.setText(vin);
            // Resource id 0 clears the image.
            qrcode_top_vinimg.setImageResource(0);
            webview.loadUrl("about:blank");
            findViewById(R.id.llresult).setVisibility(View.GONE);
            findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
            // 恢复相机识别
            if (vinCameraPreView != null)
                vinCameraPreView.cameraOnResume();
        }
    }

    /**
     * 返回键结束识别并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down acts, because auto-repeat events have a nonzero repeat count;
        // the preview may be null if permissions were never granted.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (vinCameraPreView != null)
                vinCameraPreView.finishRecognize();
            SmartvisionCameraActivity.this.finish();
        }
        // Back is consumed here; every other key, such as volume, gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    //动态申请存储权限和相机权限
    public static final String[] PERMISSION = new String[]
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };

    private void permission() {
        boolean granted = true;
        // Stops at the first permission that is not granted.
        for (int i = 0; i < PERMISSION.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    PERMISSION[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        PermissionUtils.requestMultiPermissions(this,
                mPermissionGrant);
        // When all are granted the layout is built here; otherwise it waits for mPermissionGrant
        // to be called.
        if (!granted) {
            PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
        } else {
            setContentView(R.layout.smartvision_camrea);
            initView();
            layoutView();
        }
    }

    /**
     * Builds the layout only for the multi-permission request code and ignores any other code.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case PermissionUtils.CODE_MULTI_PERMISSION:
                    setContentView(R.layout.smartvision_camrea);
                    initView();
                    layoutView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 权限回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passes the results to PermissionUtils together with mPermissionGrant, which builds the
        // layout for the multi-permission code.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
                grantResults, mPermissionGrant);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads the status_bar_height resource id by reflection and converts it to pixels; any
     * exception is printed and 0 is returned.
     */
    private int getStatusBarHeight() {
        int x = 0, statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            // 获取该变量对象的整型值
            Field field = c.getField("status_bar_height");
            // The field holds an int resource id, read here through its string form.
            x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    @Override
    public void backResult(Intent intent) {
        if (vinCameraPreView != null) {
            // Pauses recognition so no new result arrives while this one is shown.
            vinCameraPreView.cameraOnPause();
        }
        // Each extra is null when the intent lacks it.
        vin = intent.getStringExtra("RecogResult");
        resultPic = intent.getStringExtra("resultPic");
        uploadPicPath = intent.getStringExtra("uploadPicPath");

        // View updates are posted to the UI thread, so they work from whichever thread the preview
        // calls.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(resultPic != null){
                    ImageLoader
                            .getInstance()
                            .displayImage(
                                    "file://" + resultPic,
                                    qrcode_top_vinimg);
                    qrcode_top_vinimg.setVisibility(View.VISIBLE);
                }else {
                    qrcode_top_vinimg.setVisibility(View.GONE);
                }
                    qrcode_top_vin.setText(vin);
                    // The hook runs on the UI thread, after the result text is set.
                    if (loadDataResponse != null) {
                        loadDataResponse.loadData();
                    }

            }
        });
    }

    /**
     * Lets an owner react once a result has been displayed, for example to load more data for it.
     */
    public interface LoadDataResponse {
        void loadData();
    }

    /**
     * Passing null turns the hook off.
     */
    public void setLoadDataResponse(LoadDataResponse mRresponse) {
        this.loadDataResponse = mRresponse;
    }

}
