package com.dalredex.healtindex.core;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The R-peak search that breathing training and the ECG wave feed with the sensor's samples. */
@RunWith(RobolectricTestRunner.class)
public class WaveDataPoolTest {

    @Test
    public void thresholdWaitsOutAFlatStartAndAFallingTrendKeepsTheFirstTop() {
        WaveDataPool pool = WaveDataPool.getInstance();
        pool.init(RuntimeEnvironment.getApplication());
        boolean[] found = new boolean[1];
        pool.initThresholdValue(() -> found[0] = true);
        // The first 2 s hold no wave: the search goes on and finds one in the next 2 s.
        pool.addData(new double[500]);
        idle(2000);
        assertFalse(found[0]);
        pool.addData(beats(3));
        idle(2000);
        assertTrue(found[0]);

        // Exhaling (falling trend) right after a clear: the first top is stored as it is.
        pool.clear();
        pool.setCurTrend(WaveDataPool.TREND_DOWN);
        pool.addData(beats(2));
        assertEquals(2, pool.getAllTopDataList().size());
        assertEquals(1, pool.getAllTopDataList().get(0).getY(), 0.01);
    }

    /** Beats at 72 a minute, 250 samples a second: a flat line with a 1 mV R peak mid-beat. */
    private static double[] beats(int count) {
        double[] samples = new double[count * 208];
        for (int k = 0; k < samples.length; k++) {
            samples[k] = Math.max(0, 1 - Math.abs(k % 208 - 104) / 5.0);
        }
        return samples;
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
