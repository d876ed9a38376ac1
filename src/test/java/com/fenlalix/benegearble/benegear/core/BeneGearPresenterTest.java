/*
 * Exercises BeneGearBle's memory read against a GATT sensor that beats 60 times a minute at 250
 * samples a second: a full read, pause and resume, stop, a drop on the sensor side, a mute, a
 * refusal and an address no sensor answers. The shared listener appends each callback to events as
 * text, so every test compares the exact order of callbacks, while the sample frames go to frames.
 * Phone.run advances the phone's clock, and the timeout tests assert just before and just after
 * each limit. tearDown disconnects all devices so each test starts without an open connection.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothAdapter;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.SensorGatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Memory reads through BeneGearBle against the sensor's GATT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BeneGearPresenterTest {

    /**
     * The only address a sensor is created for; a device with any other address has nothing to
     * answer it.
     */
    private static final String MAC = "C8:FD:19:00:00:01";
    private Phone phone;
    private SensorGatt sensor;
    private final BeneGearBle ble = BeneGearBle.getInstance();
    private final List<String> events = new ArrayList<>();
    private final List<double[]> frames = new ArrayList<>();

    private final OnReadMemoryDataListener listener = new OnReadMemoryDataListener() {
        public void onStart() { events.add("start"); }
        public void onError(String error) { events.add("error " + error); }
        public void onSuccess(WaveformParam param) { events.add("success " + param.getDR()); }
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onStop(boolean isActiveDisConnected) { events.add("stop " + isActiveDisConnected); }

        // Checked as the frames arrive: each value in data must be the matching value in first
        // divided by 1000, so a raw 1000 arrives as 1.0 mV. A mismatch fails inside the callback.
        public void onRead(double[] first, double[] data) {
            for (int i = 0; i < data.length; i++) {
                assertEquals(first[i] / 1000, data[i], 1e-9);
            }
            frames.add(data);
        }
    };

    @Before
    public void setUp() {
        phone = new Phone().allowLocation().bluetoothOn();
        // The supplier gives the 60 beats a minute the peak count relies on, and 250 comes back as
        // the DR in "success 250".
        sensor = new SensorGatt(MAC, () -> 60, 250);
    }

    @After
    public void tearDown() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Wraps the default adapter's remote device for the address, with no advert record.
     */
    private HRVDevice device(String mac) {
        return new HRVDevice(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)));
    }

    @Test
    public void readHandsOnTheSampleFramesInMillivolts() {
        ble.readDeviceMemory(device(MAC), listener);
        phone.run(6000);
        assertEquals(Arrays.asList("start", "success 250"), events);
        assertTrue(ble.isConnected(MAC));
        // 6 s at 250 samples a second in frames of 25 is at most 60 frames; at least 58 leaves
        // room for the time spent connecting.
        assertTrue(frames.size() >= 58);
        List<Double> samples = new ArrayList<>();
        for (double[] frame : frames) {
            assertEquals(25, frame.length);
            for (double v : frame) samples.add(v);
        }
        // A flat line of 0 mV with one R peak of about 1 mV a second (60 beats a minute).
        int peaks = 0;
        // The first and last samples are skipped because a peak needs both neighbours. A peak is
        // above 0.8, no lower than the sample before and higher than the one after, so a flat top
        // of two equal samples counts once.
        for (int i = 1; i < samples.size() - 1; i++) {
            double v = samples.get(i);
            assertTrue(v >= 0 && v <= 1.25);
            if (v > 0.8 && v >= samples.get(i - 1) && v > samples.get(i + 1)) peaks++;
        }
        // One peak per 250 samples by integer division, e.g. 1450 samples give 5 peaks.
        assertEquals(samples.size() / 250, peaks);
        assertEquals(0, samples.get(0), 0);
    }

    @Test
    public void pauseKeepsTheConnectionReadingAgainResumesAndStopEndsIt() {
        HRVDevice device = device(MAC);
        ble.readDeviceMemory(device, listener);
        phone.run(1000);
        ble.pauseRead(device);
        // Frame count taken right after the pause; the following second must add no frames.
        int read = frames.size();
        phone.run(1000);
        assertEquals(Arrays.asList("start", "success 250", "pause"), events);
        assertEquals(read, frames.size());
        assertTrue(ble.isConnected(MAC));
        assertFalse(sensor.isStreaming());

        // A second readDeviceMemory on the paused device reports "resume", not another "start".
        ble.readDeviceMemory(device, listener);
        phone.run(6000);
        assertEquals(Arrays.asList("start", "success 250", "pause", "resume"), events);
        assertTrue(frames.size() >= read + 58);
        assertTrue(sensor.isStreaming());

        ble.stopRead(device);
        phone.run(1000);
        assertEquals(Arrays.asList("start", "success 250", "pause", "resume", "stop true"), events);
        assertFalse(ble.isConnected(MAC));
    }

    @Test
    public void sensorDropStopsTheReadAsNotCausedByTheApp() {
        ble.readDeviceMemory(device(MAC), listener);
        phone.run(1000);
        // The link ends from the sensor's side, reported as onStop(false); no frames may arrive
        // after it.
        sensor.drop();
        int read = frames.size();
        phone.run(1000);
        assertEquals(Arrays.asList("start", "success 250", "stop false"), events);
        assertEquals(read, frames.size());
        assertFalse(ble.isConnected(MAC));
    }

    @Test
    public void noAnswerWithinTheOperationTimeoutIsAnError() {
        sensor.mute(true);
        ble.readDeviceMemory(device(MAC), listener);
        // 4.9 s gives only "start"; the next 200 ms cross the 5 s limit, and the extra 10 s below
        // show the error is reported once with no retry.
        phone.run(4900);
        assertEquals(Arrays.asList("start"), events);
        phone.run(200);
        assertEquals(Arrays.asList("start", "error read timeout, the device did not answer"), events);
        assertFalse(ble.isConnected(MAC));
        phone.run(10000);
        assertEquals(2, events.size());
    }

    @Test
    public void refusedReadIsAnError() {
        sensor.refuse(true);
        ble.readDeviceMemory(device(MAC), listener);
        phone.run(1000);
        assertEquals(Arrays.asList("start", "error refused"), events);
        assertFalse(ble.isConnected(MAC));
        assertTrue(frames.isEmpty());
    }

    @Test
    public void unreachableSensorFailsAfterTheConnectTimeoutAndTheRetry() {
        // 5 s connect timeout, 5 s pause, one more 5 s attempt (BeneGearBle.init).
        ble.readDeviceMemory(device("C8:FD:19:00:00:02"), listener);
        // 14.9 s is just short of the three 5 s spans, so the error must not have come yet.
        phone.run(14900);
        assertEquals(Arrays.asList("start"), events);
        phone.run(200);
        assertEquals(Arrays.asList("start", "error connect timeout"), events);
    }
}
