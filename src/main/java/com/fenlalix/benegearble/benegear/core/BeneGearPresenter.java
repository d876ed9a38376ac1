package com.fenlalix.benegearble.benegear.core;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.fenlalix.benegearble.BleManager;
import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.HardDiskRecord;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.WaveformParam;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.UnNorWaveform;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeDataPool;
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * command                         op    device answers
 * read start                      0x01  0x81 waveform parameter: DR u16 (points per second),
 *                                       then 0x82 sample frames: n x s16, until disconnection
 * download: n u8, n instruction   0x03  per instruction, in the order asked: 0x83 record frames:
 *   codes, start time s64 (ms;          instruction u8, timestamp s64 (ms), page u16, values s16...;
 *   records newer than it, 0 = all)     then 0x84 end frame: instruction u8, record frames sent u16
 * device info                     0x04  0x85 text
 * serial number                   0x05  0x86 text
 * EEG mode revision: mode         0x06  0x87 the mode now set
 * EEG threshold query             0x07  0x88 the mode now set
 * device confirmation             0x08  0x89 MAC (6 bytes, as written) and name text
 * any refused or unknown          ..    0xEE error: the refused op u8 and a text saying why
 * </pre>
 * A memory read hands each sample frame to {@code onRead(microvolts, data)}: the first holds the
 * samples as sent (microvolts), {@code data} the same in millivolts. Pausing only turns the
 * notifications off; the device keeps the read running until disconnection, and the next read
 * asked for on the device turns them on again and resumes it (onResume). With
 * confirmation asked, a command is sent only after the device answered 0x89 with the MAC and
 * name it is known by. A mode revision succeeds when the mode the device answers holds the levels
 * asked; the threshold query hands on the levels of the mode it answers.
 * <p>
 * Record values are samples for the irregular ECG waveform (handed on one by one as
 * UnNorWaveform in millivolts), 0.01 degree Celsius for temperature (one Temperature each) and
 * as sent for the other kinds. A download reports onProgress (instructions ended / asked) at
 * each end frame and fails with "bad frame" on a record frame that does not decode or an end
 * frame whose count differs from the record frames received.
 * <p>
 * Every command on one device shares one connection (a download runs beside a memory read):
 * each command takes the frames of the types it awaits and the error frames naming its op. A
 * connection a command opened is closed when no command runs on it any more.
 */
public class BeneGearPresenter {

    public static final String SERVICE_UUID = "197A1820-13CE-11E5-A56D-0002A5D5C51B";
    public static final String NOTIFY_UUID = "197A2AA1-13CE-11E5-A56D-0002A5D5C51B";
    public static final String WRITE_UUID = "197A2AA2-13CE-11E5-A56D-0002A5D5C51B";

    private static final byte CMD_READ_START = 0x01;
    private static final byte CMD_DOWNLOAD = 0x03;
    private static final byte CMD_DEVICE_INFO = 0x04;
    private static final byte CMD_SERIAL_NUMBER = 0x05;
    private static final byte CMD_REVISE_MODE = 0x06;
    private static final byte CMD_QUERY_MODE = 0x07;
    private static final byte CMD_CONFIRM = 0x08;
    private static final byte FRAME_WAVEFORM_PARAM = (byte) 0x81;
    private static final byte FRAME_SAMPLES = (byte) 0x82;
    private static final byte FRAME_RECORD = (byte) 0x83;
    private static final byte FRAME_END = (byte) 0x84;
    private static final byte FRAME_DEVICE_INFO = (byte) 0x85;
    private static final byte FRAME_SERIAL_NUMBER = (byte) 0x86;
    private static final byte FRAME_MODE_SET = (byte) 0x87;
    private static final byte FRAME_MODE = (byte) 0x88;
    private static final byte FRAME_CONFIRM = (byte) 0x89;
    private static final byte FRAME_ERROR = (byte) 0xEE;

    private static final String BAD_FRAME = "bad frame";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;

