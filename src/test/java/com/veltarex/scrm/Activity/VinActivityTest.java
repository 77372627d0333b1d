/*
 * Robolectric tests for the VIN screen, which recognises a VIN from a picture and opens its
 * vehicle page. picture draws a white bitmap, adds a Code 128 barcode with ZXing when text is
 * given, and saves it to a temporary file. pickAndCrop plays the gallery pick and the uCrop result
 * back into the activity. setUp grants the camera and storage permissions and binds the
 * recognition service in-process. Outcomes are checked on the web view's last loaded URL, the VIN
 * label and the shown picture.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.model.BeeQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.kernal.smartvisionocr.RecogService;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VinActivityTest {
    /**
     * A 17-character VIN, used both as the barcode text and as the expected result.
     */
    private static final String VIN = "LSVAU2180N2183294";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VinActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the recognition service's binder under its component name, so a bindService
        // call from the activity connects to a service created in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                Robolectric.buildService(RecogService.class).create().get().onBind(new Intent()));
        activity = Robolectric.buildActivity(VinActivity.class).setup().get();
    }

    /** A white picture, with a Code 128 barcode of text when it is not null. */
    private File picture(String text) throws Exception {
        // A bitmap of 600 by 160 pixels leaves a 20-pixel white margin around the 560 by 120 code.
        Bitmap bitmap = Bitmap.createBitmap(600, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // Asking for that width and height scales the bars to fill the area.
            BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 560, 120);
            for (int x = 0; x < code.getWidth(); x++) {
                for (int y = 0; y < code.getHeight(); y++) {
                    if (code.get(x, y)) {
                        // Offsetting by 20 on each axis places the code inside the margin, and
                        // unset matrix cells stay white.
                        bitmap.setPixel(20 + x, 20 + y, Color.BLACK);
                    }
                }
            }
        }
        // TemporaryFolder.newFile fails if the name already exists, so each test can make only one
        // picture.
        File file = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the bar edges survive as drawn, and the quality value has no
            // effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks the picture from the gallery, lets the crop screen write it out unchanged, and returns. */
    private void pickAndCrop(File picked) throws Exception {
        activity.findViewById(R.id.upload_img).performClick();
        // The upload button requests an image with ACTION_PICK and expects a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds the picked file back as the pick result, after which the activity is expected to
        // start the crop screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is requested under uCrop's request code, with the picked picture as its input.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        // The crop screen never runs, so the test creates the output folder and copies the picture
        // there in its place.
        cropped.getParentFile().mkdirs();
        java.nio.file.Files.copy(picked.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Returns the output address under uCrop's output extra, as a real crop would.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    @Test
    public void aPictureOfAVinOpensItsPage() throws Exception {
        pickAndCrop(picture(VIN));
        WebView page = (WebView) activity.findViewById(R.id.webview);
        // Recognition runs asynchronously, so the test waits until the web view has loaded a URL.
        TestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);

        assertEquals(BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + VIN + "&app_token="
                + URLEncoder.encode(UserModel.getToken()) + "&app_store_id=101", shadowOf(page).getLastLoadedUrl());
        assertEquals(VIN, ((TextView) activity.findViewById(R.id.vin)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.vinimg)).getDrawable());
    }

    @Test
    public void aCameraResultShowsItsPicture() throws Exception {
        // The camera path hands over the VIN and the saved picture's path in extras, skipping pick
        // and crop.
        activity.backResult(new Intent().putExtra("RecogResult", VIN).putExtra("resultPic", picture(VIN).getPath()));
        TestSupport.idleUntil(() -> ((ImageView) activity.findViewById(R.id.vinimg)).getDrawable() != null);
    }

    @Test
    public void backBeforeTheCameraIsAllowedCloses() {
        // The camera permission is denied before the camera screen starts, and back must still
        // close it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity camera = Robolectric.buildActivity(SmartvisionCameraActivity.class).setup().get();
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeIsNotRecognised() throws Exception {
        pickAndCrop(picture(null));
        // A blank picture holds no code, so recognition fails with a toast and no page is loaded.
        TestSupport.idleUntil(() -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void switchToPlate() {
        // The plate button opens the plate scanner and finishes this screen.
        activity.findViewById(R.id.toScanCpai).performClick();
        assertEquals(QrcodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
