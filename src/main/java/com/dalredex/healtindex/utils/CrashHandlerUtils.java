/*
 * Keeps one process-wide uncaught-exception handler. init stores the application context and log
 * tag, remembers the default handler installed before it, and then installs itself. On a crash,
 * uncaughtException writes the thread name and stack trace to a file and passes the throwable to
 * that earlier handler. init must run before any crash, because context and tag stay unset until
 * then.
 */
package com.dalredex.healtindex.utils;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to files/crash/&lt;tag&gt;_crash_&lt;time&gt;.log, then hands it on to
 * the handler that was installed before.
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {

    private static final CrashHandlerUtils instance = new CrashHandlerUtils();

    private Context context;
    private String tag;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandlerUtils() {
    }

    public static CrashHandlerUtils getInstance() {
        return instance;
    }

    public void init(Context context, String tag) {
        // The application context is kept so this static singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.tag = tag;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own successor.
        if (current != this) {
            previous = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            // The result is not checked; if the directory already exists, mkdirs returns false and
            // nothing changes.
            dir.mkdirs();
            // Locale.US keeps the digits in the file name ASCII whatever the device locale is.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new File(dir, tag + "_crash_" + time + ".log"), "UTF-8");
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previous != null) {
            // Passing the throwable on lets the earlier handler react in its own way. With none
            // installed, the method just returns.
            previous.uncaughtException(thread, throwable);
        }
    }
}
