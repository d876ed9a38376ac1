/*
 * Drives breathing training, opened from the balance dial's label, against the sensor's samples.
 * With no sensor heard, start must only toast. Once the sensor is heard, start reads it and waits
 * about 2.5 s for the R-peak threshold. The screen then steps through inhale, hold and exhale with
 * the circle scaling, a banner and a breath count. Stopping shows a result dialog with the time,
 * counts, heart rate before and after, and the tops found.
 */
package com.dalredex.healtindex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.core.SensorMemory;
import com.dalredex.healtindex.core.WaveDataPool;
import com.dalredex.healtindex.utils.DateUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Breathing training on the sensor's R peaks, opened from the balance dial's label. */
@RunWith(RobolectricTestRunner.class)
public class BreatheTrainingTest {

    /**
     * Permission is granted and Bluetooth is on, so MainActivity scans without prompting.
     */
    private final Phone phone = new Phone().allowLocation().bluetoothOn();
    /**
     * The decor view of the training screen opened last by open(), read by the checks.
     */
    private View screen;

    @Test
    public void trainsOnTheSensorsRPeaks() throws Exception {
        // Built without start(), so it is not advertising yet.
        SensorStandIn sensor = new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties"));
        SharedpreferencesUtils.setMac(sensor.settings.getProperty("mac"));
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.run(1000);
        View label = main.findViewById(R.id.pcBalance).findViewById(R.id.tvDataName);

        // No sensor heard: start only says so.
        open(label).findViewById(R.id.rlStart).performClick();
        // With nothing heard, start shows a toast and its label stays unchanged.
        assertEquals(phone.app.getString(R.string.sensor_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(phone.app.getString(R.string.start), text(screen, R.id.tvStart));

        // Heard but not read yet: start reads it and waits for the threshold (2 s of samples).
        sensor.start();
        // 2 s of advertising before the screen opens, so the sensor is known but not yet read.
        phone.run(2000);
        Activity training = open(label);
        training.findViewById(R.id.rlStart).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Tapping start read the sensor at once.
        assertTrue(SensorMemory.getInstance().isRead());
        phone.run(2000);
        // The dialog is still up after 2 s. By 2.5 s the threshold is found and the dialog closes.
        assertTrue(wait.isShowing());
        phone.run(500);
        assertFalse(wait.isShowing());
        assertEquals(phone.app.getString(R.string.stop), text(screen, R.id.tvStart));
        // A 4 s inhale, with the small circle scaled up to 3.3.
        assertEquals(phone.app.getString(R.string.inhale_param, 4), text(screen, R.id.tvTitle));
        assertEquals(3.3, screen.findViewById(R.id.cSmall).getScaleX(), 0.01);

        // The sixth R peak of the inhale brings its banner; the hold takes it away.
        phone.run(3500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlState).getVisibility());
        assertEquals(phone.app.getString(R.string.inhale_slow), text(screen, R.id.tvState));
        phone.run(1000);
        // Past the 4 s inhale, the hold title shows 3 s.
        assertEquals(phone.app.getString(R.string.hold_breath_param, 3), text(screen, R.id.tvTitle));
        assertEquals(View.GONE, screen.findViewById(R.id.rlState).getVisibility());
        phone.run(3000);
        // After the 3 s hold comes an 8 s exhale, and the circle is back at scale 1.
        assertEquals(phone.app.getString(R.string.exhale_param, 8), text(screen, R.id.tvTitle));
        assertEquals(1, screen.findViewById(R.id.cSmall).getScaleX(), 0.01);
        phone.run(7500);
        // 15 s after the threshold the second inhale has begun: 4 + 3 + 8 = 15 s per breath.
        assertEquals(phone.app.getString(R.string.inhale_count_param, 2), text(screen, R.id.tvTrainingCount));
        // The tops chart: the R peaks (1 mV, a fifth up and down with the breath) of the last 7.5 s.
        ILineDataSet tops = ((LineChart) screen.findViewById(R.id.lc)).getData().getDataSets().get(0);
        // 9 R peaks in 7.5 s at 72 a minute, one every 0.833 s.
        assertEquals(9, tops.getEntryCount());
        for (int i = 0; i < tops.getEntryCount(); i++) {
            assertEquals(0.95, tops.getEntryForIndex(i).getY(), 0.3);
        }

        // The sensor's heart rate drops to 66 for the after-training reading.
        sensor.settings.setProperty("hr", "66");
        phone.run(2500);
        training.findViewById(R.id.rlStart).performClick();
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 15 s plus this 2.5 s run is 17.5 s since the threshold, shown as 17.
        assertEquals(phone.app.getString(R.string.train_time_param, DateUtils.secToTime(17)), text(result, R.id.tvTime));
        assertEquals(phone.app.getString(R.string.train_count_param, 2), text(result, R.id.tvBreatheCount));
        assertEquals(phone.app.getString(R.string.do_count_param, 2), text(result, R.id.tvDoBreathCount));
        // Before is the 72 the sensor started with, and after is the 66 set above.
        assertEquals(phone.app.getString(R.string.train_before_hr, 72), text(result, R.id.tvBeforeHR));
        assertEquals(phone.app.getString(R.string.train_after_hr, 66), text(result, R.id.tvAfterHR));
        // One top per heartbeat since the threshold, about 20 s at 72 then 66 a minute.
        int found = WaveDataPool.getInstance().getAllTopDataList().size();
        assertTrue(found >= 20 && found <= 25);
        // The dialog's chart plots every top the pool found.
        assertEquals(found, ((LineChart) result.findViewById(R.id.lcDialog)).getData().getDataSets().get(0).getEntryCount());
    }

    /** Taps the label and closes the hint dialog of the training screen that opens. */
    private Activity open(View label) {
        // Each call opens a new training screen and points screen at its decor view.
        label.performClick();
        Activity training = phone.follow();
        screen = training.getWindow().getDecorView();
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint is dismissed through its button and must be gone afterwards.
        hint.findViewById(R.id.rlIKnow).performClick();
        assertFalse(hint.isShowing());
        return training;
    }
}
