/*
 * Checks that the VIN scanner screen hands a recognised VIN back to its caller. The camera and
 * storage permissions are granted before the activity starts, and the recognition result is fed
 * straight into backResult instead of coming from a camera.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.veltarex.scrm.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanVinActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aRecognisedVinIsReturnedAsExtraVin() {
        ScanVinActivity activity = Robolectric.buildActivity(ScanVinActivity.class).setup().get();
        activity.backResult(new Intent().putExtra("RecogResult", "LSVAU2180N2183294"));
        // The finish and the result may be posted to the main looper, so the looper is drained
        // before the assertions.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The recogniser reports the VIN under the RecogResult extra, while the caller reads it
        // from the vin extra.
        assertEquals("LSVAU2180N2183294", shadowOf(activity).getResultIntent().getStringExtra("vin"));
    }
}
