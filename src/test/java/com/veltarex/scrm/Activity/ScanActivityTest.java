/*
 * Robolectric test of the scan screen's launch and tabs. PermissionUtil.openScan, called from a
 * plain activity with code 1001, starts ScanActivity for a result. That ScanActivity, built from
 * the captured intent, hosts VinActivity on its first tab and QrcodeActivity on its second.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;

import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;
import com.veltarex.scrm.Utils.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The camera and storage permissions are granted before any scan is opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void scan1001OpensTheVinAndPlateTabs() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openScan is called with code 1001 and both flags false. The started ScanActivity is
        // expected to carry 1001 as its request code.
        PermissionUtil.openScan(host, 1001, false, false);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);

        // The captured intent is passed in so the activity is built with the same extras openScan
        // set.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        LocalActivityManager tabs = scan.getLocalActivityManager();
        assertTrue(tabs.getActivity(scan.getString(R.string.scan_tab_title_1)) instanceof VinActivity);
        // The second tab is selected first so its activity is created before the lookup by tab
        // title.
        scan.getTabHost().setCurrentTab(1);
        assertTrue(tabs.getActivity(scan.getString(R.string.scan_tab_title_2)) instanceof QrcodeActivity);
    }
}
