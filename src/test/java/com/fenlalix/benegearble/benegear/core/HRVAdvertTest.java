/*
 * Feeds advertising records built by record() through ScanRecordUtil and BeneGearDeviceParser and
 * checks the packages the listener gets for each device name. advertise() wraps a record in a
 * BleDevice stamped with the looper's clock and returns the last item the listener stored, so a
 * record that triggers no callback returns the previous item, or null on an empty list. All
 * adverts use one address, and the later asserts on an earlier p show that the parser keeps
 * updating the same package object for that address. The last test runs a real scan on the phone
 * while a sensor advertises once a second.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.ParcelUuid;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import standin.Phone;
import standin.SensorStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adverts as the sensors send them, read by the scan parser: HRV in detail, then the other kinds; the scan itself. */
@RunWith(RobolectricTestRunner.class)
public class HRVAdvertTest {

    /**
     * With this third 128-bit UUID present an HRV advert yields the metrics; without it SDNN stays
     * 0.
     */
    private static final String METRICS = "000011a8-000e-2400-2912-00ef38009f7e";
    /**
     * Sent unchanged more than once, so the seconds since the max heart rate stay the same while
     * the clock moves.
     */
    private static final String END = "fbda0c41-0000-0002-589a-1b2c00070862";
    /**
     * Scan errors, "finish" and each discovered package in arrival order; advertise reads the last
     * element.
     */
    private final List<Object> found = new ArrayList<>();
    private final OnScanListener listener = new OnScanListener() {
        public void onScanStarted() {
        }

        public void onScanError(String errorMessage) {
            found.add(errorMessage);
        }

        public void onScanFinish() {
            found.add("finish");
        }

        public void onHRVDiscovery(HRVPackage hrvPackage) {
            found.add(hrvPackage);
        }

        public void onEEGDiscovery(EEGPackage eegPackage) {
            found.add(eegPackage);
        }

        public void onECG125Discovery(ECG125Package ecg125Package) {
            found.add(ecg125Package);
        }

        public void onECGPlusDiscovery(ECGPlusPackage ecgPlusPackage) {
            found.add(ecgPlusPackage);
        }
    };

