/*
 * Robolectric tests of EditPasswordActivity's save button against the test server. Input is
 * checked locally before any request, a wrong old password is refused by the server and leaves the
 * user signed in, and a successful change signs out and returns to SplashActivity. save() fills
 * the three fields and taps save, and isLogin() reads the "isLogin" flag that the screen keeps in
 * the "user_info" preferences. The test that changes the password restores it in its finally block
 * and signs in again, so later tests can still use TestSupport.PASSWORD.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordActivityTest {
    private ActivityController<EditPasswordActivity> controller;
    private EditPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn();
        controller = Robolectric.buildActivity(EditPasswordActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Local validation toasts appear during the click itself; server replies need
     * TestSupport.idleUntil afterwards.
     */
    private void save(String old, String fresh, String again) {
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) activity.findViewById(R.id.re_new_password)).setText(again);
        activity.findViewById(R.id.save).performClick();
    }

    private boolean isLogin() {
        return activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLogin", false);
    }

    @Test
    public void aChangedPasswordSignsOut() throws Exception {
        // Kept because a successful change clears the token to "", and the restoring request below
        // must be sent signed in.
        String token = SESSION.getInstance().token;
        save(TestSupport.PASSWORD, "abc12345", "abc12345");
        try {
            TestSupport.idleUntil(() -> activity.isFinishing());
            assertEquals(activity.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
            assertFalse(isLogin());
            assertEquals("", SESSION.getInstance().token);
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // change it back on the server for the other tests
            SESSION.getInstance().token = token;
            UserModel model = UserModel.getInstance(activity);
            // Passwords go through TestSupport.encrypt, as the screen's own request does; the test
            // waits until "?no=60", the password request, has its reply.
            model.password(TestSupport.encrypt("abc12345"), TestSupport.encrypt(TestSupport.PASSWORD));
            TestSupport.idleUntil(() -> !model.isSendingMessage("?no=60"));
        }
        // Clearing the user and waiting for a fresh login restores the session state that the
        // other tests start from.
        UserModel.user = null;
        UserModel.getInstance(activity).login(TestSupport.USER, TestSupport.encrypt(TestSupport.PASSWORD));
        TestSupport.idleUntil(() -> UserModel.user != null);
    }

    @Test
    public void aWrongOldPasswordIsRefusedByTheServer() throws Exception {
        save("999999", "abc12345", "abc12345");
        // The server's refusal toast is awaited; the screen stays open, and the login flag and the
        // token are untouched.
        TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(isLogin());
        assertFalse(SESSION.getInstance().token.isEmpty());
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // Each row is old, new, repeated new and the expected toast. They cover an empty old
        // password, old passwords of 5 and 17 characters (outside 6 to 16), an empty new password,
        // a 5-character new password and two new passwords that differ.
        String[][] cases = {
                {"", "abc12345", "abc12345", "密码不能为空"},
                {"12345", "abc12345", "abc12345", "密码长度6~16位"},
                {"12345678901234567", "abc12345", "abc12345", "密码长度6~16位"},
                {TestSupport.PASSWORD, "", "", "新密码不能为空"},
                {TestSupport.PASSWORD, "abc12", "abc12", "密码长度6~16位"},
                {TestSupport.PASSWORD, "abc12345", "abc12346", activity.getString(R.string.two_passwords_differ_hint)},
        };
        for (String[] c : cases) {
            save(c[0], c[1], c[2]);
            // The message joins old and new so a failing row can be identified; no "?no=60" in
            // flight proves that validation stopped the request.
            assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(UserModel.getInstance(activity).isSendingMessage("?no=60"));
        }
        // a key that cannot be loaded sends no plain passwords
        TestSupport.withoutRsaKeys(() -> save(TestSupport.PASSWORD, "abc12345", "abc12345"));
        assertEquals("密码加密失败，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertFalse(UserModel.getInstance(activity).isSendingMessage("?no=60"));
        assertTrue(isLogin());
    }

    @Test
    public void aClosedScreenGetsNoMoreReplies() throws Exception {
        // A success reply fed to the model after the screen is destroyed must neither start
        // SplashActivity nor sign the user out.
        controller.pause().stop().destroy();
        UserModel.getInstance(activity).OnMessageResponse("?no=60", new JSONObject("{\"error\":0}"), null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(isLogin());
    }
}
