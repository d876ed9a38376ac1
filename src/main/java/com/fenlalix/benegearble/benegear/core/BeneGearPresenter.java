package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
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
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.callback.BleNotifyCallback;
import com.fenlalix.benegearble.callback.BleWriteCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.utils.BleLog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device commands over a GATT connection: memory reads, hard-disk downloads, EEG modes, device
 * info and serial number.
 * <p>
 * Frames. Service {@value #SERVICE_UUID}: the app writes commands to {@value #WRITE_UUID} and the
 * device answers with notifications on {@value #NOTIFY_UUID}. A command is an op byte and its
 * payload and fits one 20-byte write; a device frame is a type byte and its payload. Numbers are
 * little-endian; samples are signed 16-bit microvolts, handed on in millivolts; text is UTF-8;
 * an instruction code is {@code Instruction.ordinal() + 1}; a mode is the ASCII text
 * "focus,control,power" of EEGModeDataPool's command strings (an empty field leaves that level).
 * <pre>
 * command                       op    device answers
 * read start                    0x01  0x81 waveform parameter: DR u16 (points per second),
 *                                     then 0x82 sample frames: n x s16, until stop or disconnection
 * read stop                     0x02  nothing; the sample frames end
 * download: n u8, n instruction 0x03  per instruction 0x83 record frames: instruction u8,
 *   codes, start time s64 (ms;        timestamp s64 (ms), page u16, samples s16...; then 0x84
 *   records newer than it, 0 = all)   end frame: instruction u8, records u16 (progress counts these)
 * device info                   0x04  0x85 text
 * serial number                 0x05  0x86 text
 * EEG mode revision: mode       0x06  0x87 the mode now set
 * EEG threshold query           0x07  0x88 the mode now set
 * device confirmation           0x08  0x89 MAC (6 bytes, as written) and name text
 * any refused or unknown        ..    0xEE error: the refused op u8 and a text saying why
 * </pre>
 * A memory read hands each sample frame to {@code onRead(first, data)}: {@code first} holds the
 * samples as sent (microvolts), {@code data} the same in millivolts. Pausing only turns the
 * notifications off; the device keeps the read running until stop or disconnection. With
 * confirmation asked, a command is sent only after the device answered 0x89 with the MAC and
 * name it is known by.
 */
public class BeneGearPresenter {

    public static final String SERVICE_UUID = "197A1820-13CE-11E5-A56D-0002A5D5C51B";
    public static final String NOTIFY_UUID = "197A2AA1-13CE-11E5-A56D-0002A5D5C51B";
    public static final String WRITE_UUID = "197A2AA2-13CE-11E5-A56D-0002A5D5C51B";

    private static final byte CMD_READ_START = 0x01;
    private static final byte FRAME_WAVEFORM_PARAM = (byte) 0x81;
    private static final byte FRAME_SAMPLES = (byte) 0x82;
    private static final byte FRAME_ERROR = (byte) 0xEE;

    private static final String NOT_SUPPORTED = "not supported yet";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;

    /** Read listeners by device MAC, kept while a memory read runs. */
    private final Map<String, OnReadMemoryDataListener> readMemoryDataListeners = new ConcurrentHashMap<>();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Connects, turns the notifications on, commands the stream and reports onStart, onSuccess
     * with the device's waveform parameter, then onRead per sample frame. The read ends with
     * onStop (true when the app disconnected, false when the device dropped), or with onError
     * when the device refuses, does not answer within the operation timeout, or cannot be reached.
     */
    public void readDeviceMemory(BaseDevice device, OnReadMemoryDataListener listener) {
        new MemoryRead(device.getMac(), listener).start();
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

    /**
     * One memory read, from connecting to its single end: onStop, or onError after which the
     * connection is closed without onStop.
     */
    private class MemoryRead extends BleGattCallback {
        private final String mac;
        private final OnReadMemoryDataListener listener;
        private BleDevice bleDevice;
        private boolean started;
        private boolean over;
        private final Runnable answerTimeout = () -> fail("read timeout, the device did not answer");

        MemoryRead(String mac, OnReadMemoryDataListener listener) {
            this.mac = mac;
            this.listener = listener;
        }

        void start() {
            BleManager.getInstance().connect(mac, this);
        }

        @Override
        public void onStartConnect() {
            readMemoryDataListeners.put(mac, listener);
            listener.onStart();
        }

        @Override
        public void onConnectFail(BleDevice device, BleException exception) {
            over = true;
            readMemoryDataListeners.remove(mac, listener);
            listener.onError(exception.getDescription());
        }

        @Override
        public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
            bleDevice = device;
            BleManager.getInstance().notify(device, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    command();
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    fail(exception.getDescription());
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    frame(data);
                }
            });
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            if (over) {
                return;
            }
            over = true;
            handler.removeCallbacks(answerTimeout);
            readMemoryDataListeners.remove(mac, listener);
            listener.onStop(isActiveDisConnected);
        }

        private void command() {
            BleManager.getInstance().write(bleDevice, SERVICE_UUID, WRITE_UUID, new byte[]{CMD_READ_START}, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    if (current == total && !over) {
                        handler.postDelayed(answerTimeout, BleManager.getInstance().getOperateTimeout());
                    }
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    fail(exception.getDescription());
                }
            });
        }

        private void frame(byte[] data) {
            if (over || data.length == 0) {
                return;
            }
            if (debug) {
                BleLog.d("frame 0x" + Integer.toHexString(data[0] & 0xFF) + ", " + data.length + " bytes");
            }
            if (data[0] == FRAME_WAVEFORM_PARAM && !started) {
                started = true;
                handler.removeCallbacks(answerTimeout);
                listener.onSuccess(new WaveformParam((data[1] & 0xFF) | (data[2] & 0xFF) << 8));
            } else if (data[0] == FRAME_SAMPLES && started) {
                int count = (data.length - 1) / 2;
                double[] first = new double[count];
                double[] millivolts = new double[count];
                for (int i = 0; i < count; i++) {
                    first[i] = (short) ((data[1 + 2 * i] & 0xFF) | data[2 + 2 * i] << 8);
                    millivolts[i] = first[i] / 1000;
                }
                listener.onRead(first, millivolts);
            } else if (data[0] == FRAME_ERROR) {
                fail(new String(data, 2, data.length - 2, StandardCharsets.UTF_8));
            }
        }

        private void fail(String error) {
            if (over) {
                return;
            }
            over = true;
            handler.removeCallbacks(answerTimeout);
            readMemoryDataListeners.remove(mac, listener);
            if (bleDevice != null) {
                BleManager.getInstance().disconnect(bleDevice);
            }
            listener.onError(error);
        }
    }
}
