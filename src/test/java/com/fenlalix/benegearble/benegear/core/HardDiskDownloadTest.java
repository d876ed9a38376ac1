/*
 * Downloads irregular-waveform episodes through BeneGearBle.downloadHardDiskData from a GATT
 * sensor and checks the callback order, the episodes returned and whether the connection stays
 * open. setUp gives the sensor a name and three one-beat episodes a minute apart, at T, T + 60 s
 * and T + 120 s on pages 3, 4 and 5. named builds a scanned device whose advert carries a name,
 * and the download compares that name with the one the sensor reports. The tests cover a download
 * on its own, one joining a running memory read, and four ways a download ends in error.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothAdapter;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.SensorGatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The irregular-wave download (ECGPlus hard disk) through BeneGearBle against the sensor's GATT stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HardDiskDownloadTest {

    private static final String MAC = "C8:FD:19:00:00:01";
    private static final String NAME = "HRV-1001";
    /**
     * A fixed start time in epoch milliseconds; the episode times are offset from it.
     */
    private static final long T = 1_700_000_000_000L;
    private static final Instruction[] UN_NOR = {Instruction.UN_NOR_WAREFORM};

    private Phone phone;
    private SensorGatt sensor;
    private final BeneGearBle ble = BeneGearBle.getInstance();
    /**
     * Built once per test instance from named, so each test starts with fresh events and a null
     * result.
     */
    private final HRVDevice device = new HRVDevice(named(MAC, NAME));
    private final List<String> events = new ArrayList<>();
    private ECGPlusHardDiskData result;

    private final OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener = new OnDownloadHardDiskDataListener<ECGPlusHardDiskData>() {
        public void onStart() { events.add("start"); }
        public void onProgress(float progress) { events.add("progress " + progress); }
        public void onError(String error) { events.add("error " + error); }
        public void onSuccess(ECGPlusHardDiskData data) { events.add("success"); result = data; }
        public void onDisConnected(boolean isActiveDisConnected) { events.add("disconnected " + isActiveDisConnected); }
    };

    /** A scanned device whose advert names it. */
    static BleDevice named(String mac, String name) {
        // UTF-8 bytes, so the length byte counts bytes rather than characters.
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // One structure: a length byte covering the type and the name, type 0x09 for the complete
        // local name, then the name; the scan time is 0.
        byte[] record = new byte[2 + text.length];
        record[0] = (byte) (1 + text.length);
        record[1] = 0x09;
        System.arraycopy(text, 0, record, 2, text.length);
        return new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, record, 0);
    }

    @Before
    public void setUp() {
        phone = new Phone().allowLocation().bluetoothOn();
        sensor = new SensorGatt(MAC, () -> 60, 250).name(NAME).episode(T, 3).episode(T + 60000, 4).episode(T + 120000, 5);
    }

    @After
    public void tearDown() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * The 250 points from index from must form one episode: each carries the episode's time and
     * page and lies between 0 and 1.25 mV, the first is 0, and the middle one, at from + 125, is
     * the peak above 0.8.
     */
    private void assertEpisode(List<UnNorWaveform> points, int from, long time, int page) {
        // One beat at 60 a minute and 250 samples a second: flat, with an R peak of about 1 mV in the middle.
        for (int i = from; i < from + 250; i++) {
            assertEquals(time, points.get(i).getTimestamp());
            assertEquals(page, points.get(i).getPage());
            assertTrue(points.get(i).getData() >= 0 && points.get(i).getData() <= 1.25);
        }
        assertEquals(0, points.get(from).getData(), 0);
        assertTrue(points.get(from + 125).getData() > 0.8);
    }

    @Test
    public void downloadSendsTheEpisodesNewerThanTheStartTimeInMillivolts() {
        // The start time T leaves out the episode at T itself, so 500 points remain: the episodes
        // of pages 4 and 5.
        ble.downloadHardDiskData(device, UN_NOR, T, true, listener);
        phone.run(1000);
        assertEquals(Arrays.asList("start", "progress 1.0", "success"), events);
        List<UnNorWaveform> points = result.getUnNorWaveformDataList();
        assertEquals(500, points.size());
        assertEpisode(points, 0, T + 60000, 4);
        assertEpisode(points, 250, T + 120000, 5);
        // The download opened the connection, so it closed it.
        assertFalse(ble.isConnected(MAC));
    }

    @Test
    public void downloadSharesTheConnectionOfARunningMemoryRead() {
        List<Double> samples = new ArrayList<>();
        List<String> read = new ArrayList<>();
        ble.readDeviceMemory(device, new OnReadMemoryDataListener() {
            public void onStart() { read.add("start"); }
            public void onError(String error) { read.add("error " + error); }
            public void onSuccess(WaveformParam param) { read.add("success"); }
            public void onPause() { }
            public void onResume() { }
            public void onStop(boolean isActiveDisConnected) { read.add("stop"); }
            public void onRead(double[] first, double[] data) {
                for (double v : data) samples.add(v);
            }
        });
        // 1.5 s lets the read connect and stream before the download joins it.
        phone.run(1500);
        // As the app does while the read runs: no confirmation.
        ble.downloadHardDiskData(device, UN_NOR, T + 60000, false, listener);
        // The start time T + 60 s leaves only the episode at T + 120 s, 250 points.
        phone.run(1000);
        int heard = samples.size();
        phone.run(500);
        assertEquals(Arrays.asList("start", "progress 1.0", "success"), events);
        assertEquals(Arrays.asList("start", "success"), read);
        assertTrue(ble.isConnected(MAC));
        assertTrue(sensor.isStreaming());
        // Samples keep arriving in the 500 ms after the download ended, so the shared connection
        // and the read's stream both survived it.
        assertTrue(samples.size() > heard);
        // The episode is the beat the read streams first, sample for sample.
        List<UnNorWaveform> points = result.getUnNorWaveformDataList();
        assertEquals(250, points.size());
        for (int i = 0; i < 250; i++) {
            // Each point of the episode equals the sample at the same index that the read
            // delivered, so both paths convert to millivolts alike.
            assertEquals(samples.get(i), points.get(i).getData(), 1e-9);
        }
    }

    @Test
    public void badFramesTimeoutsStrangersAndDropsEndTheDownload() {
        sensor.garble(true);
        ble.downloadHardDiskData(device, UN_NOR, 0, true, listener);
        phone.run(1000);
        // A garbled frame ends the download with "error bad frame", and the connection it opened
        // is closed.
        assertEquals(Arrays.asList("start", "error bad frame"), events);
        assertFalse(ble.isConnected(MAC));

        events.clear();
        // The setters return the sensor, so it is switched back from garbling and muted in one
        // chain.
        sensor.garble(false).mute(true);
        ble.downloadHardDiskData(device, UN_NOR, 0, false, listener);
        // 5.5 s is enough to pass the download timeout while the sensor stays muted.
        phone.run(5500);
        assertEquals(Arrays.asList("start", "error download timeout, the device did not answer"), events);
        assertFalse(ble.isConnected(MAC));

        events.clear();
        // The device asks for NAME, but the sensor now reports another name.
        sensor.mute(false).name("HRV-2002");
        ble.downloadHardDiskData(device, UN_NOR, 0, true, listener);
        phone.run(1000);
        assertEquals(Arrays.asList("start", "error not the device asked for"), events);

        events.clear();
        sensor.name(NAME);
        ble.downloadHardDiskData(device, UN_NOR, 0, true, listener);
        phone.run(200);
        // The drop comes 200 ms into a download; it is reported first as onDisConnected(false) and
        // then as an error.
        sensor.drop();
        phone.run(1000);
        assertEquals(Arrays.asList("start", "disconnected false", "error device disconnected"), events);
    }
}
