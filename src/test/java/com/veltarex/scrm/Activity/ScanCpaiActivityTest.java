/*
 * Robolectric test of ScanCpaiActivity's manual entry. A typed plate, confirmed with the OK
 * button, finishes the screen with RESULT_OK and the plate in the "cpai" extra. R here is the
 * scanning library's resource class, which holds the input and button ids.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.widget.EditText;

import com.kernal.smartvision.R;
import com.veltarex.scrm.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanCpaiActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aPlateIsReturnedAsExtraCpai() {
        ScanCpaiActivity activity = Robolectric.buildActivity(ScanCpaiActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.kernal_cpai_input)).setText("京A12345");
        // Pressing OK sets the result and finishes the activity, which the three asserts below
        // check.
        activity.findViewById(R.id.kernal_cpai_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("京A12345", shadowOf(activity).getResultIntent().getStringExtra("cpai"));
    }
}
