/*
 * Robolectric tests for the sign-in screen, driven through its real views. The signIn helper fills
 * both fields and clicks the login button, and the request goes to the local test server that
 * TestSupport provides. A successful sign-in must finish the screen, open the splash and persist
 * the session both in SESSION and in the user_info preferences. A refused password, empty fields,
 * missing RSA keys or offline state must instead leave the screen open with a toast. Each test
 * starts from TestSupport.reset, so no session or preference carries over between tests.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.TestSupport;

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

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {
    private SigninActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
    }

    /**
     * Both fields are set before the click because the button reads them only when clicked. The
     * password goes into the field with the verify-code id.
     */
    private void signIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(username);
        ((EditText) activity.findViewById(R.id.et_verify_code)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInStoresTheSessionAndGoesOn() throws Exception {
        signIn(TestSupport.USER, TestSupport.PASSWORD);
        // The sign-in reply arrives asynchronously, so the looper runs until the screen finishes
        // instead of the assertions running right after the click.
        TestSupport.idleUntil(() -> activity.isFinishing());

        assertEquals(SplashActivity.class.getName(), TestSupport.nextStartedScreen().getComponent().getClassName());
        assertFalse(SESSION.getInstance().token.isEmpty());
        // The session uid must match the account the server signed in.
        assertEquals("1001", SESSION.getInstance().uid);
        // Persistence is checked twice: once as the raw preference flag and once through
        // UserModel's own reading of it.
        assertTrue(activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isLogin", false));
        assertTrue(UserModel.getInstance(activity).isLogin());
    }

    @Test
    public void afterLeavingByBackTwiceAndComingBackSignInStillGoesOn() throws Exception {
        // A fresh controller replaces the activity from setUp so the test can drive the life cycle
        // itself.
        ActivityController<SigninActivity> controller = Robolectric.buildActivity(SigninActivity.class).setup();
        activity = controller.get();
        // Two back presses in a row attempt to leave. The screen is then brought back through
        // restart and resume, and it must still sign in.
        for (int i = 0; i < 2; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        controller.pause().stop().restart().resume();
        signIn(TestSupport.USER, TestSupport.PASSWORD);
        TestSupport.idleUntil(() -> activity.isFinishing());
        // The login button must be enabled again after the sign-in has finished.
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() throws Exception {
        signIn(TestSupport.USER, "wrong-password");
        // The wait ends only when the server's refusal text is toasted, which means the reply has
        // been handled.
        TestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        // The session token stays empty, as reset left it.
        assertTrue(SESSION.getInstance().token.isEmpty());
    }

    @Test
    public void emptyFieldsAndNoNetworkAreRefusedBeforeAnyRequest() {
        // Each refusal here is reported at once, so the toast can be read right after the click
        // with no looper wait.
        signIn("", TestSupport.PASSWORD);
        assertEquals("请输入手机号或帐号", ShadowToast.getTextOfLatestToast());
        signIn(TestSupport.USER, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // withoutRsaKeys makes password encryption fail for the duration of the block, and that
        // failure must be reported before anything is sent.
        TestSupport.withoutRsaKeys(() -> signIn(TestSupport.USER, TestSupport.PASSWORD));
        assertEquals("密码加密失败，请稍候重试", ShadowToast.getTextOfLatestToast());

        TestSupport.goOffline();
        signIn(TestSupport.USER, TestSupport.PASSWORD);
        assertEquals("网络连接不可用，请稍候重试", ShadowToast.getTextOfLatestToast());

        // No request under the ?no=10 key is pending after the four attempts, so none of them
        // reached the network.
        assertFalse(UserModel.getInstance(activity).isSendingMessage("?no=10"));
    }

    @Test
    public void passwordShowHideClearNameAndHelpPages() {
        EditText password = (EditText) activity.findViewById(R.id.et_verify_code);
        // The toggle switches the password field between visible and hidden input types, and a
        // second click returns it to hidden.
        activity.findViewById(R.id.changePasswordHideShow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        activity.findViewById(R.id.changePasswordHideShow).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        EditText username = (EditText) activity.findViewById(R.id.et_mobile);
        username.setText("someone");
        // The clear button empties the user name field.
        activity.findViewById(R.id.clearEditText).performClick();
        assertEquals("", username.getText().toString());

        // The links and their expected pages are paired by array index.
        int[] links = {R.id.findpass, R.id.reg, R.id.service};
        String[] pages = {"mmalls/resetpassword.html", "mmalls/apply.html", "mmalls/customerSer.html"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent page = TestSupport.nextStartedScreen();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // Each page is on the test server's host and carries the app package as a query
            // parameter.
            assertEquals("http://localhost:18080/" + pages[i] + "?package=com.veltarex.scrm",
                    page.getStringExtra("weburl"));
        }
        // Each link started exactly one screen, and nothing else is left in the queue.
        assertNull(TestSupport.nextStartedScreen());
    }
}
