package com.veltarex.scrm.push;

import android.app.Application;
import android.content.Intent;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Activity.IndexActivity;
import com.veltarex.scrm.TestSupport;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private static final String PAGE = "http://localhost:" + TestSupport.PORT + "/mmalls/news.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Reset comes before signIn because reset clears UserModel and the session that signIn
        // then fills.
        TestSupport.reset();
        TestSupport.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the next started intent that names a screen, skipping componentless requests such as
     * permission dialogs; null means the message opened nothing.
     */
    private Intent push(String extras) throws Exception {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(intent);
        // A condition that is always true idles the main looper once, which lets the receiver
        // handle the broadcast before started intents are read.
        TestSupport.idleUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && started.getComponent() == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void aPushMessageOpensItsPageOnTheHomeScreen() throws Exception {
        Robolectric.buildActivity(IndexActivity.class).setup();
        Intent page = push("{\"h5\":{\"content_url\":\"" + PAGE + "\"}}");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("weburl"));
    }

    @Test
    public void onlyAMessageWithAPageReachesTheForegroundHomeScreen() throws Exception {
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        String extras = "{\"h5\":{\"content_url\":\"" + PAGE + "\"}}";
        // An empty URL, a missing h5 object and text that is not JSON must each start nothing.
        assertNull(push("{\"h5\":{\"content_url\":\"\"}}"));
        assertNull(push("{}"));
        assertNull(push("not json"));

        // Paused, the home screen is out of the foreground, so the same valid message starts
        // nothing until resume.
        home.pause();
        assertNull(push(extras));
        home.resume();
        assertEquals(PAGE, push(extras).getStringExtra("weburl"));
        // a closed home screen no longer takes messages
        home.pause().stop().destroy();
        // Setting the flag by hand after destroy shows that the flag alone does not make a message
        // open a page.
        IndexActivity.isForeground = true;
        assertNull(push(extras));
    }
}