    @Test
    public void liveAdvertsCarryOneTypedValueEach() {
        byte[] first = record("HRV-7", "eada0c41-0000-0055-0000-004837000341", METRICS);
        ScanRecordUtil scanRecord = ScanRecordUtil.parseFromBytes(first);
        assertEquals("HRV-7", scanRecord.getDeviceName());
        assertEquals(Arrays.asList(new ParcelUuid(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")),
                        new ParcelUuid(UUID.fromString("eada0c41-0000-0055-0000-004837000341")),
                        new ParcelUuid(UUID.fromString(METRICS))),
                scanRecord.getServiceUuids());

        HRVPackage p = advertise(first);
        assertEquals(72, p.getHr());
        assertEquals(85, p.getBattery());
        assertEquals(DataType.RRI, p.getDataType());
        assertEquals(833, p.getMeanRRI());
        assertEquals(45.2f, p.getSDNN(), 1e-4);
        // TP is checked as SDNN squared, and NLF as LF over LF plus HF: 612.4 / (612.4 + 408.3) =
        // 612.4 / 1020.7.
        assertEquals(45.2f * 45.2f, p.getTP(), 1e-2);
        assertEquals(36.2f, p.getRMSSD(), 1e-4);
        assertEquals(41, p.getNN50());
        assertEquals(18, p.getPNN50());
        assertEquals(612.4f, p.getLF(), 1e-3);
        assertEquals(408.3f, p.getHF(), 1e-3);
        assertEquals(612.4f / 1020.7f, p.getNLF(), 1e-5);

        // Signal quality: the mean RR stays.
        p = advertise(record("HRV-7", "eada0c41-0000-0055-0000-004b3000005f", METRICS));
        assertEquals(75, p.getHr());
        assertEquals(95, p.getSq());
        // This advert carries no mean RR, so the 833 from the first advert is still held.
        assertEquals(833, p.getMeanRRI());
        // LF/HF (x10 in bytes 14-15) counts only once the HRV progress is 100.
        p = advertise(record("HRV-7", "eada0c41-0000-0055-0000-004b3928000f", METRICS));
        assertEquals(40, p.getHrvProgress());
        // At progress 40 the LF/HF field is ignored and reads 0; at progress 100 the same x10
        // field gives 1.5.
        assertEquals(0f, p.getLF_HF(), 0);
        p = advertise(record("HRV-7", "eada0c41-0000-0055-0000-004b3964000f", METRICS));
        assertEquals(1.5f, p.getLF_HF(), 1e-6);
        // Without the third UUID there are no metrics.
        p = advertise(record("HRV-7", "eada0c41-0000-0055-0000-004b38000002"));
        assertEquals(2, p.getArrhythmiaCount());
        assertEquals(0f, p.getSDNN(), 0);

        // A name outside the known kinds triggers no callback, so found keeps its size.
        int count = found.size();
        advertise(record("ABC-7", "eada0c41-0000-0055-0000-004b38000002"));
        assertEquals(count, found.size());
    }

    @Test
    public void otherKindsGoToTheirOwnCallbacks() {
        // Hardware version, heart rate and one typed value in the second UUID.
        ECG125Package ecg125 = advertise(record("ECG125-1", "00000000-0000-0002-0000-00483000005f"));
        assertEquals(2, ecg125.getHardwareVersionID());
        assertEquals(72, ecg125.getHr());
        assertEquals(95, ecg125.getSq());
        ECGPlusPackage ecgPlus = advertise(record("ECGPlus-1", "00000000-0000-0003-0000-004b320004ec"));
        assertEquals(75, ecgPlus.getHr());
        assertEquals(1260, ecgPlus.getStep());
        // Battery in the eada0c41 UUID; car order, speed, attention level and attention, eye
        // direction, alpha, beta and gamma in the other.
        EEGPackage eeg = advertise(record("EEG-1", "eada0c41-0000-0055-0000-004837000341", "01020300-0050-0100-0100-000200000300"));
        assertEquals(85, eeg.getBattery());
        assertEquals(3, eeg.getAttentionLevel());
        assertEquals(80, eeg.getAttention());
        assertEquals(256, eeg.getAlpha());
        assertEquals(768, eeg.getGamma());
    }

    @Test
    public void endDataMovesTheMaxHeartRateTimeOnlyPast10Seconds() {
        // 600 s since the max HR, max HR 154, HRR1 27, HRR2 44, workout 1800 s, average HR 98.
        HRVPackage p = advertise(record("HRV-8", END));
        // The seconds in the advert are turned into an absolute time against the clock: 600 s back
        // is now minus 600 000 ms.
        long maxTime = ShadowSystem.currentTimeMillis() - 600_000;
        assertEquals(154, p.getMaxHate());
        assertEquals(27, p.getHRR1());
        assertEquals(44, p.getHRR2());
        assertEquals(1800, p.getWorkoutTime());
        assertEquals(98, p.getAvgHR());
        assertEquals(maxTime, p.getMaxHateThroughTime());

        // The same seconds 10.5 s later: an estimate 10 whole seconds off is kept out.
        later(10_500);
        // 10.5 s later the new estimate is 10 500 ms later, only 10 whole seconds off, and the
        // stored time stays; after one more second it is 11 whole seconds off and replaces it.
        advertise(record("HRV-8", END));
        assertEquals(maxTime, p.getMaxHateThroughTime());
        later(1000);
        advertise(record("HRV-8", END));
        assertEquals(ShadowSystem.currentTimeMillis() - 600_000, p.getMaxHateThroughTime());
        // 0 s: not known.
        advertise(record("HRV-8", "fbda0c41-0000-0000-009a-1b2c00070862"));
        // A zero reset the stored time to 0 even though a time was held.
        assertEquals(0, p.getMaxHateThroughTime());
    }

    @Test
    public void scanWithoutLimitOutlastsItsThirtyMinuteRuleUntilCancelled() throws Exception {
        // MyApplication asks for a scan without limit; the sensor advertises once a second.
        new Phone().allowLocation().bluetoothOn();
        // The sensor is configured from a properties file and then started, before the scan
        // begins.
        new SensorStandIn(SensorStandIn.load("stubs/host/sensor.properties")).start();
        BeneGearBle.getInstance().scan(listener);
        // 31 minutes of one-second steps, past the 30 minutes in the test's name, with no "finish"
        // show that the scan has no time limit.
        for (int second = 0; second < 31 * 60; second++) {
            later(1000);
        }
        assertFalse(found.contains("finish"));
        found.clear();
        later(1000);
        // After clearing, one more second brings a fresh advert, and the first item must be an HRV
        // package.
        assertTrue(found.get(0) instanceof HRVPackage);

        BeneGearBle.getInstance().cancelScan();
        later(2000);
        // After cancelScan and 2 s the list holds only that package and then "finish", so no
        // advert is reported once the scan is cancelled.
        assertEquals(Arrays.asList(found.get(0), "finish"), found);
    }

    @SuppressWarnings("unchecked")
    private <T> T advertise(byte[] record) {
        // One fixed address so every advert counts as the same device; RSSI -60 and the looper's
        // clock as the scan time, which the end-data parse measures against.
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7F:51:00:00:07"),
                -60, record, ShadowSystem.currentTimeMillis());
        BeneGearDeviceParser.getInstance().parse(device, listener);
        // The cast is unchecked, so a wrong kind shows up as a ClassCastException at the caller's
        // assignment.
        return found.isEmpty() ? null : (T) found.get(found.size() - 1);
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Flags, the 16-bit UUID 0x180D and the first 128-bit UUID in the advert, zero-padded to 31
     * bytes; the other 128-bit UUIDs and the complete local name in the scan response.
     */
    private static byte[] record(String name, String... uuids) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A flags structure (length 2, type 0x01, value 0x06), then a 16-bit UUID list (length 3,
        // type 0x03) holding 0x180D low byte first.
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0d, 0x18}, 0, 7);
        for (int u = 0; u < uuids.length; u++) {
            // The "01" prefix keeps BigInteger from dropping leading zero bytes and from adding a
            // sign byte, so the array always has 17 bytes with the marker at index 0.
            byte[] text = new java.math.BigInteger("01" + uuids[u].replace("-", ""), 16).toByteArray();
            // Length 17 covers the type byte and 16 UUID bytes; type 0x07 is a complete list of
            // 128-bit UUIDs.
            out.write(17);
            out.write(0x07);
            // Indexes 16 down to 1 write the UUID bytes in reverse, least significant first, and
            // skip the marker.
            for (int i = 16; i >= 1; i--) out.write(text[i]);
            // After the first UUID the advert holds 7 + 18 = 25 bytes, padded with 6 zeros to 31,
            // so the remaining structures start at byte 31, where the scan response begins.
            if (u == 0) out.write(new byte[31 - out.size()], 0, 31 - out.size());
        }
        // The length counts the type byte too; 0x09 is the complete local name. name.length()
        // equals the byte count only for ASCII names like those used here.
        out.write(name.length() + 1);
        out.write(0x09);
        out.write(name.getBytes(), 0, name.length());
        return out.toByteArray();
    }
}
