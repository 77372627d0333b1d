/*
 * Robolectric tests of the home screen IndexActivity against the test server's data for stores 101
 * and 102. They cover banners, statistics tabs, the menu grid, the tips marquee, the unread badge,
 * store switching, pull to refresh, and the screens opened by buttons, menu and banner taps, a
 * saved message URL and pushed links. setUp signs in, builds the screen and takes the list header
 * at adapter position 0, where most home widgets live. It also records each HomeModel reply URL in
 * homeUrls, so requested() can tell which queries were answered. Tests wait with
 * TestSupport.idleUntil before reading views that replies fill in.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.external.xbanner.XBanner;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * Base of the page URLs the server returns; the tests compare full "weburl" extras against it.
     */
    private static final String HOST = "http://localhost:" + TestSupport.PORT + "/";
    private Application app;
    private ActivityController<IndexActivity> controller;
    private IndexActivity index;
    private View head;
    private final List<String> homeUrls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        index = controller.get();
        ListView list = (ListView) index.findViewById(R.id.index_listview);
        // The header is built through the adapter, so the home widgets are looked up on this view
        // rather than on the activity.
        head = list.getAdapter().getView(0, null, list);
        HomeModel.getInstance(index).addResponseListener((url, jo, status) -> homeUrls.add(url));
    }

    private boolean requested(String query) {
        // Iterates a copy of homeUrls and matches by suffix, so a query such as
        // "?no=30&store_id=102" matches whatever base URL comes before it.
        for (String url : new ArrayList<String>(homeUrls)) {
            if (url.endsWith(query)) {
                return true;
            }
        }
        return false;
    }

    private void push(String contentUrl) throws Exception {
        // Imitates a JPush custom-message broadcast whose extras carry the link under
        // h5.content_url; the idle call afterwards lets the main looper run the receiver's work.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"h5\":{\"content_url\":\"" + contentUrl + "\"}}");
        app.sendBroadcast(intent);
        TestSupport.idleUntil(() -> true);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) index.findViewById(R.id.home_title)).getText().toString();
    }

    private void assertStatisticsTabs(String... names) {
        TabLayout tabs = (TabLayout) head.findViewById(R.id.tab_layout_id);
        // Checks the tab count first, then each label in order.
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void homeShowsTheStoreBannersStatisticsMenusTipsAndBadge() throws Exception {
        View marquee = head.findViewById(R.id.ll_marquee);
        View badge = index.findViewById(R.id.unread_message_num);
        // Waits until both the tips bar and the unread badge are shown before checking the rest of
        // the home data for store 101.
        TestSupport.idleUntil(() -> marquee.getVisibility() == View.VISIBLE && badge.getVisibility() == View.VISIBLE);
        ViewGroup tips = (ViewGroup) head.findViewById(R.id.marqueeView);
        // Store 101's data has two tips.
        assertEquals(2, tips.getChildCount());
        assertEquals("今日有 5 位客户的保养即将到期，建议提前联系", ((TextView) tips.getChildAt(0)).getText().toString());

        assertEquals("深圳福田旗舰店", title());

        XBanner banner = (XBanner) head.findViewById(R.id.banner_viewpager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // XBanner's first child is its ViewPager and its second the caption text; store 101 has
        // two banners.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("五一购车节", ((TextView) banner.getChildAt(1)).getText().toString());

        ViewPager stats = (ViewPager) head.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, stats.getVisibility());
        assertStatisticsTabs("今日", "本月");
        // The first statistics page is a fragment whose view holds numbered title and value pairs.
        View today = ((FragmentPagerAdapter) stats.getAdapter()).getItem(0).getView();
        assertEquals("进店客户", text(today, R.id.title_1));
        assertEquals("36", text(today, R.id.value_1));

        GridView menus = (GridView) head.findViewById(R.id.menuGridView);
        assertEquals(4, menus.getAdapter().getCount());
        View first = menus.getAdapter().getView(0, null, menus);
        assertEquals("客户管理", text(first, R.id.tvItemTitle));
        // Only the first menu item carries a red dot.
        assertEquals(View.VISIBLE, first.findViewById(R.id.isreddot).getVisibility());
        assertEquals(View.GONE, menus.getAdapter().getView(1, null, menus).findViewById(R.id.isreddot).getVisibility());
    }

    @Test
    public void homeDataWithoutBannersHidesTheBannerAndAsksNoMore() throws Exception {
        HomeModel model = HomeModel.getInstance(index);
        // With banners cleared, an empty reply fed straight to the model must hide the banner and
        // end the "?no=30" sending state.
        model.home_data.banners = null;
        model.OnMessageResponse("?no=30&store_id=101", new JSONObject(), null);
        assertEquals(View.GONE, head.findViewById(R.id.banner_viewpager).getVisibility());
        assertFalse(model.isSendingMessage("?no=30"));
    }

    @Test
    public void homeStartsWithoutExternalStorage() {
        // With external storage unmounted, the home screen must still start and show the store
        // title.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("深圳福田旗舰店", title());
    }

    @Test
    public void choosingTheOtherStoreReloadsHomeDataForIt() throws Exception {
        View popview = index.findViewById(R.id.popview);
        // Tapping the title row opens the store popup, which lists the user's two stores.
        index.findViewById(R.id.home_title_ll).performClick();
        assertEquals(View.VISIBLE, popview.getVisibility());
        ListView stores = (ListView) popview.findViewById(R.id.list);
        assertEquals(2, stores.getAdapter().getCount());

        // Choosing position 1 switches the title, hides the popup, saves 102 as the default store
        // and reloads home data for it.
        stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
        assertEquals("深圳南山分店", title());
        assertEquals(View.GONE, popview.getVisibility());
        assertEquals("102", UserModel.getDefault_store_id());
        TestSupport.idleUntil(() -> requested("?no=30&store_id=102"));

        XBanner banner = (XBanner) head.findViewById(R.id.banner_viewpager);
        // Store 102 has one banner, a different second statistics tab and two menu items.
        assertEquals(1, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("南山店开业", ((TextView) banner.getChildAt(1)).getText().toString());
        assertStatisticsTabs("今日", "本周");
        assertEquals(2, ((GridView) head.findViewById(R.id.menuGridView)).getAdapter().getCount());
        // the title stays on the chosen store when the screen comes back
        controller.pause().resume();
        assertEquals("深圳南山分店", title());
    }

    @Test
    public void pullToRefreshReloadsHomeDataTipsAndMessages() throws Exception {
        View marquee = head.findViewById(R.id.ll_marquee);
        View badge = index.findViewById(R.id.unread_message_num);
        TestSupport.idleUntil(() -> marquee.getVisibility() == View.VISIBLE && badge.getVisibility() == View.VISIBLE);
        homeUrls.clear();
        // the messages were read and cleared elsewhere; the server has none newer
        MessageModel.deleteAll();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) index.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read by reflection and onRefresh is called directly, as a pull would. Refreshing is
        // switched on first so the test can see the screen switch it off.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        // After 500 ms of main-looper time the refresh indicator must be off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(swipe.isRefreshing());
        // The refresh must re-request home data for store 101 and messages ("?no=100"), and the
        // badge must end up hidden.
        TestSupport.idleUntil(() -> requested("?no=30&store_id=101") && requested("?no=100")
                && badge.getVisibility() == View.GONE);
    }

    @Test
    public void scanAndMessageButtons() {
        index.findViewById(R.id.toqrcode).performClick();
        // Without camera permission, the first tap only requests it with code 1001 and opens no
        // screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(index).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertNull(TestSupport.nextStartedScreen());

        // Once SmartvisionCameraActivity.PERMISSION is granted, the same button opens ScanActivity
        // for a result with the same code 1001.
        shadowOf(app).grantPermissions(SmartvisionCameraActivity.PERMISSION);
        index.findViewById(R.id.toqrcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1001, scan.requestCode);

        index.findViewById(R.id.tomessage).performClick();
        assertEquals(MessageActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void menuAndBannerTapsOpenTheirPagesButNotOffline() throws Exception {
        shadowOf(app).grantPermissions(SmartvisionCameraActivity.PERMISSION);
        GridView menus = (GridView) head.findViewById(R.id.menuGridView);
        View customer = menus.getAdapter().getView(0, null, menus);
        // A menu tap opens WebViewActivity with the item's page in "weburl" and its title in
        // "menu", and clears that item's red dot.
        customer.performClick();
        Intent page = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "mmalls/customer.html", page.getStringExtra("weburl"));
        assertTrue(page.getStringExtra("menu").contains("客户管理"));
        assertEquals(View.GONE, customer.findViewById(R.id.isreddot).getVisibility());

        // The third menu item opens QRScanActivity instead of a web page.
        menus.getAdapter().getView(2, null, menus).performClick();
        assertEquals(QRScanActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());

        ViewPager banners = (ViewPager) ((XBanner) head.findViewById(R.id.banner_viewpager)).getChildAt(0);
        // TestSupport.page returns the view of banner page 0, and tapping it opens that banner's
        // activity page.
        TestSupport.page(banners, 0).performClick();
        assertEquals(HOST + "mmalls/activity.html?id=1", TestSupport.nextStartedScreen().getStringExtra("weburl"));

        // While offline, a menu tap shows the network toast and starts nothing.
        TestSupport.goOffline();
        menus.getAdapter().getView(0, null, menus).performClick();
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStartedScreen());
    }

    @Test
    public void aSavedMessageUrlOpensOnResumeOnce() {
        SharedPreferences prefs = app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // commit writes the preference synchronously, so it is in place before resume reads it.
        prefs.edit().putString("message_url", HOST + "mmalls/news.html").commit();
        controller.pause().resume();
        Intent page = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "mmalls/news.html", page.getStringExtra("weburl"));
        // The saved URL is removed once opened, so the second resume starts nothing.
        assertFalse(prefs.contains("message_url"));
        controller.pause().resume();
        assertNull(TestSupport.nextStartedScreen());
    }

    @Test
    public void pushedAppLinksOpenTheirScanners() throws Exception {
        shadowOf(app).grantPermissions(SmartvisionCameraActivity.PERMISSION);
        String[] links = {"veltarex://scancpai.html", "veltarex://scanvin", "veltarex://scancode.html"};
        Class<?>[] scanners = {ScanCpaiActivity.class, ScanVinActivity.class, QRScanActivity.class};
        // Each link is paired by index with its scanner and request code: scancpai 1003, scanvin
        // 1002, scancode 1005.
        int[] codes = {1003, 1002, 1005};
        for (int i = 0; i < links.length; i++) {
            push(links[i]);
            ShadowActivity.IntentForResult scan = shadowOf(index).getNextStartedActivityForResult();
            // The link doubles as the assertion message, so a failure names the link that was
            // pushed.
            assertEquals(links[i], scanners[i].getName(), scan.intent.getComponent().getClassName());
            assertEquals(codes[i], scan.requestCode);
        }
    }
}
