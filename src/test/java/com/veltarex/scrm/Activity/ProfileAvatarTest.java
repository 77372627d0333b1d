/*
 * Robolectric tests of changing the avatar from ProfileActivity, through the gallery or the
 * camera, then uCrop, then upload. The tests play each external screen themselves: they take the
 * intent the activity started for a result, write a JPEG where that screen would have written it,
 * and feed back a result. nextRequest skips recorded permission requests so only real screen
 * launches are returned. Native graphics mode is used so Bitmap encoding and decoding produce real
 * pixels.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAvatarTest {
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /**
     * Permissions are granted before the activity is built, so the avatar click sees them. The
     * click opens the chooser dialog, or the refusal alert when nothing was granted.
     */
    private void open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.getWindow().getDecorView().findViewById(R.id.iv_avarta).performClick();
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Parent folders are created first because output paths handed out by the activity may
        // point into folders that do not exist yet. The picture is a solid blue width by height
        // JPEG at quality 90.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private ShadowActivity.IntentForResult nextRequest() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records runtime permission requests as activities started for a result, with
        // an action containing "REQUEST_PERMISSIONS". Those are skipped here, and null is returned
        // once none are left.
        while (request != null && request.intent.getAction() != null
                && request.intent.getAction().contains("REQUEST_PERMISSIONS")) {
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        return request;
    }

    @Test
    public void aPickedPictureIsCroppedCompressedAndUploadedAsTheNewAvatar() throws Exception {
        open(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.register_photo).performClick();
        ShadowActivity.IntentForResult pick = nextRequest();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 800, 600);
        // receiveResult returns the result under the pick intent's request code, as if the gallery
        // had returned the file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = nextRequest();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The activity chose the crop's output URI. UCropActivity does not run here, so the test
        // writes the cropped picture to that URI itself.
        writeJpeg(new File(output.getPath()), 800, 600);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        TestSupport.idleUntil(() -> activity.getString(R.string.change_avatar_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        String headImage = UserModel.user.head_image;
        // The uploaded avatar's URL is served by the local test server under the files/avatar
        // path, with a name that starts with the user id 1001.
        assertTrue(headImage, headImage.startsWith("http://localhost:" + TestSupport.PORT + "/files/avatar/1001_"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(headImage, app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("head_image", ""));
        // The new URL is saved both under "head_image" and inside the "user" JSON in "user_info".
        assertEquals(headImage, new JSONObject(app.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("user", "")).getString("head_image"));

        // the server holds the compressed picture: longest side 350
        InputStream in = new URL(headImage).openStream();
        Bitmap uploaded = BitmapFactory.decodeStream(in);
        in.close();
        // The source was 800×600, and the upload is checked only for a longest side of 350.
        assertEquals(350, Math.max(uploaded.getWidth(), uploaded.getHeight()));
    }

    @Test
    public void theCameraNeedsItsPermissionsAndItsPictureGoesToTheCrop() throws Exception {
        open(false);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refused);
        // The refusal message has to name both the camera and storage permissions.
        String message = shadowOf(refused).getMessage().toString();
        assertTrue(message, message.contains("相机") && message.contains("读写存储"));

        // The refused activity is finished before a new one is opened with permissions. The latest
        // dialog is then the new activity's chooser.
        activity.finish();
        open(true);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertNotNull(choose.findViewById(R.id.register_photo));
        choose.findViewById(R.id.register_camera).performClick();
        ShadowActivity.IntentForResult capture = nextRequest();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The activity supplies the camera's output URI. The camera result intent below is empty
        // because the picture is expected at that URI.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(photo.getPath()), 400, 300);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = nextRequest();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop gets the camera's output URI as its input.
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }
}
