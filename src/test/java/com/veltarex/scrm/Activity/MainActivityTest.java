/*
 * Robolectric tests of MainActivity: its tab host of three hosted activities, the guide banner
 * shown on first use, and the update check that downloads a package from the test server and
 * starts its installation. setUp resets shared state and signs in, and each test then builds its
 * own MainActivity.
 */
package com.veltarex.scrm.Activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import cn.bingoogolapple.bgabanner.BGABanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theTabsHoldHomeToolsAndProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At start the current tab hosts IndexActivity.
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof IndexActivity);

        Class<?>[] tabs = {ToolsActivity.class, ProfileActivity.class, IndexActivity.class};
        // Tabs are visited as 1, 2 and back to 0, with the expected classes in the same order; the
        // idle call lets each tab switch finish before the checks.
        int[] indexes = {1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.getTabWidget().getChildTabViewAt(indexes[i]).performClick();
            TestSupport.idleUntil(() -> true);
            assertEquals(indexes[i], main.getTabHost().getCurrentTab());
            assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
        }
    }

    @Test
    public void theGuideBannerPagesOnTapsAndIsShownOnlyOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BGABanner banner = (BGABanner) main.findViewById(R.id.banner_guide_content);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The guide has six pages, and tapping any of the first five moves forward exactly one
        // page.
        assertEquals(6, banner.getItemCount());
        for (int i = 0; i < 5; i++) {
            TestSupport.page(pager, i).performClick();
            TestSupport.idleUntil(() -> true);
            assertEquals(i + 1, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A tap on the last page hides the guide.
        TestSupport.page(pager, 5).performClick();
        assertEquals(View.GONE, banner.getVisibility());

        // A second MainActivity finds the guide already seen and keeps it hidden.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.banner_guide_content).getVisibility());
    }

    @Test
    public void theUpdateCheckOffersTheNewVersionAndInstallsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update check starts during setup, so the test waits until an AlertDialog is the
        // latest dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // The message must name the version the server offers.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("版本：2"));

        // The positive button starts the download. The loop drains every started activity and
        // keeps an ACTION_VIEW intent, since other intents may come before it.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        TestSupport.idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        // The install intent must carry the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The file is fetched straight from the server byte by byte; a non-empty, identical copy
        // at the intent's path shows the download was saved in full.
        try (InputStream in = new URL("http://localhost:" + TestSupport.PORT + "/files/update.apk").openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
        }
        byte[] saved = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        assertTrue(served.size() > 0 && Arrays.equals(served.toByteArray(), saved));
    }
}
