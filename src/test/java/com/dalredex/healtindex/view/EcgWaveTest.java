package com.dalredex.healtindex.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;
import com.dalredex.healtindex.core.WaveDataPool;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.SensorStandIn;

import static com.dalredex.healtindex.view.FindSensorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health tab's switch reads the sensor's memory and scrolls its ECG through the chart. */
@RunWith(RobolectricTestRunner.class)
public class EcgWaveTest {

    private final Phone phone = new Phone().allowLocation().bluetoothOn();
    private View tab;
    private LineChart chart;

    @Test
    public void switchShowsTheSensorsEcg() throws Exception {
        SensorStandIn sensor = new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties")).start();
        SharedpreferencesUtils.setMac(sensor.settings.getProperty("mac"));
        SharedpreferencesUtils.setDeviceName("HRV-1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone.run(3000);
        tab = main.getSupportFragmentManager().findFragmentByTag("health").getView();
        chart = tab.findViewById(R.id.lcHR);

        switchOn();
        phone.run(1000);
        // The sensor sends 250 samples a second: a 4 s window of 1000.
        assertEquals(1000, chart.getXAxis().getAxisMaximum(), 0);
        int shown = points().size();
        assertTrue(shown > 300 && shown <= 375);
        // Tapping the device name holds the chart, tapping it again lets it run on.
        tab.findViewById(R.id.tvDeviceName).performClick();
        phone.run(1000);
        assertEquals(shown, points().size());
        tab.findViewById(R.id.tvDeviceName).performClick();
        phone.run(5000);
        List<Entry> points = points();
        assertEquals(1000, points.size());
        assertEquals(999, points.get(999).getX(), 0);
        float top = 0;
        for (Entry e : points) top = Math.max(top, e.getY());
        assertTrue(top > 0.8 && top < 1.25);
        // The pool found the R peaks (about 1 mV) in the same samples.
        assertFalse(WaveDataPool.getInstance().getAllTopDataList().isEmpty());
        assertEquals(1, WaveDataPool.getInstance().getReviseLineYMax(), 0.25);

        // Zoom steps the mV scale up and down and stops at the smallest.
        assertEquals(16, chart.getZoomY(), 0.01);
        tab.findViewById(R.id.ivZoom).performClick();
        assertEquals(20, chart.getZoomY(), 0.01);
        tab.findViewById(R.id.ivZoom).performClick();
        assertEquals(40, chart.getZoomY(), 0.01);
        for (int i = 0; i < 3; i++) tab.findViewById(R.id.ivShrink).performClick();
        assertEquals(16, chart.getZoomY(), 0.01);

        // Off: the stream and the notifications stop, the chart empties, the dashboard stays.
        tab.findViewById(R.id.scSwitch).performClick();
        phone.run(1000);
        assertFalse(sensor.gatt.isStreaming());
        assertTrue(points().isEmpty());
        assertEquals("HRV-1001", text(tab, R.id.tvDeviceName));

        // The sensor goes out of reach: the tab is cleared until it advertises again.
        switchOn();
        phone.run(2000);
        sensor.stop();
        sensor.gatt.drop();
        phone.run(10_000);
        assertTrue(points().isEmpty());
        assertEquals("", text(tab, R.id.tvDeviceName));
        assertEquals("", text(tab, R.id.tvBattery));
        sensor.start();
        phone.run(3000);
        assertEquals("HRV-1001", text(tab, R.id.tvDeviceName));
        assertEquals("72", text(tab.findViewById(R.id.pcHR), R.id.tvData));
        // The drop turned the switch off, so a tap turns it on and reads again.
        switchOn();
        phone.run(2000);
        assertTrue(sensor.gatt.isStreaming());
        assertTrue(points().size() > 400);
    }

    /** Taps the switch: the sync dialog shows until the sensor answers. */
    private void switchOn() {
        tab.findViewById(R.id.scSwitch).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        assertEquals(phone.app.getString(R.string.syn), String.valueOf(shadowOf((ProgressDialog) sync).getMessage()));
        phone.run(500);
        assertFalse(sync.isShowing());
    }

    private List<Entry> points() {
        ILineDataSet wave = chart.getData().getDataSets().get(0);
        List<Entry> points = new ArrayList<>();
        for (int i = 0; i < wave.getEntryCount(); i++) points.add(wave.getEntryForIndex(i));
        return points;
    }
}