    /** Read listeners by device MAC, kept while a memory read runs. */
    private final Map<String, OnReadMemoryDataListener> readMemoryDataListeners = new HashMap<>();
    /** The connection of each device the commands run on, by MAC (main thread only). */
    private final Map<String, Link> links = new HashMap<>();

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Connects, turns the notifications on, commands the stream and reports onStart, onSuccess
     * with the device's waveform parameter, then onRead per sample frame. The read ends with
     * onStop (true when the app disconnected, false when the device dropped), or with onError
     * when the device refuses, does not answer within the operation timeout, or cannot be reached.
     * While a read runs on the device's open connection (paused by pauseRead), the notifications
     * go on again instead and its listener is told onResume.
     */
    public void readDeviceMemory(BaseDevice device, OnReadMemoryDataListener listener) {
        Link link = links.get(device.getMac());
        if (link != null && link.ready && readMemoryDataListeners.containsKey(device.getMac())) {
            link.listen();
        } else {
            new MemoryRead(device.getMac(), listener).start();
        }
    }

    public OnReadMemoryDataListener getReadMemoryDataListener(String mac) {
        return readMemoryDataListeners.get(mac);
    }

    public void removeReadMemoryDataListener(String mac) {
        readMemoryDataListeners.remove(mac);
    }

    /**
     * Downloads the records of the given instructions: onStart, onProgress per instruction, then
     * onSuccess with the irregular-wave samples and the other records; onError on a bad frame or
     * no frame within the operation timeout; onDisConnected when the connection ends first (with
     * onError too when the device dropped it).
     *
     * @param startTime records newer than this time (ms since the epoch) are sent; 0 sends all
     */
    public void downloadECGPlusHardDiskData(ECGPlusDevice device, Instruction[] instructions, long startTime,
                                            boolean confirmDevice, OnDownloadHardDiskDataListener<ECGPlusHardDiskData> listener) {
        new Download<ECGPlusHardDiskData>(device, instructions, startTime, confirmDevice, 0, listener) {
            @Override
            ECGPlusHardDiskData result(List<HardDiskRecord> records) {
                return ecg(new ECGPlusHardDiskData(), records);
            }
        }.start();
    }

    /**
     * As the ECGPlus download, with the records of an HRV sensor.
     *
     * @param startTime records newer than this time (ms since the epoch) are sent; 0 sends all
     */
    public void downloadHRVHardDiskData(HRVDevice device, Instruction[] instructions, long startTime,
                                        boolean confirmDevice, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        hrv(device, instructions, startTime, confirmDevice, 0, listener);
    }

    /**
     * All records of the instructions, with confirmation.
     *
     * @param timeout ms to wait for each answer; 0 waits the operation timeout
     */
    public void downloadNewHRVHardDiskData(HRVDevice device, int timeout,
                                           OnDownloadHardDiskDataListener<HRVHardDiskData> listener, Instruction[] instructions) {
        hrv(device, instructions, 0, true, timeout, listener);
    }

    /**
     * The same download as downloadHRVHardDiskData.
     */
    public void syncHardDiskData(HRVDevice device, Instruction[] instructions, long startTime,
                                 boolean confirmDevice, OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        hrv(device, instructions, startTime, confirmDevice, 0, listener);
    }

    private void hrv(HRVDevice device, Instruction[] instructions, long startTime, boolean confirmDevice, int timeout,
                     OnDownloadHardDiskDataListener<HRVHardDiskData> listener) {
        new Download<HRVHardDiskData>(device, instructions, startTime, confirmDevice, timeout, listener) {
            @Override
            HRVHardDiskData result(List<HardDiskRecord> records) {
                return ecg(new HRVHardDiskData(), records);
            }
        }.start();
    }

    /**
     * @param startTime records newer than this time (ms since the epoch) are sent; 0 sends all
     */
    public void downloadEEGHardDiskData(EEGDevice device, Instruction instruction, long startTime,
                                        boolean confirmDevice, OnDownloadHardDiskDataListener<EEGHardDiskData> listener) {
        new Download<EEGHardDiskData>(device, new Instruction[]{instruction}, startTime, confirmDevice, 0, listener) {
            @Override
            EEGHardDiskData result(List<HardDiskRecord> records) {
                EEGHardDiskData data = new EEGHardDiskData();
                data.getRecordList().addAll(records);
                return data;
            }
        }.start();
    }

