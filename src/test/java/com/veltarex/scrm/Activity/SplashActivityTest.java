/*
 * Robolectric tests for the splash screen's routing and ad handling. On a signed-out first run the
 * splash goes through the lead guide to sign-in, and the guide's cleared first-run flag sends
 * later starts straight to sign-in. A signed-in start loads home data and the ad, shows a
 * three-second skip countdown and then opens the main screen. The ad picture is stored under the
 * files directory with its path in user_info, so a later start shows it at once and a tap opens
 * its page. Timers fire by idling the main looper for set durations, with no real waiting.
 */
package com.veltarex.scrm.Activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    /**
     * Base address of the local test server, on which the ad and page URLs are built.
     */
    private static final String HOST = "http://localhost:" + TestSupport.PORT + "/";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private static void waitFor(long millis) {
        // Advances the paused main looper's clock by the given time and runs every task due by
        // then, which is how the countdown and delayed starts are triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the splash of a signed-in user and waits until the ad file is stored and home data came. */
    private SplashActivity splashWithDownloadedAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both the stored ad path and the home data must be present, and either may arrive first,
        // so the wait covers both.
        TestSupport.idleUntil(() -> !prefs.getString("ad_img_file_path", "").isEmpty()
                && HomeModel.instance.home_data != null);
        return splash;
    }

    @Test
    public void aSignedOutUserMeetsTheGuideOnceThenSignIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LeadActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());

        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
        ViewPager pager = (ViewPager) lead.findViewById(R.id.lead_pager);
        // Jumps to the last guide page, the page meant to show the start button; false skips the
        // scroll animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Lets pending main-thread work run before the pager's children are inspected.
        TestSupport.idleUntil(() -> true);
        View start = null;
        // The pager keeps several pages as children, and each is searched for a start button. The
        // last visible one found is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start_expexperience);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        assertEquals(SigninActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertTrue(lead.isFinishing());
        // Leaving the guide clears the first-run flag, which is why the second splash below goes
        // straight to sign-in.
        assertFalse(prefs.getBoolean("isFirstRunLead", true));

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(SigninActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserGetsTheAdAndHomeDataThenMain() throws Exception {
        TestSupport.signIn();
        // Clearing the shared home model makes the splash create and load a fresh one.
        HomeModel.instance = null;
        SplashActivity splash = splashWithDownloadedAd();

        assertEquals(HOST + "files/ad.png", prefs.getString("ad_img_url", ""));
        assertEquals("五一购车节", HomeModel.instance.home_data.banners.get(0).title);
        // the splash lasts three seconds from its start, then shows the fresh ad with the countdown
        TextView skip = (TextView) splash.findViewById(R.id.tomain_button);
        // Polls in 100 ms steps, at most 30 steps or three seconds, until the skip label shows
        // more than the bare text.
        for (int i = 0; i < 30 && "跳过".equals(skip.getText().toString()); i++) {
            waitFor(100);
        }
        // The countdown begins at three seconds, and no screen has been opened yet.
        assertEquals("跳过(3S)", skip.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertNull(TestSupport.nextStartedScreen());

        // Three more seconds end the countdown, which opens the main screen and finishes the
        // splash.
        waitFor(3000);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The main screen was started exactly once.
        assertNull(TestSupport.nextStartedScreen());
    }

    @Test
    public void theStoredAdIsShownNextTimeAndATapOpensItsPage() throws Exception {
        TestSupport.signIn();
        // The first run downloads the ad, and finishing that splash leaves exactly one file in the
        // ad folder.
        splashWithDownloadedAd().finish();
        File[] files = new File(app.getFilesDir(), "ad").listFiles();
        assertEquals(1, files.length);
        // Dropping the ad from the model and clearing the start queue means that what follows
        // comes only from the stored picture and the new splash.
        HomeModel.instance.ad = null;
        shadowOf(app).clearNextStartedActivities();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = (TextView) splash.findViewById(R.id.tomain_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // only an ad picture on disk starts the countdown at once
        waitFor(1000);
        // After one second of the three-second countdown, the label reads two seconds.
        assertEquals("跳过(2S)", skip.getText().toString());
        ImageView image = (ImageView) splash.findViewById(R.id.splash);
        // The tap needs the ad's link, so the wait covers both the ad reply and the picture being
        // set.
        TestSupport.idleUntil(() -> HomeModel.instance.ad != null && image.getDrawable() != null);
        image.performClick();
        Intent page = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "mmalls/ad.html?id=9", page.getStringExtra("weburl"));
        assertTrue(splash.isFinishing());
        // the pending countdown and home timers no longer open the main screen
        waitFor(6000);
        // Six seconds is twice the countdown, and still no screen has opened.
        assertNull(TestSupport.nextStartedScreen());
        // the same ad is not downloaded again
        assertEquals(1, new File(app.getFilesDir(), "ad").listFiles().length);
    }

    @Test
    public void leavingByBackTwiceDoesNotOpenMainLater() throws Exception {
        TestSupport.signIn();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Keeps the model so it can still be driven after the activity is destroyed.
        HomeModel home = HomeModel.instance;
        // Waits until the home data request, keyed ?no=30, is no longer in flight.
        TestSupport.idleUntil(() -> !home.isSendingMessage("?no=30"));
        for (int i = 0; i < 2; i++) {
            controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Two back presses in a row finish the splash.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // neither the pending timers nor a later home data reply open the main screen
        home.data();
        // The new home request is made after destroy, so its reply arrives with no splash alive.
        TestSupport.idleUntil(() -> !home.isSendingMessage("?no=30"));
        waitFor(6000);
        assertNull(TestSupport.nextStartedScreen());
    }

    @Test
    public void offlineTheSplashReplaysTheCachedHomeDataAndGoesOn() throws Exception {
        TestSupport.signIn();
        HomeModel.instance = null;
        // Going offline before the splash starts keeps its home request from going out.
        TestSupport.goOffline();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        // The home data comes from the cache, since the network is down.
        assertNotNull(HomeModel.instance.home_data);
        assertEquals("五一购车节", HomeModel.instance.home_data.banners.get(0).title);
        // No ad is replayed from the cache.
        assertNull(HomeModel.instance.ad);

        // Even without an ad, the splash opens the main screen after three seconds.
        waitFor(3000);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No ad picture was stored.
        assertEquals("", prefs.getString("ad_img_file_path", ""));
    }
}
