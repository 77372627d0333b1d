/*
 * Robolectric tests for how the scan-login screen routes a decoded QR text. A login code on the
 * configured host becomes a web page that carries the session token. Any other link opens
 * unchanged in the web view, and plain text or an empty result only shows a toast. setUp signs in
 * first so the session has a token, and nextPage reads the started intent.
 */
package com.veltarex.scrm.Activity;

import android.content.Intent;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanLoginActivityTest {
    private ScanLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        activity = Robolectric.buildActivity(ScanLoginActivity.class).setup().get();
    }

    /**
     * Takes the next started intent off the activity's queue, so each call consumes one start. It
     * fails unless that start was the web view screen, and returns the address passed in the
     * weburl extra.
     */
    private String nextPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("weburl");
    }

    @Test
    public void aLoginCodeOpensTheLoginPageWithTheToken() {
        // The code sits under the configured host, which makes it a login code rather than an
        // ordinary link.
        String code = BeeQuery.hostUrl() + "mmalls/LoginQrcode.html?type=1&login_code=X7";
        activity.onScanQRCodeSuccess(code);
        // The scanned text already has a query, so the app id and the URL-encoded session token
        // are appended after an ampersand.
        assertEquals(code + "&yichefuappid=com.veltarex.scrm&token=" + URLEncoder.encode(SESSION.getInstance().token),
                nextPage());
    }

    @Test
    public void otherLinksOpenAsTheyAreAndOtherTextIsShown() {
        activity.onScanQRCodeSuccess("https://example.com/a?b=1");
        assertEquals("https://example.com/a?b=1", nextPage());
        // This has the same path and query as a login code but a foreign host, so it must open
        // unchanged and without the token.
        String code = "https://example.com/mmalls/LoginQrcode.html?type=1&login_code=X7";
        activity.onScanQRCodeSuccess(code);
        assertEquals(code, nextPage());

        activity.onScanQRCodeSuccess("hello 123");
        assertEquals("二维码内容：hello 123", ShadowToast.getTextOfLatestToast());
        activity.onScanQRCodeSuccess("");
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        // Neither the plain text nor the empty result may start a screen; the two nextPage calls
        // already emptied the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