    /**
     * All temperature records, with confirmation; each value (0.01 degree) is one Temperature.
     *
     * @param timeout ms to wait for each answer; 0 waits the operation timeout
     */
    public void downloadTempHardDiskData(TempDevice device, Instruction instruction, int timeout,
                                         OnDownloadHardDiskDataListener<List<Temperature>> listener) {
        new Download<List<Temperature>>(device, new Instruction[]{instruction}, 0, true, timeout, listener) {
            @Override
            List<Temperature> result(List<HardDiskRecord> records) {
                List<Temperature> temperatures = new ArrayList<>();
                for (HardDiskRecord record : records) {
                    for (int value : record.getValues()) {
                        temperatures.add(new Temperature(record.getTimestamp(), record.getPage(), value / 100.0));
                    }
                }
                return temperatures;
            }
        }.start();
    }

    /**
     * Sends the command strings of the levels asked (a level of -1 leaves that level as it is)
     * and succeeds when the mode the device answers has them.
     */
    public void reviseMode(EEGDevice device, int focusLevel, int controlLevel, int controlPowerLevel,
                           boolean confirmDevice, final OnReviseModeListener listener) {
        final String[] asked = {field(EEGModeDataPool.getFocusLevel(focusLevel)), field(EEGModeDataPool.getControlLevel(controlLevel)),
                field(EEGModeDataPool.getControlPowerLevel(controlPowerLevel))};
        new Ask(device.getMac(), device.getDeviceName(), confirmDevice, CMD_REVISE_MODE, FRAME_MODE_SET, "mode revision") {
            @Override
            byte[] command() {
                byte[] mode = (asked[0] + "," + asked[1] + "," + asked[2]).getBytes(StandardCharsets.UTF_8);
                byte[] command = new byte[1 + mode.length];
                command[0] = CMD_REVISE_MODE;
                System.arraycopy(mode, 0, command, 1, mode.length);
                return command;
            }

            @Override
            void failed(String error) {
                listener.onError(error);
            }

            @Override
            void replied(byte[] data) {
                String[] set = mode(data);
                if (set == null) {
                    listener.onError(BAD_FRAME);
                    return;
                }
                for (int i = 0; i < 3; i++) {
                    if (!asked[i].isEmpty() && !asked[i].equals(set[i])) {
                        listener.onError("mode not set");
                        return;
                    }
                }
                listener.onSuccess();
            }
        }.start();
    }

    /**
     * Reports the levels the device is set to.
     *
     * @param retry ask once more when the first query is not answered
     */
    public void queryEEGThresholdValue(EEGDevice device, final boolean retry, final OnQueryEEGThresholdListener listener) {
        new Ask(device.getMac(), device.getDeviceName(), false, CMD_QUERY_MODE, FRAME_MODE, "threshold query") {
            private boolean again = retry;

            @Override
            void timedOut() {
                if (again) {
                    again = false;
                    send(CMD_QUERY_MODE, command());
                } else {
                    super.timedOut();
                }
            }

            @Override
            void failed(String error) {
                listener.onError(error);
            }

            @Override
            void replied(byte[] data) {
                String[] mode = mode(data);
                if (mode == null) {
                    listener.onError(BAD_FRAME);
                } else {
                    listener.onSuccess(EEGModeDataPool.getFocusLevel(mode[0]), EEGModeDataPool.getControlLevel(mode[1]),
                            EEGModeDataPool.getControlPowerLevel(mode[2]));
                }
            }
        }.start();
    }

    public void getDeviceInfo(BleDevice bleDevice, final OnGetDeviceInfoListener listener) {
        new Ask(bleDevice.getMac(), bleDevice.getName(), false, CMD_DEVICE_INFO, FRAME_DEVICE_INFO, "device info") {
            @Override
            void failed(String error) {
                listener.onError(error);
            }

            @Override
            void replied(byte[] data) {
                listener.onSuccess(text(data, 1));
            }
        }.start();
    }

