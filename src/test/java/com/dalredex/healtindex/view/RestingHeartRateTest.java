/*
 * Walks the resting-heart-rate measurement from the settings tab. It refuses with a toast while no
 * sensor is bound, and again while the bound sensor is not advertising. With the sensor at 90, a
 * run stopped after 5 s shows the not-finished dialog and leaves the stored rate alone. With 72, a
 * full run counts down from 30, shows 72 in the success dialog and stores it. The sensor's hr
 * property is changed between runs so the two values can be told apart.
 */
package com.dalredex.healtindex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.SensorStandIn;

import static com.dalredex.healtindex.view.FindSensorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The resting heart rate is the mean of 30 s of the sensor's heart rate. */
@RunWith(RobolectricTestRunner.class)
public class RestingHeartRateTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();

    @Test
    public void measuresTheRestingHeartRate() throws Exception {
        SensorStandIn sensor = new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.run(1000);
        main.findViewById(R.id.tvTabSetting).performClick();
        // The measure row lives in the fragment tagged "setting", which the tab click shows.
        View measure = main.getSupportFragmentManager().findFragmentByTag("setting").getView().findViewById(R.id.rlMeasuration);
        measure.performClick();
        assertEquals(phone.app.getString(R.string.please_bind_sensor), ShadowToast.getTextOfLatestToast());
        SharedpreferencesUtils.setMac(sensor.settings.getProperty("mac"));
        // With a MAC stored but the sensor not started, the toast asks to wear the sensor instead.
        measure.performClick();
        assertEquals(phone.app.getString(R.string.please_wear_sensor), ShadowToast.getTextOfLatestToast());

        sensor.settings.setProperty("hr", "90");
        sensor.start();
        phone.run(1000);
        measure.performClick();
        // The tap starts another screen; follow() returns it, and its instruction dialog must be
        // dismissed before Start is pressed.
        Activity screen = phone.follow();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlIKnow).performClick();

        // Stopped early: the not-finished dialog, nothing stored.
        screen.findViewById(R.id.rlStart).performClick();
        phone.run(5000);
        assertEquals("90", text(screen.getWindow().getDecorView(), R.id.tvValue));
        screen.findViewById(R.id.rlStart).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rlBack));
        // 70 is the value stored before this run; an early stop must not replace it with 90.
        assertEquals(70, SharedpreferencesUtils.getRestHR());
        ShadowDialog.getLatestDialog().cancel();

        sensor.settings.setProperty("hr", "72");
        // 2000 ms gives the sensor time to report the new value of 72 before the next run.
        phone.run(2000);
        screen.findViewById(R.id.rlStart).performClick();
        phone.run(10_000);
        // After 10 s the countdown reads 20, so it starts at 30 and drops by one each second.
        assertEquals("20", text(screen.getWindow().getDecorView(), R.id.tvTime));
        assertEquals("72", text(screen.getWindow().getDecorView(), R.id.tvValue));
        phone.run(20_000);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("72", text(success.getWindow().getDecorView(), R.id.tvData));
        // Every sample is 72, so the mean that is shown and stored is 72.
        assertEquals(72, SharedpreferencesUtils.getRestHR());

        // The run is over: after the dialog, Start begins a new one.
        success.cancel();
        assertEquals(phone.app.getString(R.string.start), text(screen.getWindow().getDecorView(), R.id.tvStart));
        screen.findViewById(R.id.rlStart).performClick();
        phone.run(1000);
        // 1 s into the new run the countdown reads 29, and the latest dialog is still the old
        // success dialog.
        assertEquals("29", text(screen.getWindow().getDecorView(), R.id.tvTime));
        assertEquals(success, ShadowDialog.getLatestDialog());
    }
}
