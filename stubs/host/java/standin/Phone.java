// Stand-in for the phone that hosts the app: under Robolectric it grants the location permission,
// switches Bluetooth on, starts the screens that the app asks for and moves both clocks the app
// reads (RxJava's computation scheduler and the main looper, which also drives the app's wall
// clock) forward together.
package standin;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    public final TestScheduler scheduler = new TestScheduler();
    public final Application app = RuntimeEnvironment.getApplication();
    private Activity current;

    public Phone() {
        // The virtual wall clock starts in 1970; the phone's clock shows today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Animations off, as in the phone's developer options: Robolectric would otherwise run
        // each animation to its end at once, moving the looper's clock ahead of RxJava's.
        ValueAnimator.setDurationScale(0);
    }

    public Phone allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return this;
    }

    public Phone bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return this;
    }

    public <T extends Activity> T launch(Class<T> screen) {
        return launch(new Intent(app, screen), screen);
    }

    public <T extends Activity> T launch(Intent intent, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        current = controller.get();
        return controller.get();
    }

    /** Starts the screens that the current one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) continue;
            try {
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(screen, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** Lets the given time pass on both clocks in 100 ms steps. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            long step = Math.min(100, millis - t);
            scheduler.advanceTimeBy(step, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void reset() {
        RxJavaPlugins.reset();
    }
}
