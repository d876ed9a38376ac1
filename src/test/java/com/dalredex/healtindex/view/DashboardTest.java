/*
 * Runs MainActivity's health tab against a bound sensor with a second sensor nearby. It checks the
 * dial values, battery, name and arrhythmia count the tab shows. It checks how fatigue, pressure
 * and balance change once HRV progress reaches 100, and the recovery figures. It checks the
 * lost-device notice after the sensor stops. It then checks the mean-RR warning when a sensor
 * sends none, and that closing the screen before that 10 s poll ends writes no crash directory.
 */
package com.dalredex.healtindex.view;

import android.app.AlertDialog;
import android.view.View;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;
import standin.SensorStandIn;

import static com.dalredex.healtindex.view.FindSensorTest.message;
import static com.dalredex.healtindex.view.FindSensorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The health tab shows what the bound sensor advertises. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Permission is granted and Bluetooth is on, so setup goes straight to scanning.
     */
    private final Phone phone = new Phone().allowLocation().bluetoothOn();
    /**
     * Kept to read the current screen and to drive its lifecycle down. It is replaced at each
     * relaunch.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void showsTheSensorLive() throws Exception {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        // Thirty years and a day back, so the age is 30 on any date the test runs.
        birth.add(Calendar.DAY_OF_YEAR, -1);
        SharedpreferencesUtils.setBirthday(birth.getTimeInMillis());
        SharedpreferencesUtils.setSex(1);
        // A resting HR of 70, one input of the fatigue figure checked below.
        SharedpreferencesUtils.setRestHR(70);
        Properties settings = SensorStandIn.load("stubs/host/sensor.properties");
        // HRV collection at 40%, so pressure and balance are not yet computed.
        settings.setProperty("hrvProgress", "40");
        SensorStandIn sensor = new SensorStandIn(settings).start();
        // The switch-on time, the reference for the max-HR time shown later.
        long switchedOn = ShadowSystem.currentTimeMillis();
        // Another sensor nearby, gone after 8 s: only the bound one is shown, only its absence told.
        Properties near = SensorStandIn.load("stubs/host/sensor.properties");
        near.setProperty("name", "HRV-2002");
        near.setProperty("mac", "C4:7F:51:00:20:02");
        near.setProperty("hr", "60");
        SensorStandIn other = new SensorStandIn(near).start();
        // Only the first sensor's MAC is bound, and the stored name is the one the tab must show.
        SharedpreferencesUtils.setMac(settings.getProperty("mac"));
        SharedpreferencesUtils.setDeviceName("HRV-1001");
        main = Robolectric.buildActivity(MainActivity.class).setup();

        // 8 s lets both sensors advertise before the nearby one stops.
        phone.run(8000);
        other.stop();
        assertEquals("72", dial(R.id.pcHR));
        // The battery value string followed by a percent sign.
        assertEquals(phone.app.getString(R.string.battery_value, 86) + "%", text(screen(), R.id.tvBattery));
        assertEquals("HRV-1001", text(screen(), R.id.tvDeviceName));
        assertEquals(phone.app.getString(R.string.arrhythmia, 1), text(screen(), R.id.tvArrhythmia));
        // Mean RR 833 ms (HR 72), age 30, man, resting HR 70, SDNN 45.2: fatigue 18; no LF/HF
        // yet: pressure 0, the balance dial shows the collection progress, covers on.
        assertEquals("18", dial(R.id.pcFatigue));
        assertEquals("0", dial(R.id.pcPress));
        assertEquals(phone.app.getString(R.string.fatigue), text(screen().findViewById(R.id.pcFatigue), R.id.tvDataName));
        assertEquals(phone.app.getString(R.string.press), text(screen().findViewById(R.id.pcPress), R.id.tvDataName));
        assertEquals("40%", text(screen().findViewById(R.id.pcBalance), R.id.tvProgress));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.pcPress).findViewById(R.id.cCover).getVisibility());

        // Progress at 100 makes LF/HF available, so balance and pressure get values.
        settings.setProperty("hrvProgress", "100");
        phone.run(7000);
        assertEquals("1.5", dial(R.id.pcBalance));
        assertEquals("6", dial(R.id.pcPress));
        assertEquals(View.GONE, screen().findViewById(R.id.pcFatigue).findViewById(R.id.cCover).getVisibility());
        // The end data came at 9 s.
        assertEquals("HRR1:27", text(screen(), R.id.tvRHR));
        assertEquals("MHR:154", text(screen(), R.id.tvMHR));
        // Shown as 420 s, that is 7 minutes, before switch-on.
        assertEquals("Time:" + DateUtils.getTime("HH:mm:ss", switchedOn - 420_000), text(screen(), R.id.tvMaxHateThroughTime));
        // A mean RR is sent, so no warning appears.
        assertNotEquals(phone.app.getString(R.string.warm_meanrri_msg), warning());

        sensor.stop();
        // 29 s after the stop the notice has not shown, and by 32 s it has.
        phone.run(29_000);
        assertNotEquals(phone.app.getString(R.string.bind_device_miss_tint), message());
        phone.run(3000);
        assertEquals(phone.app.getString(R.string.bind_device_miss_tint), message());
        // The lifecycle is ended so that the next launch starts fresh.
        main.pause().stop().destroy();

        // A sensor that sends no mean RR: the warning after 10 s.
        settings.setProperty("mac", "C4:7F:51:00:10:02");
        settings.setProperty("meanRR", "off");
        sensor.start();
        SharedpreferencesUtils.setMac("C4:7F:51:00:10:02");
        // Sticky events from the earlier run are removed, because EventBus would deliver them to
        // the new screen on registering.
        EventBus.getDefault().removeAllStickyEvents();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // 11 s is past the 10 s the warning waits for.
        phone.run(11_000);
        assertEquals(phone.app.getString(R.string.warm_meanrri_msg), warning());

        // Closed within those 10 s: the poll ends with the screen, and no crash is logged.
        main.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        phone.run(5000);
        // Destroyed 5 s in, before the 10 s poll ends. The 6 s that follow run past that point.
        main.pause().stop().destroy();
        phone.run(6000);
        // No crash directory means the crash handler wrote nothing once the screen was gone.
        assertFalse(new File(phone.app.getFilesDir(), "crash").exists());
    }

    private View screen() {
        // Read fresh on each call, because main is replaced on relaunch.
        return main.get().getWindow().getDecorView();
    }

    private String dial(int id) {
        return text(screen().findViewById(id), R.id.tvData);
    }

    private static String warning() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has shown yet, otherwise its message as text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