    public void getSerialNumber(BaseDevice device, boolean confirmDevice, final OnSerialNumberListener listener) {
        new Ask(device.getMac(), device.getDeviceName(), confirmDevice, CMD_SERIAL_NUMBER, FRAME_SERIAL_NUMBER, "serial number") {
            @Override
            void failed(String error) {
                listener.onError(error);
            }

            @Override
            void replied(byte[] data) {
                listener.onSuccess(text(data, 1));
            }
        }.start();
    }

    /** Sorts records into ECG data: irregular-wave samples in millivolts, the others as sent. */
    private static <T extends ECGPlusHardDiskData> T ecg(T data, List<HardDiskRecord> records) {
        for (HardDiskRecord record : records) {
            if (record.getInstruction() != Instruction.UN_NOR_WAREFORM) {
                data.getRecordList().add(record);
                continue;
            }
            for (int value : record.getValues()) {
                data.getUnNorWaveformDataList().add(new UnNorWaveform(record.getTimestamp(), record.getPage(), value / 1000.0));
            }
        }
        return data;
    }

    private static String field(String command) {
        return command == null ? "" : command;
    }

    /** The three command strings of a mode frame, or null when it has not three. */
    private static String[] mode(byte[] data) {
        String[] mode = text(data, 1).split(",", -1);
        return mode.length == 3 ? mode : null;
    }

    private static String text(byte[] data, int from) {
        return new String(data, from, data.length - from, StandardCharsets.UTF_8);
    }

    /**
     * The connection to one device that its commands share: opened by the first command, its
     * notifications turned on once, each frame handed to every command running on it.
     */
    private class Link extends BleGattCallback {
        private final String mac;
        private final List<Command> commands = new ArrayList<>();
        private BleDevice bleDevice;
        /** Whether this link opened the connection (else it shares one already open). */
        private boolean owned;
        private boolean opening;
        private boolean ready;

        Link(String mac) {
            this.mac = mac;
        }

        void add(Command command) {
            commands.add(command);
            if (ready) {
                command.ready();
            } else if (!opening) {
                opening = true;
                owned = !BleManager.getInstance().isConnected(mac);
                BleManager.getInstance().connect(mac, this);
            }
        }

        void remove(Command command) {
            commands.remove(command);
            if (commands.isEmpty() && owned && bleDevice != null) {
                BleManager.getInstance().disconnect(bleDevice);
            }
        }

        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice device, BleException exception) {
            links.remove(mac);
            for (Command command : new ArrayList<>(commands)) {
                command.fail(exception.getDescription());
            }
        }

