/*
 * Robolectric tests for WebViewActivity as the web pages use it. Each test opens the activity on a
 * URL through open, then drives the WebViewClient and WebChromeClient directly. Results are read
 * from the last loaded URL, the toasts, started intents and requested permissions. Results of
 * started screens are fed back with receiveResult. Every test begins from TestSupport.reset and
 * signIn, so a signed-in user and the host URL are in place.
 */
package com.ZalteZa.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ZalteZa.model.BeeQuery;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.QRScanActivity;
import com.veltarex.scrm.Activity.ScanCpaiActivity;
import com.veltarex.scrm.Activity.ScanLoginActivity;
import com.veltarex.scrm.Activity.ScanVinActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Model.PosModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The toast text the tests expect whenever the network is unavailable or a request fails.
     */
    private static final String NET_TOAST = "网络连接不可用，请稍候重试";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read in setUp after signing in. Links under it count as the app's own pages.
     */
    private String host;
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        host = BeeQuery.hostUrl();
    }

    private WebViewActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume. Each call replaces activity
        // and webView, so every helper works on the most recently opened screen.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview_webView);
        return activity;
    }

    private WebViewActivity open(String url) {
        return open(new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBURL, url));
    }

    /**
     * Calls the client as WebView would on navigation. true means the activity handled the link
     * itself instead of letting the page load it.
     */
    private boolean follow(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * This also records javascript: URLs, which is how answers sent to the page are read.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Encoded the same way the activity is expected to append it to the URL.
     */
    private String token() {
        return URLEncoder.encode(UserModel.getToken());
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The next started screen, skipping permission requests (no component). */

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Example: order.html becomes order.html?app_token=<token>&app_store_id=101. With an existing
     * ?id=7 the pair is joined with &.
     */
    @Test
    public void ownPagesGetTheTokenAndStore() {
        open(host + "mmalls/order.html");
        assertEquals(host + "mmalls/order.html?app_token=" + token() + "&app_store_id=101", lastUrl());

        open(host + "mmalls/order.html?id=7");
        assertEquals(host + "mmalls/order.html?id=7&app_token=" + token() + "&app_store_id=101", lastUrl());

        // a page that already carries them, or of another host, is left alone; signed out nothing is added
        open(host + "mmalls/a.html?app_token=T&app_store_id=5");
        assertEquals(host + "mmalls/a.html?app_token=T&app_store_id=5", lastUrl());
        open("https://example.com/a.html");
        assertEquals("https://example.com/a.html", lastUrl());
        // After logout no token exists, so the URL loads unchanged.
        UserModel.getInstance(activity).logout();
        open(host + "mmalls/order.html");
        assertEquals(host + "mmalls/order.html", lastUrl());
    }

    @Test
    public void theMenusH5ButtonsAndTheTitle() throws Exception {
        String menu = "{\"title\":\"客户\",\"url_title\":\"客户管理\",\"url\":\"" + host + "mmalls/customer.html\",\"h5\":["
                + "{\"h5_type\":\"add\",\"h5_url\":\"" + host + "mmalls/customer_add.html\"},"
                + "{\"h5_type\":\"share\",\"h5_url\":\"" + host + "mmalls/share.html\"},"
                + "{\"h5_type\":\"refresh\",\"h5_url\":\"\"}]}";
        open(new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBURL, host + "mmalls/customer.html")
                .putExtra("menu", menu));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Fired after opening to show that the page's title does not override the menu title.
        chrome.onReceivedTitle(webView, "页面标题");

        assertEquals("客户管理", ((TextView) view(R.id.top_view_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.top_view_add).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_view_share).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_view_refresh).getVisibility());

        view(R.id.top_view_add).performClick();
        Intent add = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(host + "mmalls/customer_add.html", add.getStringExtra(WebViewActivity.WEBURL));
        view(R.id.top_view_refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        view(R.id.top_view_share).performClick();
        // Sharing cannot succeed under Robolectric, so the page is told through shareCallback with
        // code 1.
        assertEquals("javascript:shareCallback(1,\"未安装微信或微信版本过低\")", lastUrl());

        // without a menu the page's own title is shown and there are no h5 buttons
        open(host + "mmalls/order.html");
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "订单");
        assertEquals("订单", ((TextView) view(R.id.top_view_title)).getText().toString());
        assertEquals(View.GONE, view(R.id.top_view_add).getVisibility());
        assertEquals(View.GONE, view(R.id.top_view_share).getVisibility());
    }

    @Test
    public void backAndCloseFinishOrGoHomeFromTheAd() {
        int[] buttons = {R.id.top_view_back, R.id.web_back, R.id.top_view_close};
        for (int id : buttons) {
            open(host + "mmalls/order.html");
            view(id).performClick();
            assertTrue(activity.isFinishing());
        }

        open(host + "mmalls/order.html");
        // When the web view has history, the top back button goes back instead of finishing.
        shadowOf(webView).setCanGoBack(true);
        view(R.id.top_view_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Opened with user_ad, the back button is hidden, and close goes to MainActivity before
        // finishing.
        open(new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.WEBURL, host + "mmalls/ad.html")
                .putExtra("user_ad", "user_ad"));
        assertEquals(View.GONE, view(R.id.top_view_back).getVisibility());
        view(R.id.top_view_close).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannerLinksAskForTheCameraThenOpenAndAnswerThePage() {
        open(host + "mmalls/order.html");
        assertTrue(follow("veltarex://scanvin"));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertNull(TestSupport.nextStartedScreen());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] links = {"veltarex://scanvin", "veltarex://scancpai.html", "veltarex://scanlogin.html",
                host + "mmalls/scancode.html"};
        Class<?>[] screens = {ScanVinActivity.class, ScanCpaiActivity.class, ScanLoginActivity.class, QRScanActivity.class};
        // Each link must start its own scanner with its own request code, in the same order as
        // links and screens.
        int[] codes = {1002, 1003, 1004, 1005};
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (int i = 0; i < links.length; i++) {
            // Cleared each time, so nextForResult returns the start caused by this link.
            shadowOf(activity).clearNextStartedActivities();
            assertTrue(follow(links[i]));
            ShadowActivity.IntentForResult scan = nextForResult();
            assertEquals(screens[i].getName(), scan.intent.getComponent().getClassName());
            assertEquals(codes[i], scan.requestCode);
            started.add(scan);
        }

        // Results are matched by the started intent's request code. The value reaches the page as
        // a quoted string argument.
        shadowOf(activity).receiveResult(started.get(0).intent, Activity.RESULT_OK,
                new Intent().putExtra("vin", "LSVAU2180N2183294"));
        assertEquals("javascript:scanVinCallback(\"LSVAU2180N2183294\")", lastUrl());
        shadowOf(activity).receiveResult(started.get(1).intent, Activity.RESULT_OK,
                new Intent().putExtra("cpai", "京A12345"));
        assertEquals("javascript:scanCpaiCallback(\"京A12345\")", lastUrl());
        // A quote in the value comes out as \" so the JavaScript string is not broken.
        shadowOf(activity).receiveResult(started.get(0).intent, Activity.RESULT_OK, new Intent().putExtra("vin", "LSV\"12"));
        assertEquals("javascript:scanVinCallback(\"LSV\\\"12\")", lastUrl());
    }

    @Test
    public void loginHomeAndNewPageLinks() {
        open(host + "mmalls/order.html");
        // Everything after url= is the new page address, including its own ?id=3.
        assertTrue(follow("veltarex://newwebview.html?url=" + host + "mmalls/detail.html?id=3"));
        Intent page = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host + "mmalls/detail.html?id=3", page.getStringExtra(WebViewActivity.WEBURL));

        assertTrue(follow("veltarex://gohome.html"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());

        // Instead of a new page, MainActivity opens and the address is saved as message_url in the
        // user_info preferences.
        assertTrue(follow("veltarex://newuniquewebview.html?url=" + host + "mmalls/msg.html"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertEquals(host + "mmalls/msg.html",
                activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("message_url", null));

        String[] logins = {"veltarex://gologin.html", host + "mmalls/login.html"};
        for (String link : logins) {
            // The token is set before each link, so clearing it to an empty string can be observed
            // for both login forms.
            SESSION.getInstance().token = "t";
            assertTrue(follow(link));
            assertEquals(SigninActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
            assertNull(UserModel.user);
            assertEquals("", SESSION.getInstance().token);
        }
    }

    @Test
    public void copyTextSaveImageShareAndWechatPay() throws Exception {
        open(host + "mmalls/order.html");
        // The text is URL-decoded before copying, so the encoded & and spaces come through whole.
        assertTrue(follow("veltarex://copyText?text=" + URLEncoder.encode("车架号 LSV 123&x", "UTF-8")));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("车架号 LSV 123&x", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("javascript:copyTextCallback(0,\"复制成功\")", lastUrl());

        assertTrue(follow("veltarex://saveImg?img=" + URLEncoder.encode(host + "a.png", "UTF-8")));
        // Storage is not granted, so saving the image first asks for write permission with request
        // code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        assertTrue(follow("veltarex://share?url=" + host + "&title=t"));
        assertEquals("javascript:shareCallback(1,\"未安装微信或微信版本过低\")", lastUrl());
        // WeChat pay fails the same way as sharing and answers through payCallback with code 1.
        assertTrue(follow("veltarex://wxpay?appid=a&prepayid=p&sign=s"));
        assertEquals("javascript:payCallback(1,\"未安装微信或微信版本过低\")", lastUrl());
    }

    @Test
    public void posPayAndTheOrderQuery() throws Exception {
        open(host + "mmalls/order.html");
        // No POS app is registered here, so the payment fails with a toast.
        assertTrue(follow("veltarex://gotopos1?order_id=P202405010001&type=1&price=10.00"));
        assertEquals("未安装POS支付应用", ShadowToast.getTextOfLatestToast());

        PosModel pos = PosModel.getInstance(activity);
        pos.pos("NO-SUCH-ORDER");
        // The query runs in the background. The test waits until it is no longer sending, then
        // checks the network toast.
        TestSupport.idleUntil(() -> !pos.isSendingMessage("?no=90"));
        assertEquals(NET_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telWeixinOrdinaryAndOfflineLinks() {
        open(host + "mmalls/order.html");
        assertTrue(follow("tel:4008001234"));
        // tel: and weixin: links are passed to the system as ACTION_VIEW intents carrying the same
        // URI.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());
        assertTrue(follow("weixin://wxpay/bizpayurl?pr=abc"));
        assertEquals(Uri.parse("weixin://wxpay/bizpayurl?pr=abc"), shadowOf(activity).getNextStartedActivity().getData());

        assertTrue(follow(host + "mmalls/next.html"));
        assertEquals(host + "mmalls/next.html", lastUrl());

        // Offline, the link is still consumed, but only a toast appears and the last loaded URL
        // stays the previous page.
        TestSupport.goOffline();
        assertTrue(follow(host + "mmalls/other.html"));
        assertEquals(NET_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(host + "mmalls/next.html", lastUrl());
    }

    @Test
    public void theFileChooserHandsThePickedPictureOrNothingToThePage() {
        open(host + "mmalls/order.html");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        // Returning true means the activity took over the file request. The dialog is then the
        // latest one shown.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.view_select_album).performClick();
        ShadowActivity.IntentForResult chooser = nextForResult();
        assertEquals(3, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picture}, answers.get(0));

        // the picker given up, and the dialog cancelled, both answer null
        chrome.onShowFileChooser(webView, answers::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_select_album).performClick();
        // A cancelled picker answers null. Cancelling the dialog also answers null, but only after
        // the main looper runs, because the dismiss listener is posted.
        shadowOf(activity).receiveResult(nextForResult().intent, Activity.RESULT_CANCELED, null);
        chrome.onShowFileChooser(webView, answers::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_select_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, answers.size());
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }

    /** Lets the camera screen write a 120x90 photo where it was asked to, and returns from it. */
    private void takePhoto() throws Exception {
        ShadowActivity.IntentForResult capture = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aPhotoTakenForThePageReachesItAsAFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(host + "mmalls/order.html");
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_select_shoot).performClick();
        takePhoto();

        assertEquals(1, answers.size());
        Uri file = answers.get(0)[0];
        assertEquals("file", file.getScheme());
        Bitmap got = BitmapFactory.decodeFile(file.getPath());
        assertEquals(120, got.getWidth());
        assertEquals(90, got.getHeight());
    }

    @Test
    public void aPhotoTakenOnceTheCameraIsAllowedReachesThePage() throws Exception {
        open(host + "mmalls/order.html");
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_select_shoot).performClick();
        // Without permissions, shoot first requests them with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(perms);
        shadowOf(activity).clearNextStartedActivities();
        // 0 is PERMISSION_GRANTED, so replaying the result with both granted must launch the
        // camera. The list was cleared first so takePhoto finds that launch.
        activity.onRequestPermissionsResult(1, perms, new int[]{0, 0});
        takePhoto();

        assertEquals(1, answers.size());
        assertEquals("file", answers.get(0)[0].getScheme());
    }

    @Test
    public void thePosAppsAnswerQueriesTheOrderAndTellsThePage() throws Exception {
        // Registering the POS component lets the resolve check in PaySDK succeed, so the
        // collection screen actually starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.cibfintech.cib.omnipay", "com.cibfintech.cib.ui.CollectMoney"));
        open(host + "mmalls/order.html");
        List<JSONObject> replies = new ArrayList<>();
        PosModel pos = PosModel.getInstance(activity);
        pos.addResponseListener((url, jo, status) -> replies.add(jo));

        assertTrue(follow("veltarex://gotopos1?order_id=P202405010001&type=2&price=10.00"));
        ShadowActivity.IntentForResult collect = nextForResult();
        assertEquals("com.cibfintech.cib.ui.CollectMoney", collect.intent.getComponent().getClassName());
        // order_id goes into transactionId, and type 2 maps to transType codePay (type 1 to
        // cardPay below).
        assertEquals("P202405010001", collect.intent.getStringExtra("transactionId"));
        assertEquals("codePay", collect.intent.getStringExtra("transType"));
        // A successful result calls payCallback on the page and starts an order query. Its reply
        // carries error 0 and the success message.
        shadowOf(activity).receiveResult(collect.intent, Activity.RESULT_OK, new Intent().putExtra("return_code", "00"));
        assertEquals("javascript:payCallback()", lastUrl());
        TestSupport.idleUntil(() -> replies.size() == 1);
        assertEquals(0, replies.get(0).getInt("error"));
        assertEquals("交易成功", replies.get(0).getString("msg"));

        // a cancelled payment only says so
        assertTrue(follow("veltarex://gotopos1?order_id=P202405010002&type=1&price=5.00"));
        collect = nextForResult();
        assertEquals("cardPay", collect.intent.getStringExtra("transType"));
        shadowOf(activity).receiveResult(collect.intent, Activity.RESULT_CANCELED, null);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // After a cancel there is no query in flight and no new reply, only the cancel toast.
        assertFalse(pos.isSendingMessage("?no=90"));
        assertEquals(1, replies.size());
    }
}
