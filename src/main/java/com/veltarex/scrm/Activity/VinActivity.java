package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.kernal.smartvision.ocr.Devcode;
import com.kernal.smartvisionocr.RecogService;
import com.kernal.smartvisionocr.utils.Utills;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.LogUtils;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.ZhuanAppConst;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Reuses the views of the camera scanning screen (webview, upload_img, the result panel and the
 * VIN labels) and registers itself in onCreate as that screen's LoadDataResponse.
 */
public class VinActivity extends SmartvisionCameraActivity implements SmartvisionCameraActivity.LoadDataResponse {
    private Dialog mDialog;
    /**
     * Target file for a camera capture, built from mFileName in toOpenCamera.
     */
    private File mFile;
    private File mFileDir;
    private File mFileZoomDir;
    /**
     * Camera output path, and it starts empty; the REQUEST_CAMERA branch only goes on if a file
     * exists at this path.
     */
    private String mFileName = "";
    /**
     * Path of the crop output as returned by startPhotoZoom; the crop result branches later
     * compress and recognize the file at this path.
     */
    private String mImagePath;
    /**
     * These request codes must differ from the scan codes 1002 and 1003 and from
     * UCrop.REQUEST_CROP, because onActivityResult dispatches on the code alone.
     */
    private final int REQUEST_CAMERA = 2001;
    private final int REQUEST_PHOTO = 2002;
    private final int REQUEST_PHOTOZOOM = 2003;
    /**
     * Image for the connection callback to recognize; recogPic sets it before binding, since
     * onServiceConnected has no other way to receive the path, and after a successful recognition
     * it is replaced by the path that savePicture returns.
     */
    private String Imagepath;
    /**
     * Engine init code from the latest connection; it starts at -1, so it is nonzero until a
     * connection reports 0.
     */
    private int iTH_InitSmartVisionSDK = -1;
    /**
     * Two-slot buffer handed to GetResults on every recognition.
     */
    private int[] nCharCount = new int[2];
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; recogPic and onDestroy take
     * a non-null value to mean the service is bound.
     */
    public RecogService.MyBinder recogBinder = null;
    /**
     * Shared progress dialog; each new one replaces the reference, so a dismiss call only reaches
     * the most recently created dialog.
     */
    MyProgressDialog pro = null;
    /**
     * Both are opened on "user_info" in onCreate; the editor writes isLogin and message_url and
     * commits each time.
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;
    /**
     * Fallback path returned by savePicture when the engine writes no image.
     */
    private String uploadPicPath;

