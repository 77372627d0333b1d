/*
 * Robolectric tests of the profile screen, the user's menus, the sign-out flow and
 * pull-to-refresh. open builds ProfileActivity and waits until HomeModel has a version, which the
 * menu and version asserts need. The helpers text, menus and row read the header text, the
 * MenuAdapter behind the list's header wrapper, and freshly built menu row views. The greeting
 * test changes the default time zone and puts it back in a finally block.
 */
package com.veltarex.scrm.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Adapter.MenuAdapter;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.Protocol.bean.USERCENTER_MENU;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Until HomeModel has a version, the version text and the new-version dot on the last row
        // cannot be checked.
        TestSupport.idleUntil(() -> HomeModel.getInstance(activity).version != null);
    }

    private String text(int id) {
        // This looks the view up from the whole window's tree, for TextViews that are not found
        // through the list's adapter.
        return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    private MenuAdapter menus() {
        ListView list = (ListView) activity.findViewById(R.id.profile_listview);
        // The list's adapter is a HeaderViewListAdapter because the list has a header, so the
        // MenuAdapter is unwrapped from it.
        return (MenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        // A null convertView makes MenuAdapter build a new row each call, so each row reflects the
        // current adapter and model state, such as the version changed below, not the row drawn on
        // screen.
        return menus().getView(position, null, (ListView) activity.findViewById(R.id.profile_listview));
    }

    @Test
    public void profileShowsTheUserSortedMenusVersionAndWeather() throws Exception {
        open();
        // The greeting depends on the time of day, so only its form is checked here; the exact
        // word is tested in theGreetingFollowsTheTimeOfDay.
        assertTrue(text(R.id.tv_name).matches("(早上|中午|下午|晚上)好，张伟"));
        assertEquals("帐号：13800000001", text(R.id.tv_mobile));
        assertEquals("版本号：V1.0.0", text(R.id.version));
        assertEquals("深圳 晴 24~31℃", text(R.id.weather));

        List<String> shown = new ArrayList<String>();
        for (USERCENTER_MENU menu : menus().publicList) {
            shown.add(menu.title + menu.isTop + menu.isBottom);
        }
        // Each entry is the title followed by isTop and isBottom printed as numbers. For example,
        // "我的客户10" is first in its group and "帮助中心01" is last. The three row checks below follow
        // these flags.
        assertEquals(Arrays.asList("我的客户10", "我的业绩00", "帮助中心01", "修改密码10", "版本更新01"), shown);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.topView).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.topView).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.bottomLine).getVisibility());
        assertEquals("本月已成交 4 台", ((TextView) row(1).findViewById(R.id.menu_subtitle)).getText().toString());
        // the server's version 2 is newer than the app's 1
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.new_version).getVisibility());
        // Setting the server version equal to the app's makes row(4) hide the new-version dot.
        // This only shows because row builds a new view.
        HomeModel.getInstance(activity).version.version = 1;
        assertEquals(View.GONE, row(4).findViewById(R.id.new_version).getVisibility());
        assertEquals("当前版本V1.0.0", ((TextView) row(4).findViewById(R.id.menu_subtitle)).getText().toString());

        row(0).performClick();
        // nextStartedScreen comes from TestSupport, and the test reads the started intent's
        // component and weburl from it.
        Intent page = TestSupport.nextStartedScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:" + TestSupport.PORT + "/mmalls/mycustomer.html", page.getStringExtra("weburl"));
        row(3).performClick();
        assertEquals(EditPasswordActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
    }

    @Test
    public void aSavedUserWithoutPushDataReadsBack() throws Exception {
        // Clearing push_data checks that a toJson and fromJson round trip still restores the user
        // name without it.
        UserModel.user.push_data = null;
        USER saved = new USER();
        saved.fromJson(UserModel.user.toJson());
        assertEquals("张伟", saved.user_name);
    }

    @Test
    public void theGreetingFollowsTheTimeOfDay() throws Exception {
        // The default zone is saved so the finally block can restore it; otherwise later tests
        // would run in whatever zone the loop set last.
        TimeZone saved = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The current UTC time, in minutes since midnight.
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The target local times are 09:00, 12:30, 15:00, 21:00 and 03:00. Both 21:00 and 03:00
        // expect the evening greeting.
        int[] at = {9 * 60, 12 * 60 + 30, 15 * 60, 21 * 60, 3 * 60};
        String[] greetings = {"早上", "中午", "下午", "晚上", "晚上"};
        try {
            for (int i = 0; i < at.length; i++) {
                // Java's % can return a negative value, so 1440 is added before the second modulo.
                // For example, with now = 600 and a target of 540: -60 % 1440 = -60, -60 + 1440 =
                // 1380, and 1380 % 1440 = 1380.
                int offset = ((at[i] - now) % 1440 + 1440) % 1440;
                // An offset above 720 is turned negative to stay within twelve hours, so 1380
                // becomes -60 minutes, which is UTC-1. Multiplying by 60000 turns minutes into the
                // milliseconds SimpleTimeZone takes.
                TimeZone.setDefault(new SimpleTimeZone((offset > 720 ? offset - 1440 : offset) * 60000, "T" + i));
                // A new activity is built for each zone, and its greeting is checked under the
                // default zone set just before.
                activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
                assertEquals(greetings[i] + "好，张伟", text(R.id.tv_name));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void signOutAsksFirstAndThenClearsTheSession() throws Exception {
        open();
        activity.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        // Choosing "no" closes the dialog and leaves the user signed in.
        assertTrue(UserModel.getInstance(activity).isLogin());

        activity.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        // After "yes" the stored isLogin flag is false and the session token and uid are empty
        // strings.
        assertFalse(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLogin", true));
        assertEquals("", SESSION.getInstance().token);
        assertEquals("", SESSION.getInstance().uid);
    }

    @Test
    public void pullToRefreshShowsTheReloadedHomeDataWithoutResuming() throws Exception {
        open();
        // The store is switched and the menu list emptied, so the asserts below can pass only on
        // data the refresh loads again.
        UserModel.user.setDefault_store_id("102");
        menus().publicList.clear();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test call onRefresh directly, without a touch gesture and without
        // resuming the activity.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The wait ends once the weather text shows the reloaded value.
        TestSupport.idleUntil(() -> "深圳 多云 23~29℃".equals(text(R.id.weather)));
        assertEquals(5, menus().getCount());
        assertFalse(swipe.isRefreshing());
    }
}
