/*
 * Robolectric tests for the tools screen, whose grid mixes group title rows with tool rows built
 * from the home data's tool menus. The open helper signs in, grants the camera permission, starts
 * the screen and waits for the home data request (?no=30) to finish. shownTitles then lays out the
 * grid and reads every row, and tap clicks a row and returns the screen it started. Without home
 * data, the screen must sign the user out and go back to the splash.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.veltarex.scrm.Adapter.GridTitleAdapter;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
    private ToolsActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private void open() throws Exception {
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmartvisionCameraActivity.PERMISSION);
        activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        // The grid is filled from the home data reply, so the test waits until that request is no
        // longer in flight.
        TestSupport.idleUntil(() -> !HomeModel.getInstance(activity).isSendingMessage("?no=30"));
        grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The titles the grid shows, in order; a group title is marked with "#". */
    private List<String> shownTitles() {
        // Measuring and laying out at a height of 4000 pixels binds every row, because
        // findViewHolderForAdapterPosition returns only holders that are laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            String title = ((TextView) holder.itemView.findViewById(R.id.tvItemTitle)).getText().toString();
            // View types below 100000 are read as title rows and get a # prefix, while tool rows
            // keep their bare title.
            titles.add(grid.getAdapter().getItemViewType(i) < 100000 ? "#" + title : title);
        }
        return titles;
    }

    private Intent tap(int position) {
        // Lays out the grid first so that a holder exists at the position.
        shownTitles();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Removes the started intent from the activity's queue, or returns null if the row started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toolsAreGroupedSortedAndOpenTheirPagesOrScanners() throws Exception {
        open();
        // Positions 0 and 3 are title rows, so the tool positions skip them.
        assertEquals(Arrays.asList("#销售工具", "试驾登记", "报价单", "#售后工具", "保养预约", "车辆查询", "扫码登录"),
                shownTitles());

        Intent page = tap(1);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // A web tool opens its page under the test server's host, and its whole menu entry is sent
        // along as JSON in the menu extra.
        assertEquals("http://localhost:" + TestSupport.PORT + "/mmalls/testdrive.html", page.getStringExtra("weburl"));
        assertEquals("试驾登记", new JSONObject(page.getStringExtra("menu")).getString("title"));

        // Positions 5 and 6, vehicle query and scan login, open scanners instead of pages.
        assertEquals(QRScanActivity.class.getName(), tap(5).getComponent().getClassName());
        assertEquals(ScanLoginActivity.class.getName(), tap(6).getComponent().getClassName());
    }

    @Test
    public void aTitleAddedAfterTheLastToolIsATitleRow() throws Exception {
        open();
        ((GridTitleAdapter) grid.getAdapter()).addTitle(7, "更多工具");
        grid.getAdapter().notifyDataSetChanged();
        assertEquals(Arrays.asList("#销售工具", "试驾登记", "报价单", "#售后工具", "保养预约", "车辆查询", "扫码登录", "#更多工具"),
                shownTitles());
    }

    @Test
    public void pullToRefreshReloadsTheToolsOfTheStore() throws Exception {
        open();
        // Switching the default store makes the refresh fetch another store's tools.
        UserModel.user.setDefault_store_id("102");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of simulating a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Allows half a second for any delayed start, then waits until the new home request
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.idleUntil(() -> !HomeModel.getInstance(activity).isSendingMessage("?no=30"));

        // Store 102 has one group of two tools.
        assertEquals(Arrays.asList("#门店工具", "扫一扫", "库存盘点"), shownTitles());
    }

    @Test
    public void withoutHomeDataTheScreenSignsOutAndRestartsTheSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user is signed in through preferences and the session token only, without
        // TestSupport.signIn, so no home data is loaded.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("user", "{}").putString("token", "t").commit();
        SESSION.getInstance().token = "t";

        activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();

        // The check runs right after setup, so the sign-out happens while the screen is created
        // rather than after a reply.
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing out clears the login flag, removes the stored user and empties the session
        // token.
        assertFalse(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLogin", true));
        assertFalse(app.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("user"));
        assertEquals("", SESSION.getInstance().token);
    }
}
