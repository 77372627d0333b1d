/*
 * Robolectric tests for offline behaviour. Tools, the profile menu, messages, password change and
 * avatar upload must each show the offline toast, start no screen and send no request, and home
 * data must be replayed from its cache. Screens are created and their first data loaded while
 * online, and only then does TestSupport.goOffline cut the network. assertRefused checks a single
 * refusal and then resets the toasts.
 */
package com.veltarex.scrm;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.veltarex.scrm.Activity.EditPasswordActivity;
import com.veltarex.scrm.Activity.MessageActivity;
import com.veltarex.scrm.Activity.ProfileActivity;
import com.veltarex.scrm.Activity.ToolsActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.HOME_DATA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15 for the tools, profile, avatar, password and message jobs: offline nothing is sent or opened. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private static final String OFFLINE = "网络连接不可用，请稍候重试";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmartvisionCameraActivity.PERMISSION);
    }


    private static void assertRefused(Activity activity) {
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing the toasts keeps the next assertRefused from matching this one.
        ShadowToast.reset();
    }

    @Test
    public void offlineNoPageOpensAndNoRequestIsSent() throws Exception {
        // The message list is fetched while online so the unread count is known before the offline
        // attempt.
        MessageModel sync = new MessageModel(RuntimeEnvironment.getApplication());
        sync.getList();
        TestSupport.idleUntil(() -> MessageModel.getUnreadMessageNum() == 3);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        EditPasswordActivity password = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        // Waits until the home model has no ?no request in flight, so the screens are filled
        // before going offline.
        TestSupport.idleUntil(() -> !HomeModel.getInstance(tools).isSendingMessage("?no"));
        TestSupport.goOffline();

        RecyclerView grid = (RecyclerView) tools.findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        // Position 1 is the first tool under its group title.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertRefused(tools);

        ListView menus = (ListView) profile.findViewById(R.id.profile_listview);
        ((HeaderViewListAdapter) menus.getAdapter()).getWrappedAdapter().getView(0, null, menus).performClick();
        assertRefused(profile);

        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        // Runs pending main-thread work so the message list has rows before the first one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertRefused(messages);
        // Opening a message offline must not change the unread count.
        assertEquals(3, MessageModel.getUnreadMessageNum());

        ((EditText) password.findViewById(R.id.old_password)).setText(TestSupport.PASSWORD);
        ((EditText) password.findViewById(R.id.new_password)).setText("abc12345");
        ((EditText) password.findViewById(R.id.re_new_password)).setText("abc12345");
        password.findViewById(R.id.save).performClick();
        assertRefused(password);
        // No ?no=60 request is pending, and the user stays signed in.
        assertFalse(UserModel.getInstance(password).isSendingMessage("?no=60"));
        assertTrue(UserModel.getInstance(password).isLogin());

        // The avatar upload is called on the model directly, with a file in the cache folder.
        UserModel.getInstance(profile).avatar(new File(profile.getCacheDir(), "any.jpg"));
        assertRefused(profile);
        assertFalse(UserModel.getInstance(profile).isSendingMessage("?no=70"));
    }

    @Test
    public void offlineHomeDataIsReplayedFromTheCache() throws Exception {
        HomeModel.instance = null;
        TestSupport.goOffline();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeModel model = HomeModel.getInstance(host);
        List<String> replies = new ArrayList<String>();
        // Records the URL of each reply the model delivers.
        model.addResponseListener((url, jo, status) -> replies.add(url));

        // Exactly one reply, keyed ?no=30, reaches the listener.
        model.data();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).contains("?no=30"));
        assertEquals("深圳 晴 24~31℃", model.home_data.weather);
        assertEquals(2, model.home_data.toolkit_menus.size());
        // After the replay, the request is no longer marked as sending.
        assertFalse(model.isSendingMessage("?no=30"));
    }

    @Test
    public void homeDataReadsBackFromItsOwnJson() throws Exception {
        // Uses the home data already held by the shared model after setUp.
        HOME_DATA home = HomeModel.instance.home_data;
        HOME_DATA copy = new HOME_DATA();
        // Round-trips through toJson and fromJson, after which the weather, the tool menu count
        // and the first home menu logo must be unchanged.
        copy.fromJson(home.toJson());
        assertEquals("深圳 晴 24~31℃", copy.weather);
        assertEquals(2, copy.toolkit_menus.size());
        assertEquals(home.home_menus.get(0).logo, copy.home_menus.get(0).logo);
    }
}
