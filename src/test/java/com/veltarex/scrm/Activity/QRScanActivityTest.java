/*
 * Robolectric tests of QRScanActivity's two entry points: a code scanned live and a picture chosen
 * in the photo picker. A scanned http link opens WebViewActivity and plain text starts nothing.
 * For a picked picture, the tests encode a QR code with ZXing into a PNG, hand its path to
 * onActivityResult and wait for the decoded text or the not-found message as a toast.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.ZalteZa.activity.WebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltarex.scrm.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanActivityTest {
    /**
     * The rule creates a fresh folder for each test and deletes it afterwards, so the pictures
     * never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QRScanActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(QRScanActivity.class).setup().get();
    }

    private String qrPicture(String text) throws Exception {
        // Each cell of the 300×300 matrix becomes one black or white pixel, and PNG is lossless,
        // so the module edges stay sharp for the decoder.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void picked(String path) {
        // This mimics the photo picker's result by passing the path in its selected-photos extra
        // and calling onActivityResult directly with request code 666.
        Intent data = new Intent().putStringArrayListExtra(BGAPhotoPickerActivity.EXTRA_SELECTED_PHOTOS,
                new ArrayList<>(Collections.singletonList(path)));
        activity.onActivityResult(666, Activity.RESULT_OK, data);
    }

    @Test
    public void aScannedLinkOpensItsPage() {
        activity.onScanQRCodeSuccess("http://example.com/p?id=1");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.com/p?id=1", page.getStringExtra("weburl"));

        activity.onScanQRCodeSuccess("just text");
        // Text that is not a link starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickedPictureIsDecodedAndItsTextShown() throws Exception {
        picked(qrPicture("MEMBER NO.8808"));
        // Decoding finishes later, so the test waits for any toast before comparing its text.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("MEMBER NO.8808", ShadowToast.getTextOfLatestToast());

        // An all-white picture holds no code, so the not-found toast is expected.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked(file.getPath());
        TestSupport.idleUntil(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
