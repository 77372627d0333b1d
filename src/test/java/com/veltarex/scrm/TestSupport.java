package com.veltarex.scrm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.veltarex.scrm.Activity.IndexActivity;
import com.veltarex.scrm.Activity.SplashActivity;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.PosModel;
import com.veltarex.scrm.Model.UserModel;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the Robolectric tests: the server stand-in, the app's singletons between tests,
 * waiting for replies that arrive on AQuery's threads, and a signed-in session.
 */
public final class TestSupport {
    public static final int PORT = 18080;
    public static final String USER = "13800000001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /**
     * Starts the server stand-in and clears what the app keeps in static fields, since Robolectric
     * keeps them from one test's application to the next.
     */
    public static void reset() throws Exception {
        ApiServer.start(PORT);
        HomeModel.instance = null;
        PosModel.instance = null;
        Field userModel = UserModel.class.getDeclaredField("instance");
        userModel.setAccessible(true);
        userModel.set(null, null);
        UserModel.user = null;
        SESSION.getInstance().uid = "";
        SESSION.getInstance().token = "";
        SplashActivity.isClick = false;
        IndexActivity.isForeground = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // screens of earlier tests stay registered on the bus and would take its events first
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Runs the main looper until the condition holds; replies come from AQuery's threads.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for the app");
    }

    /**
     * The next screen started in the app; requests without a component (the system's permission
     * dialog) are passed by.
     */
    public static Intent nextStartedScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    /** The page view that a ViewPager shows for a position. */
    public static View page(ViewPager pager, int position) throws Exception {
        Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (field.getInt(child.getLayoutParams()) == position) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static String encrypt(String password) throws Exception {
        PublicKey key = RSAUtils.loadPublicKey(RuntimeEnvironment.getApplication().getAssets()
                .open("public_key_development.pem"));
        return Base64Utils.encode(RSAUtils.encryptData(password.getBytes("UTF-8"), key));
    }

    /** Runs the step with no provider of RSA keys, as when the app's key cannot be loaded. */
    public static void withoutRsaKeys(Runnable step) {
        List<Provider> all = Arrays.asList(Security.getProviders());
        Provider[] rsa = Security.getProviders("KeyFactory.RSA");
        for (Provider p : rsa) {
            Security.removeProvider(p.getName());
        }
        try {
            step.run();
        } finally {
            for (Provider p : rsa) {
                Security.insertProviderAt(p, all.indexOf(p) + 1);
            }
        }
    }

    /**
     * Signs in through UserModel against the server stand-in and loads the home data.
     */
    public static void signIn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserModel.getInstance(host).login(USER, encrypt(PASSWORD));
        idleUntil(() -> UserModel.user != null);
        HomeModel.getInstance(host).data();
        idleUntil(() -> HomeModel.getInstance(host).home_data != null);
    }
}