        @Override
        public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
            bleDevice = device;
            listen();
        }

        /**
         * Turns the notifications on: the first time, the commands waiting go ahead; again after
         * pauseRead, the paused read's listener is told onResume.
         */
        void listen() {
            BleManager.getInstance().notify(bleDevice, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    if (ready) {
                        OnReadMemoryDataListener listener = readMemoryDataListeners.get(mac);
                        if (listener != null) {
                            listener.onResume();
                        }
                        return;
                    }
                    ready = true;
                    for (Command command : new ArrayList<>(commands)) {
                        command.ready();
                    }
                }

                @Override
                public void onNotifyFailure(BleException exception) {
                    // A later command opens a new link rather than wait on this one.
                    links.remove(mac);
                    for (Command command : new ArrayList<>(commands)) {
                        command.fail(exception.getDescription());
                    }
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    if (data.length == 0) {
                        return;
                    }
                    if (debug) {
                        BleLog.d("frame 0x" + Integer.toHexString(data[0] & 0xFF) + ", " + data.length + " bytes");
                    }
                    for (Command command : new ArrayList<>(commands)) {
                        command.frame(data);
                    }
                }
            });
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            if (links.get(mac) == this) {
                links.remove(mac);
            }
            List<Command> running = new ArrayList<>(commands);
            commands.clear();
            for (Command command : running) {
                command.dropped(isActiveDisConnected);
            }
        }
    }

    /**
     * One command on a device's link, from start to its single end: success, failure, or the
     * connection's end. With confirmation it first sends 0x08 and checks the device's answer.
     */
    private abstract class Command {
        final String mac;
        private final String name;
        private final boolean confirm;
        final byte op;
        private final String what;
        int timeout = BleManager.getInstance().getOperateTimeout();
        private Link link;
        /** The op whose answer is awaited: the confirmation, then the command itself. */
        private byte awaited;
        boolean over;
        final Runnable answerTimeout = this::timedOut;

        Command(String mac, String name, boolean confirm, byte op, String what) {
            this.mac = mac;
            this.name = name;
            this.confirm = confirm;
            this.op = op;
            this.what = what;
        }

        void start() {
            link = links.get(mac);
            if (link == null) {
                link = new Link(mac);
                links.put(mac, link);
            }
            started();
            link.add(this);
        }

        void ready() {
            if (confirm) {
                send(CMD_CONFIRM, new byte[]{CMD_CONFIRM});
            } else {
                send(op, command());
            }
        }

        /** Writes the command; its answer is awaited from now on, within the timeout. */
        void send(byte op, byte[] data) {
            awaited = op;
            waitForAnswer();
            BleManager.getInstance().write(link.bleDevice, SERVICE_UUID, WRITE_UUID, data, new BleWriteCallback() {
                @Override
                public void onWriteFailure(BleException exception) {
                    fail(exception.getDescription());
                }
            });
        }

        void frame(byte[] data) {
            if (over) {
                return;
            }
            if (data[0] == FRAME_ERROR) {
                if (data.length >= 2 && data[1] == awaited) {
                    fail(text(data, 2));
                }
            } else if (awaited == CMD_CONFIRM) {
                if (data[0] == FRAME_CONFIRM) {
                    if (confirms(data)) {
                        send(op, command());
                    } else {
                        fail("not the device asked for");
                    }
                }
            } else {
                answer(data);
            }
        }

        /** Whether the confirmation names this device: its MAC and the name it is known by. */
        private boolean confirms(byte[] data) {
            if (data.length < 7) {
                return false;
            }
            StringBuilder answered = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                answered.append(String.format("%02X", data[i] & 0xFF)).append(i < 6 ? ":" : "");
            }
            return answered.toString().equalsIgnoreCase(mac) && text(data, 7).equals(name);
        }

        /** (Re)starts the wait for the device's next answer. */
        void waitForAnswer() {
            handler.removeCallbacks(answerTimeout);
            handler.postDelayed(answerTimeout, timeout);
        }

        void timedOut() {
            fail(what + " timeout, the device did not answer");
        }

        /** Ends the command; its link closes when it opened the connection and is idle now. */
        void end() {
            over = true;
            handler.removeCallbacks(answerTimeout);
            link.remove(this);
        }

        void fail(String error) {
            if (over) {
                return;
            }
            end();
            failed(error);
        }

        void dropped(boolean isActiveDisConnected) {
            if (over) {
                return;
            }
            over = true;
            handler.removeCallbacks(answerTimeout);
            disconnected(isActiveDisConnected);
        }

        /**
         * Reports the start, before connecting; nothing here, as the listeners of the one-answer
         * commands have no onStart or BeneGearBle reported it.
         */
        void started() {
        }

        byte[] command() {
            return new byte[]{op};
        }

        /** A frame that is neither an error nor the confirmation. */
        abstract void answer(byte[] data);

        abstract void failed(String error);

        void disconnected(boolean isActiveDisConnected) {
            failed("device disconnected");
        }
    }

    /** A command answered by one frame of the given type. */
    private abstract class Ask extends Command {
        private final byte reply;

        Ask(String mac, String name, boolean confirm, byte op, byte reply, String what) {
            super(mac, name, confirm, op, what);
            this.reply = reply;
        }

        @Override
        void answer(byte[] data) {
            if (data[0] == reply) {
                end();
                replied(data);
            }
        }

        abstract void replied(byte[] data);
    }

    /** A memory read: runs until stop, the connection's end or an error. */
    private class MemoryRead extends Command {
        private final OnReadMemoryDataListener listener;
        private boolean streaming;

        MemoryRead(String mac, OnReadMemoryDataListener listener) {
            super(mac, null, false, CMD_READ_START, "read");
            this.listener = listener;
        }

        @Override
        void started() {
            readMemoryDataListeners.put(mac, listener);
            listener.onStart();
        }

        @Override
        void answer(byte[] data) {
            if (data[0] == FRAME_WAVEFORM_PARAM && !streaming) {
                streaming = true;
                handler.removeCallbacks(answerTimeout);
                listener.onSuccess(new WaveformParam((data[1] & 0xFF) | (data[2] & 0xFF) << 8));
            } else if (data[0] == FRAME_SAMPLES && streaming) {
                int count = (data.length - 1) / 2;
                double[] microvolts = new double[count];
                double[] millivolts = new double[count];
                for (int i = 0; i < count; i++) {
                    microvolts[i] = (short) ((data[1 + 2 * i] & 0xFF) | data[2 + 2 * i] << 8);
                    millivolts[i] = microvolts[i] / 1000;
                }
                listener.onRead(microvolts, millivolts);
            }
        }

        @Override
        void failed(String error) {
            if (readMemoryDataListeners.get(mac) == listener) {
                readMemoryDataListeners.remove(mac);
            }
            listener.onError(error);
        }

        @Override
        void disconnected(boolean isActiveDisConnected) {
            if (readMemoryDataListeners.get(mac) == listener) {
                readMemoryDataListeners.remove(mac);
            }
            listener.onStop(isActiveDisConnected);
        }
    }

    /** A hard-disk download: record frames per instruction asked, each closed by an end frame. */
    private abstract class Download<T> extends Command {
        private final Instruction[] instructions;
        private final long startTime;
        private final OnDownloadHardDiskDataListener<T> listener;
        private final List<HardDiskRecord> records = new ArrayList<>();
        private int frames;
        private int ended;

        /**
         * @param timeout ms to wait for each answer; 0 or less waits the operation timeout
         */
        Download(BaseDevice device, Instruction[] instructions, long startTime, boolean confirm, int timeout,
                 OnDownloadHardDiskDataListener<T> listener) {
            super(device.getMac(), device.getDeviceName(), confirm, CMD_DOWNLOAD, "download");
            this.instructions = instructions;
            this.startTime = startTime;
            this.listener = listener;
            if (timeout > 0) {
                this.timeout = timeout;
            }
        }

        abstract T result(List<HardDiskRecord> records);

        @Override
        void started() {
            listener.onStart();
        }

        @Override
        byte[] command() {
            ByteBuffer command = ByteBuffer.allocate(10 + instructions.length).order(ByteOrder.LITTLE_ENDIAN);
            command.put(CMD_DOWNLOAD).put((byte) instructions.length);
            for (Instruction instruction : instructions) {
                command.put((byte) (instruction.ordinal() + 1));
            }
            return command.putLong(startTime).array();
        }

        @Override
        void answer(byte[] data) {
            ByteBuffer frame = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (data[0] == FRAME_RECORD) {
                int code = data.length < 12 ? 0 : data[1] & 0xFF;
                if (code < 1 || code > Instruction.values().length || data.length % 2 != 0) {
                    fail(BAD_FRAME);
                    return;
                }
                int[] values = new int[(data.length - 12) / 2];
                for (int i = 0; i < values.length; i++) {
                    values[i] = frame.getShort(12 + 2 * i);
                }
                records.add(new HardDiskRecord(Instruction.values()[code - 1], frame.getLong(2), frame.getShort(10) & 0xFFFF, values));
                frames++;
                waitForAnswer();
            } else if (data[0] == FRAME_END) {
                if (data.length != 4 || (frame.getShort(2) & 0xFFFF) != frames) {
                    fail(BAD_FRAME);
                    return;
                }
                frames = 0;
                listener.onProgress((float) ++ended / instructions.length);
                if (ended < instructions.length) {
                    waitForAnswer();
                    return;
                }
                end();
                listener.onSuccess(result(records));
            }
        }

        @Override
        void failed(String error) {
            listener.onError(error);
        }

        @Override
        void disconnected(boolean isActiveDisConnected) {
            listener.onDisConnected(isActiveDisConnected);
            if (!isActiveDisConnected) {
                listener.onError("device disconnected");
            }
        }
    }
}
