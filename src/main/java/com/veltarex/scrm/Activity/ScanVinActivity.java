/*
 * Adds a gallery path to the inherited VIN camera screen. The upload button opens the image
 * picker, and the chosen image is cropped with UCrop and then resized. The resized file is handed
 * to RecogService by binding it, and recognition runs inside the connection callback, which either
 * toasts a failure or stores the VIN and returns it to the caller. A camera-capture path feeds the
 * same crop step through REQUEST_CAMERA. Fields carry state between these asynchronous steps:
 * mImagePath holds the crop target from launch to result, and Imagepath hands the file to the
 * service callback.
 */
package com.veltarex.scrm.Activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.kernal.smartvision.ocr.Devcode;
import com.kernal.smartvisionocr.RecogService;
import com.kernal.smartvisionocr.utils.Utills;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.ZhuanAppConst;

import java.io.File;
import java.io.IOException;

public class ScanVinActivity extends SmartvisionCameraActivity implements SmartvisionCameraActivity.LoadDataResponse {

    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));

        shared = getSharedPreferences("user_info", MODE_PRIVATE);
        editor = shared.edit();
        setLoadDataResponse(this);

        goneBottomCell();
        upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                showDialog();
            }
        });

    }


    /**
     * Returns the vin field as the "vin" extra and finishes. The field is set either by the
     * inherited scanner or by the service callback below.
     */
    @Override
    public void loadData() {
        Intent it = new Intent();
        it.putExtra("vin", vin);
        setResult(RESULT_OK, it);
        finish();
    }

    private void showDialog() {

        // The pick result arrives in onActivityResult under REQUEST_PHOTO, which passes the chosen
        // URI to startPhotoZoom.
        startActivityForResult(
                new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_PHOTO
        );
    }

    private void toOpenCamera() {
        // The directory is created once per instance, and each capture writes the same temp.jpg,
        // replacing any earlier one.
        if (null == mFileDir) {
            mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
        }
        mFileName = ZhuanAppConst.FILEPATH + "img/temp.jpg";
        mFile = new File(mFileName);

        Uri uri = Uri.fromFile(mFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the image to mFile, which is why the
        // REQUEST_CAMERA branch checks mFileName on disk instead of reading the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    private String mImagePath;
    private String mFileName = "";
    /**
     * 拍照
     */
    private final int REQUEST_CAMERA = 2001;
    /**
     * 从相册里面选取
     */
    private final int REQUEST_PHOTO = 2002;
    /**
     * 截图
     */
    private final int REQUEST_PHOTOZOOM = 2003;

    private File mFileDir, mFile, mFileZoomDir;


    /**
     * 用来存储核心初始化状态的
     */
    private int iTH_InitSmartVisionSDK = -1;
    /**
     * Output buffer passed to GetResults.
     */
    private int[] nCharCount = new int[2];

    private Dialog mDialog;
    MyProgressDialog pro;

    /**
     * Null until the service connects, and set back to null on onServiceDisconnected. recogPic and
     * onDestroy check it to decide whether to unbind.
     */
    public RecogService.MyBinder recogBinder;

    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            recogBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // Closes the dialog opened by recogPic as soon as the binder arrives, before
            // recognition runs.
            if (pro != null) {
                pro.dismiss();
            }
            recogBinder = (RecogService.MyBinder) arg1;
            iTH_InitSmartVisionSDK = recogBinder.getInitSmartVisionOcrSDK();
            // Any non-zero init status aborts: the code appears in a long toast and the activity
            // closes without setting a result.
            if (iTH_InitSmartVisionSDK != 0) {
                Toast.makeText(ScanVinActivity.this, "核心初始化失败，错误码：" + iTH_InitSmartVisionSDK, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Recognition runs right in this callback: the templates are added,
                // "SV_ID_VIN_CLOUD" is selected, the file in Imagepath is loaded, then Recognize
                // and GetResults run. Imagepath must therefore be set before binding.
                recogBinder.AddTemplateFile();
                recogBinder.SetCurrentTemplate("SV_ID_VIN_CLOUD");
                recogBinder.LoadImageFile(Imagepath, 0);
                int result = recogBinder.Recognize(Devcode.devcode, "SV_ID_VIN_CLOUD");
                String VinResult = recogBinder.GetResults(nCharCount);
                // Null or empty text counts as failure. The Recognize code is appended only when
                // non-zero, so a zero code with no text shows the bare message.
                if (VinResult == null || "".equals(VinResult)) {
                    String result_fail = "识别失败";
                    if (result != 0) {
                        result_fail += "，错误代码为:" + result;
                    }
                    ToastUtil.getInstance(ScanVinActivity.this).longToast(result_fail);
                } else {
                    vin = VinResult;
                    loadData();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled picks, captures or crops do nothing.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CAMERA) {
                if (new File(mFileName).exists()) {
                    mImagePath = mFileName;
                    // startPhotoZoom returns the crop destination at once, before cropping
                    // finishes; mImagePath keeps it until the UCrop result comes back.
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }
            } else if (requestCode == REQUEST_PHOTO) {
                // data.getData() is the image URI chosen through showDialog's picker.
                mImagePath = startPhotoZoom(data.getData());
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                if (new File(mImagePath).exists()) {
                    try {
                        // If resizing throws, the stack trace is printed and recognition goes on
                        // with the unresized path.
                        mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    recogPic(mImagePath);
                } else {
                    ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The output URI is the crop destination given in startPhotoZoom. Its real path is
                // checked for existence, and recognition then uses mImagePath, which holds that
                // same destination.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    if (new File(RxPhotoTool.getRealFilePath(this, resultUri)).exists()) {
                        try {
                            mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        recogPic(mImagePath);
                    } else {
                        ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    private String uploadPicPath;

    private String Imagepath;

    /**
     * Both fields get the path and a progress dialog opens before binding. The result comes later
     * through onServiceConnected, not from this method.
     */
    private void recogPic(String image_path) {
        Imagepath = image_path;
        uploadPicPath = image_path;
        pro = new MyProgressDialog(this, "识别中...");
        pro.show();
        if (null == recogBinder) {
            Intent it = new Intent(ScanVinActivity.this, RecogService.class);
            bindService(it, recogConn, BIND_AUTO_CREATE);
        } else {
            // When a binder is already held, unbinding and binding again makes onServiceConnected
            // run once more, so the new image gets recognized.
            unbindService(recogConn);
            Intent it = new Intent(ScanVinActivity.this, RecogService.class);
            bindService(it, recogConn, BIND_AUTO_CREATE);
        }
    }

    /**
     * 保存图片到/DCIM/Camera/识别
     */
    public String savePicture() {
        String RecogPicPath;
        RecogPicPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
        File file = new File(RecogPicPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is "smartVisition" plus Utills.pictureName() plus ".jpg". recogBinder must be
        // non-null here, since the binder writes the file.
        RecogPicPath = RecogPicPath + "smartVisition" + Utills.pictureName() + ".jpg";
        recogBinder.svSaveImageResLine(RecogPicPath);
        File jpgfile = new File(RecogPicPath);
        // File.length() is 0 for a missing or empty file, so when the binder wrote nothing the
        // uploaded source path is returned instead.
        if (jpgfile.length() <= 0) {
            RecogPicPath = uploadPicPath;
        }
        return RecogPicPath;
    }


    /**
     * 用UCrop裁剪图片，返回裁剪结果的保存路径
     */
    private String startPhotoZoom(Uri uri) {
        if (null == mFileZoomDir) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }

        String imagePath = mFileZoomDir + "/temp.jpg";
        File cropFile = new File(imagePath);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // The 16:3 ratio and the 320x60 limit agree, since 320/60 ≈ 5.33 = 16/3. Bottom controls
        // are hidden, and the result arrives as UCrop.REQUEST_CROP in onActivityResult.
        UCrop.of(uri, Uri.fromFile(cropFile))
                .withAspectRatio(16, 3)
                .withOptions(options)
                .withMaxResultSize(320, 60)
                .start(this);
        // This is where UCrop will write its output; the file need not exist yet when this
        // returns.
        return imagePath;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a binder was received, pairing the bind made in recogPic.
        if (null != recogBinder) {
            unbindService(recogConn);
        }
        super.onDestroy();
    }

}
