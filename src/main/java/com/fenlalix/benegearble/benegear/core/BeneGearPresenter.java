package com.fenlalix.benegearble.benegear.core;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device commands over a GATT connection: memory reads, hard-disk downloads, EEG modes, device
 * info and serial number.
 */
public class BeneGearPresenter {

    private static final String NOT_SUPPORTED = "not supported yet";

    private boolean debug;

    /** Read listeners by device MAC, kept while a memory read runs. */
    private final Map<String, OnReadMemoryDataListener> readMemoryDataListeners = new ConcurrentHashMap<>();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void readDeviceMemory(BaseDevice device, OnReadMemoryDataListener listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public OnReadMemoryDataListener getReadMemoryDataListener(String mac) {
        return readMemoryDataListeners.get(mac);
    }

    public void removeReadMemoryDataListener(String mac) {
        readMemoryDataListeners.remove(mac);
    }

    /**
     * @param startTime records newer than this time (ms since the epoch) are sent; 0 sends all
     */
    public void downloadECGPlusHardDiskData(ECGPlusDevice device, Instruction[] instructions, long startTime,
                                            boolean confirmDevice, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void downloadHRVHardDiskData(HRVDevice device, Instruction[] instructions, long overTimeMillis,
                                        boolean confirmDevice, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void downloadNewHRVHardDiskData(HRVDevice device, int timeout,
                                           OnDownloadHardDiskDataListener<HRVHardDiskData> listener, Instruction[] instructions) {
        listener.onError(NOT_SUPPORTED);
    }

    public void syncHardDiskData(HRVDevice device, Instruction[] instructions, long overTimeMillis,
                                 boolean confirmDevice, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void downloadEEGHardDiskData(EEGDevice device, Instruction instruction, long overTimeMillis,
                                        boolean confirmDevice, OnDownloadHardDiskDataListener<EEGHardDiskData> listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void downloadTempHardDiskData(TempDevice device, Instruction instruction, int timeout,
                                         OnDownloadHardDiskDataListener<List<Temperature>> listener) {
        listener.onError(NOT_SUPPORTED);
    }

    /**
     * A level of -1 leaves that level as it is.
     */
    public void reviseMode(EEGDevice device, int focusLevel, int controlLevel, int controlPowerLevel,
                           boolean confirmDevice, OnReviseModeListener listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void queryEEGThresholdValue(EEGDevice device, boolean retry, OnQueryEEGThresholdListener listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void getDeviceInfo(BleDevice bleDevice, OnGetDeviceInfoListener listener) {
        listener.onError(NOT_SUPPORTED);
    }

    public void getSerialNumber(BaseDevice device, boolean confirmDevice, OnSerialNumberListener listener) {
        listener.onError(NOT_SUPPORTED);
    }
}
