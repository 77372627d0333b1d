/*
 * Robolectric tests of the shared request layer, using HomeModel and a bare BaseModel against the
 * local server at TestSupport.PORT. They check that a request counts as sending until its reply
 * arrives, that every request gets version and token parameters, and that refusals and network
 * failures raise toasts. Each test resets shared state, signs in, hosts the models on a plain
 * Activity and records in replies every URL that HomeModel passes to its listeners. Probe is a
 * BeeCallback subclass that captures the parameters and the reply, and still forwards to
 * BaseModel.callback.
 */
package com.ZalteZa.model;

import android.app.Activity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {
    private Activity host;
    private HomeModel model;
    /**
     * URLs of the replies HomeModel hands to its listeners; a refused request adds nothing here,
     * as the second part of the refusal test asserts.
     */
    private final List<String> replies = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        model = HomeModel.getInstance(host);
        model.addResponseListener((url, jo, status) -> replies.add(url));
    }

    /** A request of its own that records the params the model adds and the reply it gets. */
    private static class Probe extends BeeCallback<JSONObject> {
        final Map<String, Object> params = new HashMap<String, Object>();
        BaseModel model;
        JSONObject jo;
        AjaxStatus status;

        @Override
        public AjaxCallback<JSONObject> param(String name, Object value) {
            // Records each parameter before delegating, so the test sees exactly what the model
            // added to the request.
            params.put(name, value);
            return super.param(name, value);
        }

        @Override
        public void callback(String url, JSONObject jo, AjaxStatus status) {
            // The model's own handling runs first; jo and status are set last, so a test that
            // waits for status != null also knows the model has finished with the reply.
            model.callback(this, url, jo, status);
            this.jo = jo;
            this.status = status;
        }
    }

    @Test
    public void aRequestIsSendingUntilItsReplyAndIsNotSentTwice() throws Exception {
        // data() marks "?no=30" as sending at once, before any reply, while an unrelated query
        // such as "?no=40" is not.
        model.data();
        assertTrue(model.isSendingMessage("?no=30"));
        assertFalse(model.isSendingMessage("?no=40"));
        // A second call while the first is still in flight must not send again; one recorded reply
        // below proves only one request went out.
        model.data();
        TestSupport.idleUntil(() -> !model.isSendingMessage("?no=30"));
        assertEquals(1, replies.size());
        // The model appends store_id from the signed-in user's default store, here 101, after the
        // query it was given.
        assertTrue(replies.get(0), replies.get(0).contains("?no=30&store_id=101"));
    }

    @Test
    public void everyRequestCarriesVerAndToken() throws Exception {
        Probe probe = new Probe();
        // A bare BaseModel shows what the base class alone adds, without any HomeModel behaviour.
        probe.model = new BaseModel(host);
        probe.url("?no=80").type(JSONObject.class);
        probe.model.ajax(probe);
        assertEquals("1", probe.params.get("ver"));
        assertEquals(SESSION.getInstance().token, probe.params.get("token"));
        // The relative query "?no=80" is resolved against the server's "/api" path.
        assertEquals("http://localhost:" + TestSupport.PORT + "/api?no=80", probe.getUrl());
        TestSupport.idleUntil(() -> probe.status != null);
        // The test server echoes the requested number back as "no".
        assertEquals("80", probe.jo.getString("no"));
    }

    @Test
    public void refusedAndFailedRequestsShowTheirMessage() throws Exception {
        // Store 103 is not one this user may view, so the server refuses it; the refusal toast is
        // shown and the sending flag is cleared.
        UserModel.user.setDefault_store_id("103");
        model.data();
        TestSupport.idleUntil(() -> "门店不存在或无权查看".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(model.isSendingMessage("?no=30"));

        // An invalid token gets the session-expired toast; neither refusal reaches the listeners,
        // so replies stays empty.
        SESSION.getInstance().token = "expired";
        UserModel.user.setDefault_store_id("101");
        model.data();
        TestSupport.idleUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, replies.size());

        // an unreachable server: the request goes through a proxy on a closed port
        ServerSocket socket = new ServerSocket(0);
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so
        // routing through that proxy makes the connection fail.
        int closed = socket.getLocalPort();
        socket.close();
        Probe probe = new Probe();
        probe.model = new BaseModel(host);
        probe.url("?no=80").type(JSONObject.class).proxy("127.0.0.1", closed);
        probe.model.ajax(probe);
        TestSupport.idleUntil(() -> probe.status != null);
        // On failure the callback gets no JSON, the generic failure toast is shown and the query
        // no longer counts as sending.
        assertNull(probe.jo);
        assertEquals("网络请求失败，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertFalse(probe.model.isSendingMessage("?no=80"));
    }
}
