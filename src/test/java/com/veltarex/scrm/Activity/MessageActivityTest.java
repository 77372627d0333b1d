/*
 * Robolectric tests of the message list screen, checked against what MessageModel stores and the
 * "user_info" preferences. Each test calls open, which builds MessageActivity and waits until the
 * list adapter holds the expected number of rows. The tests then read rows through row and the
 * stored ids through stored. sync runs a separate MessageModel fetch outside the activity, after
 * first writing "message_last_time". The cases cover duplicates and time filtering on sync,
 * opening a row, a long press, deleting one row or all rows, the empty view and the offline path.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.R;
import com.veltarex.scrm.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Set only by open, so every test calls open before it touches activity or list.
     */
    private MessageActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /**
     * setup() takes the activity through create, start and resume. The method then waits for the
     * adapter count and runs main-looper tasks posted up to two seconds ahead, so delayed UI work
     * has run before any assert.
     */
    private void open(int expected) throws Exception {
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.message_listview);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == expected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The looper is idled first so pending adapter changes reach the views. getChildAt counts from
     * the first visible child, so a position matches an adapter position only while the list is
     * scrolled to the top.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    /**
     * Ids come in the order MessageModel.getMessages returns them, and the tests compare that
     * order directly, for example 5003, 5002, 5001.
     */
    private static List<String> stored() {
        List<String> ids = new ArrayList<String>();
        for (MESSAGE message : MessageModel.getMessages()) {
            ids.add(message.id);
        }
        return ids;
    }

    /**
     * commit() writes synchronously, so the new "message_last_time" is in place before the fresh
     * model's getList starts. The wait ends once the model no longer reports the "?no=40" request
     * as sending.
     */
    private static void sync(String lastTime) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("message_last_time", lastTime).commit();
        MessageModel model = new MessageModel(app);
        model.getList();
        TestSupport.idleUntil(() -> !model.isSendingMessage("?no=40"));
    }

    @Test
    public void messagesAreSyncedOnceAndListedNewestFirst() throws Exception {
        open(3);
        assertEquals(Arrays.asList("5003", "5002", "5001"), stored());
        assertEquals(3, MessageModel.getUnreadMessageNum());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.nomessage).getVisibility());
        // The default "0" is what an unset key reads as, so this checks that the first fetch
        // replaced the value.
        assertFalse("0".equals(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("message_last_time", "0")));

        // already stored messages sent again are not stored twice
        sync("2024-05-02 00:00");
        assertEquals(Arrays.asList("5003", "5002", "5001"), stored());
        // only messages newer than message_last_time come
        MessageModel.deleteAll();
        // With the store emptied and a later time written, only 5003 comes back, so the returned
        // set depends on "message_last_time".
        sync("2024-05-05 00:00");
        assertEquals(Arrays.asList("5003"), stored());
    }

    @Test
    public void openingAMessageMarksItsRowReadAndOpensItsPage() throws Exception {
        open(3);
        // The database id is taken before the click. Comparing it afterwards shows the record was
        // updated in place, and the count check below shows that no new row was inserted.
        long rowId = MessageModel.find("5003").getId();
        row(0).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The cpai parameter carries the plate percent-encoded as UTF-8.
        assertEquals("http://localhost:" + TestSupport.PORT + "/mmalls/ownerinfo.html?cpai=%E7%B2%A4B12345",
                page.getStringExtra("weburl"));
        MESSAGE read = MessageModel.find("5003");
        assertEquals(1, read.is_read);
        assertEquals(rowId, (long) read.getId());
        assertEquals(3, stored().size());
        assertEquals(2, MessageModel.getUnreadMessageNum());

        // the unread badge of the tabs goes once all are read
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        // Two of the three messages are still unread here, so the badge shows.
        assertEquals(View.VISIBLE, tools.findViewById(R.id.unread_message_num).getVisibility());
        row(1).performClick();
        row(2).performClick();
        // A new ToolsActivity is built after the last two rows are read, and its badge is checked
        // rather than the earlier instance's.
        tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        assertEquals(View.GONE, tools.findViewById(R.id.unread_message_num).getVisibility());
    }

    @Test
    public void aLongPressOnALinkedRowOnlyAsksToDeleteIt() throws Exception {
        open(3);
        View linked = row(0);
        // Both events share the same downTime. Idling one second between them is longer than
        // Android's long-press timeout, so the row's long-press callback fires before ACTION_UP
        // arrives.
        long down = SystemClock.uptimeMillis();
        linked.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        linked.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The unread count stays at 3, so the long press neither opened the page nor marked the
        // row read.
        assertEquals(3, MessageModel.getUnreadMessageNum());
    }

    @Test
    public void deleteOneClearAllAndTheEmptyView() throws Exception {
        open(3);
        // Row 1 is 5002. Confirming with "yes" leaves 5003 and 5001, and the adapter shrinks to
        // match.
        row(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(Arrays.asList("5003", "5001"), stored());
        assertEquals(2, list.getAdapter().getCount());

        // The top bar's right text asks to clear every message, and "yes" confirms it.
        activity.findViewById(R.id.top_view_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(0, stored().size());
        assertEquals(0, list.getAdapter().getCount());

        // a refresh that brings nothing new shows the empty view
        activity.onRefresh(0);
        // Each poll idles the main looper 100 ms, so work posted by the refresh keeps running
        // between visibility checks.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.nomessage).getVisibility() == View.VISIBLE;
        });
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void offlineTheCachedMessagesAreStoredAndTheSpinnerStops() throws Exception {
        // The first sync fills the store and deleteAll then empties it, setting up the later
        // offline open to have nothing stored.
        sync("0");
        MessageModel.deleteAll();
        // the cache fetches nothing, so the next sync still asks from the last real one
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        prefs.edit().putString("message_last_time", "2024-05-01 00:00").commit();
        TestSupport.goOffline();

        // Three rows are still expected offline, and they come from the cached response.
        open(3);
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("5003", "5002", "5001"), stored());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.nomessage).getVisibility());
        // The value written before going offline is still there, so the cached load did not move
        // it.
        assertEquals("2024-05-01 00:00", prefs.getString("message_last_time", "0"));
    }
}
