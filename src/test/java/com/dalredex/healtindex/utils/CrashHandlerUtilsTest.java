/*
 * Checks that CrashHandlerUtils, once installed as the default uncaught-exception handler, writes
 * a crash file for an exception thrown on another thread. It must then pass that same Throwable on
 * to the handler it replaced. A recording handler is put in place before init so that the
 * handed-on exception can be seen.
 */
package com.dalredex.healtindex.utils;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** An uncaught exception is written to the crash log, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerUtilsTest {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandlerUtils handler = CrashHandlerUtils.getInstance();
        // MyApplication installed it; set it up again, as MyApplication does, over a handler of our own.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // The string becomes the crash file's name prefix, as the pattern checked below shows.
        handler.init(app, "SuPaI65");

        IllegalStateException boom = new IllegalStateException("sensor parse failed");
        Thread worker = new Thread(() -> {
            throw boom;
        }, "worker-1");
        worker.start();
        // join returns only after the thread has died, and the uncaught handler runs before that.
        // The file and the list can therefore be checked at once.
        worker.join();

        assertEquals(1, handedOn.size());
        assertSame(boom, handedOn.get(0));
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        // The name is the prefix, "_crash_", eight digits, an underscore, six digits, then ".log".
        assertTrue(logs[0].getName().matches("SuPaI65_crash_\\d{8}_\\d{6}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log opens with the thread's name and then holds the exception's toString line.
        assertTrue(log.startsWith("Thread: worker-1"));
        assertTrue(log.contains("java.lang.IllegalStateException: sensor parse failed"));
    }
}
