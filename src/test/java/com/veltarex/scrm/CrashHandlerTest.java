/*
 * Checks the app's crash handler: after init, an exception thrown on a thread is written to a log
 * under files/crash and then passed to the handler that was installed before. A recording handler
 * is set as the default first so that each hand-on can be counted. The original default is
 * restored in finally so that later tests are unaffected.
 */
package com.veltarex.scrm;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsKeptInAFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            Context app = RuntimeEnvironment.getApplication();
            CrashHandler.getInstance().init(app);
            // a second init must not make the handler its own previous one
            CrashHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("门店数据异常");
            }, "crashing-thread");
            crashing.start();
            // join returns only after the thread has ended, which includes the handling of its
            // uncaught exception, so the checks below see the results.
            crashing.join();

            // Exactly one exception is handed on, which would not hold if the handler had become
            // its own previous handler.
            assertEquals(1, handedOn.size());
            assertEquals("门店数据异常", handedOn.get(0).getMessage());
            File[] logs = new File(app.getFilesDir(), "crash").listFiles();
            // The single crash produces exactly one log file.
            assertEquals(1, logs.length);
            String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
            assertTrue(log, log.contains("crashing-thread"));
            assertTrue(log, log.contains("java.lang.IllegalStateException: 门店数据异常"));
            // The log also names this test class, whose lambda threw the exception.
            assertTrue(log, log.contains(getClass().getName()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
