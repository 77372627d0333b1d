package com.veltarex.scrm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veltarex.scrm.Activity.LeadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not run by the plain test command): starts the server
 * stand-in, launches the manifest's launcher intent with ZhuanApp as the application, follows the
 * activities that get started, prints each one and writes a PNG of each screen to target/screens/.
 * A new user meets the first-run guide first: it is paged through to its start button, as a user
 * does, which leads to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int i = 0; i < 10 && intent != null; i++) {
            screen = launch(intent);
            TestSupport.idleUntil(() -> true);
            System.out.println("screen written to " + screenshot(screen));
            intent = nextStarted(app);
            if (intent == null && screen instanceof LeadActivity) {
                finishGuide(screen);
                intent = nextStarted(app);
            }
        }
        System.out.println("ended on " + screen.getClass().getName());
    }

    /**
     * The next activity started in the app; requests without a component (such as the system's
     * permission dialog) are printed and passed by.
     */
    private static Intent nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            System.out.println("asked the system: " + intent.getAction());
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private static void finishGuide(Activity guide) throws Exception {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.lead_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        TestSupport.idleUntil(() -> true);
        System.out.println("guide paged to its last page, start button tapped");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.start_expexperience);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        System.out.println("started " + type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsoluteFile();
    }
}