    public static void startActivity(Context activity) {
        // Opens without a transition animation, which matches the zero-animation swap to
        // QrcodeActivity in onCreate.
        activity.startActivity(new Intent(activity, VinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the inherited views used below are dereferenced right after it
        // returns.
        super.onCreate(savedInstanceState);
        //设置状态栏颜色及状态栏字色
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));
        shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
        // Switches to plate scanning, finishes this screen and cancels the exit animation, so the
        // two screens swap in place.
        toScanCpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrcodeActivity.startActivity(VinActivity.this);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        setLoadDataResponse(this);
        // The first URL pattern that matches wins; any URL that matches none of them is loaded in
        // place, but only when the network check passes.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Dialing links go to the system handler instead of the WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(VinActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                } else if (url.contains("gohome.html")) {
                    Intent intent = new Intent(VinActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return  true;
                } else if (url.startsWith("veltarex://scancpai.html")) {
                    webview.stopLoading();
                    PermissionUtil.openScan(VinActivity.this, 1003, false, false);
                    return  true;
                } else if (url.startsWith("veltarex://scanvin")) {
                    PermissionUtil.openScan(VinActivity.this, 1002, false, false);
                    return  true;
                } else if (url.startsWith("veltarex://newwebview.html")) {
                    webview.stopLoading();
                    url = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    return  true;
                } else if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webview.stopLoading();
                    // The target URL is committed under message_url before MainActivity is brought
                    // forward.
                    url = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", url);
                    editor.commit();
                    Intent intent = new Intent(VinActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return  true;
                }else {
                    // A network value of 0 counts as offline: a toast is shown, and returning true
                    // stops the WebView from loading.
                    if (ZalteZaApp.getInstance().getNetwork() == 0) {
                        ToastView toast = new ToastView(VinActivity.this, "网络连接不可用，请稍候重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    } else {
                        // The URL is loaded by hand, so true is returned to keep the WebView from
                        // loading it a second time.
                        view.loadUrl(url);
                        return true;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Repeats the routing above because navigations started with loadUrl do not pass
                // through shouldOverrideUrlLoading; dialing links are not handled here.
                if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(VinActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if (url.contains("gohome.html")) {
                    Intent intent = new Intent(VinActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                } else if (url.startsWith("veltarex://scancpai.html")) {
                    webview.stopLoading();
                    PermissionUtil.openScan(VinActivity.this, 1003, false, false);
                    return;
                } else if (url.startsWith("veltarex://scanvin")) {
                    PermissionUtil.openScan(VinActivity.this, 1002, false, false);
                    return;
                } else if (url.startsWith("veltarex://newwebview.html")) {
                    webview.stopLoading();
                    url = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", url);
                    startActivity(intent);
                    return;
                } else if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webview.stopLoading();
                    url = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", url);
                    editor.commit();
                    Intent intent = new Intent(VinActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                // Only URLs that match none of the patterns reach the default handling.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the dialog that loadData opened once the results page has loaded; other
                // pages leave it showing.
                if (url.contains("mmalls/vin.html")) {
                    if(null!=pro)
                        pro.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        // Needed for the javascript: callbacks that onActivityResult injects.
        webview.getSettings().setJavaScriptEnabled(true);
        // The upload button starts the gallery, recognition and results chain.
        upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Starts a gallery image pick, whose result arrives under REQUEST_PHOTO.
     */
    private void showDialog() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, REQUEST_PHOTO);
    }

    /**
     * Writes the capture to img/temp.jpg under FILEPATH, the same file startPhotoZoom uses as crop
     * output; the directory is created only while mFileDir is null.
     */
    private void toOpenCamera() {
        if (mFileDir == null) {
            mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
        }
        this.mFileName = ZhuanAppConst.FILEPATH + "img/" + "temp.jpg";
        mFile = new File(mFileName);
        Uri photoUri = Uri.fromFile(mFile);// 这个方法生成一个带file://
        // 格式的统一资源标识符，改标识符用于将要获取的图片的输出路径
        Intent mCaptureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        mCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Asks for the full image at EXTRA_OUTPUT instead of a thumbnail in the result extras.
        mCaptureIntent.putExtra("return-data", false);
        startActivityForResult(mCaptureIntent, REQUEST_CAMERA);// 启动拍照
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are handled whatever the resultCode and need only non-null data; every
        // other code requires RESULT_OK.
        if (requestCode == 1003 && null != data) {
            String cpai = data.getStringExtra("cpai");
            // String.valueOf turns a missing extra into "null", and JSONObject.quote builds a
            // valid JavaScript string literal, so the value ABC"1 is passed as "ABC\"1".
            webview.loadUrl("javascript:scanCpaiCallback(" + JSONObject.quote(String.valueOf(cpai)) + ")");
        } else if (requestCode == 1002 && null != data) {
            String vin = data.getStringExtra("vin");
            webview.loadUrl("javascript:scanVinCallback(" + JSONObject.quote(String.valueOf(vin)) + ")");
        } else if (Activity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CAMERA) {
                // A capture counts only when the output file exists; the photo is then sent
                // through the crop step.
                if (new File(mFileName).exists()) {
                    mImagePath = mFileName;
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }
            } else if (requestCode == REQUEST_PHOTO) {
                // Starts the crop; the result comes back later under UCrop.REQUEST_CROP, with
                // mImagePath already holding the crop target path.
                mImagePath = startPhotoZoom(data.getData());
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                if (new File(mImagePath).exists()) {
                    try {
                        // If compression throws, the uncompressed path is kept and still
                        // recognized.
                        mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);//压缩图片大小
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    recogPic(mImagePath);
                } else {
                    ToastView toast = new ToastView(VinActivity.this, getString(R.string.photo_not_exsit));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A null output URI ends the flow silently.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // cropPath is used only to check that the file exists; the file compressed and
                    // recognized is the one at mImagePath, which startPhotoZoom set to the crop
                    // output path.
                    String cropPath = RxPhotoTool.getRealFilePath(this, resultUri);
                    if (new File(cropPath).exists()) {
                        try {
                            mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);//压缩图片大小
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        recogPic(mImagePath);
                    } else {
                        ToastView toast = new ToastView(VinActivity.this, getString(R.string.photo_not_exsit));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * The recognition itself runs in recogConn.onServiceConnected; this method only records the
     * path, shows progress and binds.
     */
    private void recogPic(String picPath) {
        Imagepath = picPath;
        uploadPicPath = picPath;
        // Stays up until recognition fails or the callback dismisses it before loadData opens its
        // own dialog.
        pro = new MyProgressDialog(this, "识别中...");
        pro.show();
        if (null == recogBinder) {
            Intent bindintent = new Intent(this, RecogService.class);
            bindService(bindintent, recogConn, Context.BIND_AUTO_CREATE);
        } else {
            unbindService(recogConn);
            Intent bindintent = new Intent(this, RecogService.class);
            bindService(bindintent, recogConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The whole recognition runs inside this callback on the main thread: init, template, image
     * load, recognize, read results.
     */
    public ServiceConnection recogConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            recogBinder = null;
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            recogBinder = (RecogService.MyBinder) binder;
            iTH_InitSmartVisionSDK = recogBinder.getInitSmartVisionOcrSDK();//初始化引擎并返回错误码  0：初始化成功；非零：初始化失败。
            if (iTH_InitSmartVisionSDK == 0) {
                // The template files are added and SV_ID_VIN_CLOUD is selected before loading the
                // image, and the same template name is passed to Recognize.
                recogBinder.AddTemplateFile();
                recogBinder.SetCurrentTemplate("SV_ID_VIN_CLOUD");

                int RecogBmpFlag = recogBinder.LoadImageFile(Imagepath, 0);
                int nRet = recogBinder.Recognize(Devcode.devcode, "SV_ID_VIN_CLOUD");//识别返回码，非零为错误码
                String recogResultString = recogBinder.GetResults(nCharCount);//识别字符串
                LogUtils.d("recogResultString", recogResultString);
                // An empty result keeps the user on this screen; the message includes nRet only
                // when it is nonzero, so nRet 5 gives "识别失败，错误代码为:5".
                if (recogResultString == null || "".equals(recogResultString)) {
                    String tip = nRet != 0 ? "识别失败，错误代码为:" + nRet : "识别失败";
                    if (null != pro) {
                        pro.dismiss();
                    }
                    ToastUtil.getInstance(VinActivity.this).longToast(tip);
                } else {
                    // The order matters: vin is set and the image shown first, then the dialog is
                    // dismissed, then loadData runs, and only after that is the image file
                    // deleted.
                    Imagepath = savePicture();
                    vin = recogResultString;
                    if (null != Imagepath) {
                        // Read at once, since the file is deleted below.
                        qrcode_top_vinimg.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + Imagepath));
                        qrcode_top_vinimg.setVisibility(View.VISIBLE);
                    } else {
                        qrcode_top_vinimg.setVisibility(View.GONE);
                    }
                    qrcode_top_vin.setText(vin);
                    if (null != pro) {
                        pro.dismiss();
                    }
                    loadData();
                    // Imagepath may be the uploadPicPath fallback, in which case the compressed
                    // input file is the one deleted.
                    File currentImage = new File(Imagepath);
                    if (currentImage.exists()) {
                        currentImage.delete();
                    }
                }
            } else {
                if (null != pro) {
                    pro.dismiss();
                }
                Toast.makeText(VinActivity.this, "核心初始化失败，错误码：" + iTH_InitSmartVisionSDK,
                        Toast.LENGTH_LONG).show();
                // An engine that fails to initialize closes the screen after showing its code.
                finish();
            }
        }
    };

    /**
     * Asks the engine to write its image into DCIM/Camera as smartVisition plus
     * Utills.pictureName() plus ".jpg", and falls back to uploadPicPath when that file has length
     * 0, which includes the case where it was never written.
     */
    public String savePicture() {
        String path = Environment
                .getExternalStorageDirectory().toString()
                + "/DCIM/Camera/";
        File picFile = new File(path);
        if (!picFile.exists()) {
            picFile.mkdirs();
        }
        String picSaveString = Utills.pictureName();
        String name = path + "smartVisition" + picSaveString + ".jpg";
        recogBinder.svSaveImageResLine(name);
        File savedFile = new File(name);
        if (savedFile.length() <= 0) {
            name = uploadPicPath;
        }
        return name;
    }

    /**
     * Starts UCrop and returns the output path at once, before cropping finishes; each crop
     * overwrites the same img/temp.jpg.
     */
    private String startPhotoZoom(Uri uri) {
        if (mFileZoomDir == null) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        String str_photo = mFileZoomDir + "/temp.jpg";
        File picture = new File(str_photo);

        UCrop.Options options = new UCrop.Options();
        //是否隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        // The 16:3 ratio and the 320x60 limit agree, since 320/60 and 16/3 both come to about
        // 5.33, so a full-size result fills both bounds.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(picture))
                //设置图片长宽比
                .withAspectRatio(16, 3)
                //设置最大输出大小（长，款）
                .withOptions(options).withMaxResultSize(320, 60);
        uCrop.start(VinActivity.this);
        return str_photo;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a connection has delivered a binder.
        if (null != recogBinder) {
            unbindService(recogConn);
        }
        super.onDestroy();
    }

    @Override
    public void loadData() {
        // Hides the bottom controls and raises the result panel above the camera views before the
        // page loads.
        goneBottomCell();

        llresult.setVisibility(View.VISIBLE);
        llresult.bringToFront();
        pro = new MyProgressDialog(VinActivity.this, "加载中...");
        pro.show();
        // The vin query already contributes a "?", so the token and store id are added with "&",
        // for example host + "mmalls/vin.html?vin=LSV+123&app_token=...&app_store_id=7".
        String url = BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + URLEncoder.encode(vin);
        if (!url.contains("app_token")) {
            if (url.contains("?"))
                url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
            else
                url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
        }
        if (!url.contains("app_store_id")) {
            if (url.contains("?"))
                url += "&app_store_id=" + UserModel.getDefault_store_id();
            else
                url += "?app_store_id=" + UserModel.getDefault_store_id();
        }
        // Masks the token value up to the next "&" before the URL is logged.
        Log.d("Qrcode", url.replaceAll("app_token=[^&]*", "app_token=***"));
        webview.loadUrl(url);
    }
}
