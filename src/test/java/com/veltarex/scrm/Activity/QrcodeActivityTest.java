/*
 * Robolectric tests of QrcodeActivity, which shows two WebViews: kernal_page and webview. setUp
 * grants the scanning permissions, signs in, and builds the query suffix of token and store 101
 * that the app's own pages are expected to carry. The tests type a plate to load its owner page,
 * switch to VIN scanning, and route the pages' custom links. Links either open WebViewActivity or
 * start ScanCpaiActivity and ScanVinActivity for a result, and those results flow back into
 * kernal_page as JavaScript callbacks.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {
    private QrcodeActivity activity;
    /**
     * Holds BeeQuery.hostUrl, the base that every app page URL in the asserts starts with.
     */
    private String host;
    /**
     * The query expected after the app's own page URLs: the URL-encoded token and store id 101.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        host = BeeQuery.hostUrl();
        // The one-argument URLEncoder.encode uses the platform default charset.
        session = "app_token=" + URLEncoder.encode(UserModel.getToken()) + "&app_store_id=101";
    }

    private WebView web(int id) {
        return (WebView) activity.findViewById(id);
    }

    @Test
    public void aTypedPlateOpensItsOwnerPage() throws Exception {
        // On start, kernal_page loads member_normal.html with the session query.
        assertEquals(host + "mmalls/member_normal.html?" + session,
                shadowOf(web(R.id.kernal_page)).getLastLoadedUrl());

        EditText input = (EditText) activity.findViewById(R.id.input_par);
        input.setText("京A12345");
        // Releasing Enter in the input submits the typed plate.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llresult).getVisibility());
        // The result panel shows, and webview loads ownerinfo.html with the plate encoded as UTF-8
        // followed by the session query.
        assertEquals(host + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode("京A12345", "UTF-8") + "&" + session,
                shadowOf(web(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void switchToVin() {
        activity.findViewById(R.id.toScanVin).performClick();
        assertEquals(VinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Switching to VIN scanning starts VinActivity and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePagesLinksOpenScannersAndGetTheirResults() {
        WebView page = web(R.id.kernal_page);
        for (WebView view : new WebView[]{page, web(R.id.webview)}) {
            // A newwebview link returns true, meaning it is handled and not loaded in place. It
            // opens WebViewActivity with the url parameter as weburl, from either WebView.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "veltarex://newwebview.html?url=" + host + "mmalls/x.html"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(host + "mmalls/x.html", next.getStringExtra("weburl"));
        }

        String[] links = {"veltarex://scancpai.html", "veltarex://scanvin"};
        Class<?>[] screens = {ScanCpaiActivity.class, ScanVinActivity.class};
        // Request codes in the same order as links: 1003 for the plate scanner and 1002 for the
        // VIN scanner.
        int[] codes = {1003, 1002};
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[2];
        // page is visited last, so after the loop started holds the requests made from
        // kernal_page.
        for (WebView view : new WebView[]{web(R.id.webview), page}) {
            for (int i = 0; i < links.length; i++) {
                assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, links[i]));
                started[i] = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(screens[i].getName(), started[i].intent.getComponent().getClassName());
                assertEquals(codes[i], started[i].requestCode);
            }
        }

        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("cpai", "京A12345"));
        // The result is loaded into kernal_page as a JavaScript call with the value inside double
        // quotes.
        assertEquals("javascript:scanCpaiCallback(\"京A12345\")", shadowOf(page).getLastLoadedUrl());
        shadowOf(activity).receiveResult(started[1].intent, Activity.RESULT_OK, new Intent().putExtra("vin", "LSVAU2180N2183294"));
        assertEquals("javascript:scanVinCallback(\"LSVAU2180N2183294\")", shadowOf(page).getLastLoadedUrl());
        shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("cpai", "京A\"1"));
        // A double quote in the value is escaped with a backslash, so 京A"1 becomes
        // scanCpaiCallback("京A\"1").
        assertEquals("javascript:scanCpaiCallback(\"京A\\\"1\")", shadowOf(page).getLastLoadedUrl());

        // the page's own links get the token and the store, others neither
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host + "mmalls/car.html?id=2");
        // The link already has a query, so the session query is appended after "&".
        assertEquals(host + "mmalls/car.html?id=2&" + session, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(page).getLastLoadedUrl());
    }
}
