/*
 * Covers BeneGearBle calls beyond the memory read and the waveform download: connect and
 * disconnect, EEG mode revision and threshold query, device info, serial number, and downloads for
 * HRV, ECGPlus, EEG and temperature. setUp creates three GATT sensors with different addresses and
 * names, each holding records keyed by instruction code. Recorder implements every listener
 * interface at once, adds each callback to the shared events list and keeps the last payload in
 * result. run advances the phone and returns the events seen so far, then clears the list, so each
 * assertion covers only the callbacks since the previous run.
 */
package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothGatt;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.HardDiskRecord;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.listener.OnConnectListener;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.exception.BleException;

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

import static com.fenlalix.benegearble.benegear.core.HardDiskDownloadTest.named;
import static com.fenlalix.benegearble.benegear.bean.Instruction.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK calls the app does not make, through BeneGearBle (the temperature download through the presenter). */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    private static final long T = 1_700_000_000_000L;
    private Phone phone;
    private SensorGatt hrvSensor, eegSensor, tempSensor;
    private final HRVDevice hrv = new HRVDevice(named("C8:FD:19:00:00:01", "HRV-1001"));
    private final EEGDevice eeg = new EEGDevice(named("C8:FD:19:00:00:02", "EEG-2001"));
    private final TempDevice temp = new TempDevice(named("C8:FD:19:00:00:03", "TEMP-3001"));
    private final BeneGearBle ble = BeneGearBle.getInstance();
    private final List<String> events = new ArrayList<>();
    private Object result;

    /**
     * An inner class, so every Recorder writes to this test's events and result; the event text
     * shows which onSuccess overload ran: none, three ints, a String or a download's data.
     */
    private class Recorder<T> implements OnDownloadHardDiskDataListener<T>, OnReviseModeListener, OnQueryEEGThresholdListener,
            OnGetDeviceInfoListener, OnSerialNumberListener {
        public void onStart() { events.add("start"); }
        /**
         * Progress is dropped so that download events read only start, success, error or
         * disconnected.
         */
        public void onProgress(float progress) { }
        public void onError(String error) { events.add("error " + error); }
        public void onSuccess(T data) { events.add("success"); result = data; }
        public void onDisConnected(boolean isActiveDisConnected) { events.add("disconnected " + isActiveDisConnected); }
        public void onSuccess() { events.add("success"); }
        public void onSuccess(int focusLevel, int controlLevel, int controlPowerLevel) {
            events.add("success " + focusLevel + " " + controlLevel + " " + controlPowerLevel);
        }
        public void onSuccess(String text) { events.add("success " + text); }
    }

    /**
     * Instruction codes handed to the sensors are the enum ordinal plus one, so the first constant
     * maps to 1.
     */
    private static int code(Instruction instruction) {
        return instruction.ordinal() + 1;
    }

    /**
     * The record kinds in download order, so the tests compare which instructions came back and in
     * what order.
     */
    private static List<Instruction> kinds(List<HardDiskRecord> records) {
        List<Instruction> kinds = new ArrayList<>();
        for (HardDiskRecord record : records) kinds.add(record.getInstruction());
        return kinds;
    }

    @Before
    public void setUp() {
        phone = new Phone().allowLocation().bluetoothOn();
        hrvSensor = new SensorGatt(hrv.getMac(), () -> 60, 250).name("HRV-1001").episode(T, 1);
        // Each of these seven kinds gets a record at T on page 1 whose only value is its own
        // ordinal, so a downloaded record's value shows where it came from.
        for (Instruction kind : new Instruction[]{HATE, HATE_VARIATION, NOR_WAREFORM, DENSITY, STEP, HRV_HATE, HRV_HATE_VARIATION}) {
            hrvSensor.record(code(kind), T, 1, kind.ordinal());
        }
        eegSensor = new SensorGatt(eeg.getMac(), () -> 60, 250).name("EEG-2001").mode("0100,02,0808080808")
                .record(code(EEG), T, 2, 12, -7, 30);
        // The raw values 3650 and 3712 come back as 36.5 and 37.12.
        tempSensor = new SensorGatt(temp.getMac(), () -> 60, 250).name("TEMP-3001").record(code(TEMP), T, 1, 3650, 3712);
    }

    @After
    public void tearDown() {
        BleManager.getInstance().disconnectAllDevice();
    }

    private List<String> run(long millis) {
        phone.run(millis);
        // A copy is taken before clearing, so the returned list is unaffected by later events.
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    @Test
    public void connectDisconnectStopDownloadAndDestroy() {
        OnConnectListener listener = new OnConnectListener() {
            public void onStartConnect() { events.add("start"); }
            public void onConnectFail(BaseDevice device, BleException exception) { events.add("fail"); }
            // An identity check: the callback must pass the very object given to connect.
            public void onConnectSuccess(BaseDevice device, BluetoothGatt gatt, int status) { events.add("success " + (device == hrv)); }
            public void onDisConnected(boolean isActive, BaseDevice device, BluetoothGatt gatt, int status) {
                events.add("disconnected " + isActive + " " + (device == hrv));
            }
        };
        ble.connect(hrv, listener);
        assertEquals(Arrays.asList("start", "success true"), run(500));
        assertTrue(ble.isConnected(hrv));
        ble.disconnect(hrv);
        // A disconnect asked for by the app is reported with isActive true.
        assertEquals(Arrays.asList("disconnected true true"), run(500));
        assertFalse(ble.isConnected(hrv.getMac()));

        ble.connect(hrv, listener);
        run(500);
        hrvSensor.drop();
        // A drop on the sensor side is reported with isActive false.
        assertEquals(Arrays.asList("disconnected false true"), run(500));

        // A download shares the open connection; stopping it ends the connection, and the download with it.
        ble.connect(hrv, listener);
        run(500);
        ble.downloadHardDiskData(hrv, new Recorder<HRVHardDiskData>());
        assertEquals(Arrays.asList("start"), run(100));
        ble.stopDownload(hrv);
        // The connect listener reports first, then the download's onDisConnected(true); the
        // download gets no error.
        assertEquals(Arrays.asList("disconnected true true", "disconnected true"), run(1000));

        ble.connect(hrv, listener);
        run(500);
        // destroy closes the open connection, reported as asked for by the app.
        ble.destroy();
        assertEquals(Arrays.asList("disconnected true true"), run(500));
        assertFalse(ble.isConnected(hrv));
    }

    @Test
    public void modeRevisionSendsTheLevelsAskedAndRefusesOutOfRange() {
        ble.reviseMode(eeg, EEGModeType.FOCUS_LEVEL, 3, new Recorder<>());
        assertEquals(Arrays.asList("start", "success"), run(500));
        // The focus level changes only the first comma-separated field of the mode; the other two
        // stay as set up.
        assertEquals("0050,02,0808080808", eegSensor.mode());
        ble.reviseMode(eeg, 4, 7, 9, new Recorder<>());
        assertEquals(Arrays.asList("start", "success"), run(500));
        // The three-level overload rewrites all three fields at once.
        assertEquals("0030,07,2222222222", eegSensor.mode());

        ble.reviseMode(eeg, EEGModeType.CONTROL_LEVEL, 8, new Recorder<>());
        ble.reviseMode(eeg, EEGModeType.CONTROL_POWER_LEVEL, 0, new Recorder<>());
        ble.reviseMode(eeg, 1, 1, 10, new Recorder<>());
        // Control level 8, and control power levels 0 and 10, are each out of range: each call
        // gives start then an error, and the mode string below is unchanged.
        assertEquals(Arrays.asList("start", "error controlLevel beyond range", "start", "error controlPowerLevel beyond range",
                "start", "error controlPowerLevel beyond range"), run(500));
        assertEquals("0030,07,2222222222", eegSensor.mode());

        // A sensor without EEG modes refuses.
        ble.reviseMode(new EEGDevice(hrv.getBleDevice()), 1, 1, 1, new Recorder<>());
        // An EEGDevice built on the HRV sensor's device reaches a sensor that was given no mode in
        // setUp, and it answers "unknown command".
        assertEquals(Arrays.asList("start", "error unknown command"), run(500));
    }

    @Test
    public void thresholdQueryAnswersTheLevelsSetAndRetriesOnce() {
        eegSensor.mode("0300,05,1616161616");
        ble.queryEEGThresholdValue(eeg, false, new Recorder<>());
        // The mode set on the sensor comes back from the query as three ints.
        assertEquals(Arrays.asList("start", "success 1 5 6"), run(500));

        eegSensor.mute(true);
        ble.queryEEGThresholdValue(eeg, true, new Recorder<>());
        // Muted for 4 s with retry true: only "start", no error; once unmuted, the retry's answer
        // arrives within 2 s.
        assertEquals(Arrays.asList("start"), run(4000));
        eegSensor.mute(false);
        assertEquals(Arrays.asList("success 1 5 6"), run(2000));

        eegSensor.mute(true);
        ble.queryEEGThresholdValue(eeg, false, new Recorder<>());
        // With retry false the mute ends in an error once the timeout has passed.
        assertEquals(Arrays.asList("start", "error threshold query timeout, the device did not answer"), run(5500));
    }

    @Test
    public void deviceInfo() {
        hrvSensor.info("HRV sensor, firmware 2.1");
        ble.getDeviceInfo(hrv, new Recorder<>());
        // Device info reports no onStart and leaves no connection open.
        assertEquals(Arrays.asList("success HRV sensor, firmware 2.1"), run(500));
        assertFalse(ble.isConnected(hrv));
    }

    @Test
    public void serialNumberAfterConfirmation() {
        hrvSensor.serial("SN-000123");
        ble.getSerialNumberID(hrv, new Recorder<>());
        assertEquals(Arrays.asList("success SN-000123"), run(500));
        hrvSensor.refuse(true);
        ble.getSerialNumberID(hrv, false, new Recorder<>());
        // The second call passes false; a refusing sensor makes it fail with "error refused".
        assertEquals(Arrays.asList("error refused"), run(500));
    }

    @Test
    public void hrvAndEcgDownloadsAskForTheDefaultInstructionSets() {
        ble.downloadHardDiskData(hrv, new Recorder<HRVHardDiskData>());
        assertEquals(Arrays.asList("start", "success"), run(1000));
        HRVHardDiskData data = (HRVHardDiskData) result;
        // Seven kinds are stored, but the default HRV download returns these five in this order
        // and leaves out HRV_HATE and HRV_HATE_VARIATION; 250 waveform points come from the single
        // episode at T.
        assertEquals(Arrays.asList(HATE, NOR_WAREFORM, DENSITY, STEP, HATE_VARIATION), kinds(data.getRecordList()));
        assertEquals(250, data.getUnNorWaveformDataList().size());
        // The fourth record, STEP, holds STEP's ordinal as setUp stored it.
        assertEquals(STEP.ordinal(), data.getRecordList().get(3).getValues()[0]);

        // The cast selects the ECGPlus overload, which leaves out HATE_VARIATION.
        ble.downloadHardDiskData((ECGPlusDevice) hrv, new Recorder<ECGPlusHardDiskData>());
        run(1000);
        assertEquals(Arrays.asList(HATE, NOR_WAREFORM, DENSITY, STEP), kinds(((ECGPlusHardDiskData) result).getRecordList()));

        ble.downloadNewHardDiskData(hrv, new Recorder<HRVHardDiskData>());
        run(1000);
        // The new-data download returns only the two HRV kinds.
        assertEquals(Arrays.asList(HRV_HATE, HRV_HATE_VARIATION), kinds(((HRVHardDiskData) result).getRecordList()));

        ble.syncHardDiskData(hrv, new Recorder<HRVHardDiskData>());
        run(1000);
        assertEquals(Arrays.asList(HRV_HATE, HRV_HATE_VARIATION), kinds(((HRVHardDiskData) result).getRecordList()));
        assertEquals(250, ((HRVHardDiskData) result).getUnNorWaveformDataList().size());

        // Records newer than the start time only.
        ble.syncHardDiskData(hrv, T, new Recorder<HRVHardDiskData>());
        // With the start time T nothing is newer, since every record and the episode lie at T
        // itself; the download still succeeds, with empty lists.
        assertEquals(Arrays.asList("start", "success"), run(1000));
        assertTrue(((HRVHardDiskData) result).getRecordList().isEmpty());
        assertTrue(((HRVHardDiskData) result).getUnNorWaveformDataList().isEmpty());
    }

    @Test
    public void eegAndTemperatureDownloads() {
        ble.downloadHardDiskData(eeg, new Recorder<EEGHardDiskData>());
        assertEquals(Arrays.asList("start", "success"), run(1000));
        HardDiskRecord record = ((EEGHardDiskData) result).getRecordList().get(0);
        // The single EEG record keeps its time, its page and its signed values as stored.
        assertEquals(1, ((EEGHardDiskData) result).getRecordList().size());
        assertEquals(EEG, record.getInstruction());
        assertEquals(T, record.getTimestamp());
        assertEquals(2, record.getPage());
        assertEquals(Arrays.toString(new int[]{12, -7, 30}), Arrays.toString(record.getValues()));

        // Called on the presenter directly, with start time 0, so both readings are returned.
        new BeneGearPresenter().downloadTempHardDiskData(temp, TEMP, 0, new Recorder<List<Temperature>>());
        assertEquals(Arrays.asList("start", "success"), run(1000));
        @SuppressWarnings("unchecked")
        List<Temperature> temperatures = (List<Temperature>) result;
        assertEquals(2, temperatures.size());
        // 3650 / 100 = 36.5, and 3712 / 100 = 37.12 below.
        assertEquals(36.5, temperatures.get(0).getTemperature(), 1e-9);
        assertEquals(37.12, temperatures.get(1).getTemperature(), 1e-9);
        assertEquals(T, temperatures.get(1).getTimestamp());
    }
}
