/*
 * Checks, across three fresh launches of the main screen, how the health tab reacts to the sensor
 * binding. With no stored MAC it shows the bind message. With a stored MAC but the SensorStandIn
 * not started, it shows the not-found message after a wait. Once the SensorStandIn is started, no
 * dialog is left and the tab shows the sensor's name and heart rate. Each launch is closed before
 * the next, and message() reads whichever dialog was shown last.
 */
package com.dalredex.healtindex.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.SensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

/** The health tab looks for the bound sensor when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class FindSensorTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();

    @Test
    public void findsTheBoundSensor() throws Exception {
        SensorStandIn sensor = new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties"));

        ActivityController<MainActivity> main = open();
        phone.run(1000);
        assertEquals(phone.app.getString(R.string.bind_sensor_tint), message());
        close(main);

        SharedpreferencesUtils.setMac(sensor.settings.getProperty("mac"));
        main = open();
        // The not-found message must not show at 4500 ms yet must show by 5500 ms, which pins the
        // search's give-up point between the two.
        phone.run(4500);
        // message() returns null when no dialog is showing, and that also satisfies this
        // assertion.
        assertNotEquals(phone.app.getString(R.string.sensor_not_found_tint), message());
        phone.run(1000);
        assertEquals(phone.app.getString(R.string.sensor_not_found_tint), message());
        close(main);

        sensor.start();
        main = open();
        phone.run(1000);
        // With the sensor advertising, the last dialog must not be showing after 1 s.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        phone.run(2000);
        View screen = main.get().getWindow().getDecorView();
        assertEquals("HRV-1001", text(screen, R.id.tvDeviceName));
        // pcHR is a container; its own tvData holds the heart-rate number.
        assertEquals("72", text(screen.findViewById(R.id.pcHR), R.id.tvData));
    }

    /** A fresh start of the main screen, as after a new launch of the app. */
    private ActivityController<MainActivity> open() {
        // The default bus keeps sticky events and delivers them to each new subscriber, so
        // clearing them keeps one launch's events out of the next.
        EventBus.getDefault().removeAllStickyEvents();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void close(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
    }

    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog == null ? null : dialog.findViewById(R.id.tvMsg);
        // Returns null when there is no dialog, it has no tvMsg or it is hidden, so a dismissed
        // message never counts.
        return msg == null || !dialog.isShowing() ? null : msg.getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
