// Stand-in for the sensor's GATT side: under Robolectric's Bluetooth shadows it accepts the app's
// connection to one MAC, serves the sensor's service and answers the commands that
// BeneGearPresenter's class comment documents. On the read command it sends the waveform
// parameter and then an ECG computed from its heart rate, as sample frames in virtual time (main
// looper). On the download command it sends the records it holds (irregular-wave episodes, one
// beat of that ECG each, and the records its settings add) newer than the start time; it confirms
// itself with its name and answers device info, serial number and EEG modes from its settings.
// It can drop the connection, refuse commands (error frame), stay mute or garble record frames.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.IntSupplier;

import static org.robolectric.Shadows.shadowOf;

public class SensorGatt {

    static final UUID SERVICE = UUID.fromString("197A1820-13CE-11E5-A56D-0002A5D5C51B");
    static final UUID NOTIFY = UUID.fromString("197A2AA1-13CE-11E5-A56D-0002A5D5C51B");
    static final UUID WRITE = UUID.fromString("197A2AA2-13CE-11E5-A56D-0002A5D5C51B");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final byte READ_START = 0x01;
    static final byte DOWNLOAD = 0x03, DEVICE_INFO = 0x04, SERIAL = 0x05, REVISE_MODE = 0x06, QUERY_MODE = 0x07, CONFIRM = 0x08;
    static final byte WAVEFORM_PARAM = (byte) 0x81, SAMPLES = (byte) 0x82, ERROR = (byte) 0xEE;
    static final byte RECORD = (byte) 0x83, END = (byte) 0x84, INFO = (byte) 0x85, SERIAL_NUMBER = (byte) 0x86,
            MODE_SET = (byte) 0x87, MODE = (byte) 0x88, CONFIRMED = (byte) 0x89;
    /** Instruction code of irregular-wave records. */
    static final int UN_NOR_WAVEFORM = 4;
    /** Values per record frame, and the gap between record frames. */
    static final int RECORD_VALUES = 50, RECORD_MS = 20;

    /** Sample frames go out every 100 ms, a tenth of a second of samples each. */
    static final int FRAME_MS = 100;
    /** One breath (inhale, hold, exhale) lasts 15 s; the R peaks swing by a fifth over it. */
    static final double BREATH_MS = 15000, SWING = 0.2;
    static final double PEAK_UV = 1000, PEAK_HALF_WIDTH_MS = 20;

    private final String mac;
    private final IntSupplier heartRate;
    private final int dataRate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::sendFrame;

    private boolean refuse, mute, garble;
    private String name = "", info = "", serial = "";
    /** EEG levels as "focus,control,power" command strings; null for a sensor without them. */
    private String mode;
    private final List<Record> records = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying, streaming;
    private long sample;

    /**
     * @param heartRate read at every sample, so the ECG follows the sensor's current heart rate
     * @param dataRate  samples per second (the sensor's DR, 250)
     */
    public SensorGatt(String mac, IntSupplier heartRate, int dataRate) {
        this.mac = mac;
        this.heartRate = heartRate;
        this.dataRate = dataRate;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
    }

    /** Answers every command with the error frame. */
    public SensorGatt refuse(boolean on) {
        refuse = on;
        return this;
    }

    /** Accepts the connection but answers no command. */
    public SensorGatt mute(boolean on) {
        mute = on;
        return this;
    }

    /** Record frames lose their last byte. */
    public SensorGatt garble(boolean on) {
        garble = on;
        return this;
    }

    /** The name the sensor confirms itself with. */
    public SensorGatt name(String name) {
        this.name = name;
        return this;
    }

    public SensorGatt info(String info) {
        this.info = info;
        return this;
    }

    public SensorGatt serial(String serial) {
        this.serial = serial;
        return this;
    }

    /** EEG levels as command strings "focus,control,power"; the EEG commands are answered only with them. */
    public SensorGatt mode(String mode) {
        this.mode = mode;
        return this;
    }

    public String mode() {
        return mode;
    }

    /** A record of the kind with this instruction code, kept in the sensor's memory. */
    public SensorGatt record(int instruction, long time, int page, int... values) {
        records.add(new Record(instruction, time, page, values));
        return this;
    }

    /** An irregular-wave episode: one beat of the read's ECG at the current heart rate. */
    public SensorGatt episode(long time, int page) {
        int[] beat = new int[dataRate * 60 / heartRate.getAsInt()];
        for (int k = 0; k < beat.length; k++) {
            beat[k] = ecg(k);
        }
        return record(UN_NOR_WAVEFORM, time, page, beat);
    }

    /** The link drops, as when the sensor goes out of range. */
    public void drop() {
        BluetoothGatt g = gatt;
        end();
        if (g != null) {
            shadowOf(g).notifyDisconnection(mac);
        }
    }

    /** Whether sample frames are going out to the app (stream running, notifications on). */
    public boolean isStreaming() {
        return streaming && notifying;
    }

    private void accept(BluetoothGatt g) {
        end();
        gatt = g;
        app = shadowOf(g).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(notify);
        shadowOf(g).setGattCallback(new Link(app));
        handler.post(() -> {
            if (gatt == g) {
                shadowOf(g).notifyConnection(mac);
            }
        });
    }

    private void end() {
        streaming = false;
        notifying = false;
        handler.removeCallbacks(frame);
        gatt = null;
    }

    private void command(byte[] command) {
        if (mute || command.length == 0) {
            return;
        }
        if (refuse) {
            error(command[0], "refused");
        } else if (command[0] == READ_START) {
            // A read asked for again starts over.
            handler.post(() -> {
                send(new byte[]{WAVEFORM_PARAM, (byte) dataRate, (byte) (dataRate >> 8)});
                streaming = true;
                sample = 0;
                handler.removeCallbacks(frame);
                handler.postDelayed(frame, FRAME_MS);
            });
        } else if (command[0] == DOWNLOAD) {
            download(ByteBuffer.wrap(command).order(ByteOrder.LITTLE_ENDIAN));
        } else if (command[0] == DEVICE_INFO) {
            reply(INFO, info.getBytes(StandardCharsets.UTF_8));
        } else if (command[0] == SERIAL) {
            reply(SERIAL_NUMBER, serial.getBytes(StandardCharsets.UTF_8));
        } else if (command[0] == CONFIRM) {
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            ByteBuffer f = ByteBuffer.allocate(6 + text.length);
            for (String b : mac.split(":")) {
                f.put((byte) Integer.parseInt(b, 16));
            }
            reply(CONFIRMED, f.put(text).array());
        } else if (command[0] == REVISE_MODE && mode != null) {
            String[] now = mode.split(",", -1);
            String[] asked = new String(command, 1, command.length - 1, StandardCharsets.UTF_8).split(",", -1);
            for (int i = 0; i < now.length && i < asked.length; i++) {
                if (!asked[i].isEmpty()) now[i] = asked[i];
            }
            mode = now[0] + "," + now[1] + "," + now[2];
            reply(MODE_SET, mode.getBytes(StandardCharsets.UTF_8));
        } else if (command[0] == QUERY_MODE && mode != null) {
            reply(MODE, mode.getBytes(StandardCharsets.UTF_8));
        } else {
            error(command[0], "unknown command");
        }
    }

    private void error(byte op, String why) {
        byte[] text = why.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[2 + text.length];
        f[0] = ERROR;
        f[1] = op;
        System.arraycopy(text, 0, f, 2, text.length);
        handler.post(() -> send(f));
    }

    private void reply(byte type, byte[] payload) {
        byte[] f = new byte[1 + payload.length];
        f[0] = type;
        System.arraycopy(payload, 0, f, 1, payload.length);
        handler.post(() -> send(f));
    }

    /** Per instruction asked: its records newer than the start time in frames, then the end frame. */
    private void download(ByteBuffer command) {
        int n = command.get(1) & 0xFF;
        long start = command.getLong(2 + n);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int code = command.get(2 + i);
            int sent = 0;
            for (Record r : records) {
                if (r.instruction != code || r.time <= start) continue;
                int from = 0;
                do {
                    int count = Math.min(RECORD_VALUES, r.values.length - from);
                    ByteBuffer f = ByteBuffer.allocate(12 + 2 * count).order(ByteOrder.LITTLE_ENDIAN);
                    f.put(RECORD).put((byte) code).putLong(r.time).putShort((short) r.page);
                    for (int k = 0; k < count; k++) f.putShort((short) r.values[from + k]);
                    frames.add(garble ? Arrays.copyOf(f.array(), f.capacity() - 1) : f.array());
                    sent++;
                    from += count;
                } while (from < r.values.length);
            }
            frames.add(new byte[]{END, (byte) code, (byte) sent, (byte) (sent >> 8)});
        }
        BluetoothGatt g = gatt;
        for (int i = 0; i < frames.size(); i++) {
            byte[] f = frames.get(i);
            handler.postDelayed(() -> {
                if (gatt == g) send(f);
            }, (i + 1) * RECORD_MS);
        }
    }

    private void sendFrame() {
        int count = dataRate * FRAME_MS / 1000;
        byte[] f = new byte[1 + 2 * count];
        f[0] = SAMPLES;
        for (int i = 0; i < count; i++) {
            short v = ecg(sample++);
            f[1 + 2 * i] = (byte) v;
            f[2 + 2 * i] = (byte) (v >> 8);
        }
        send(f);
        handler.postDelayed(frame, FRAME_MS);
    }

    /** Microvolts at sample k: a flat line with a sharp R peak in the middle of every beat. */
    private short ecg(long k) {
        double t = k * 1000.0 / dataRate;
        double beat = 60000.0 / heartRate.getAsInt();
        double fromPeak = Math.abs(t % beat - beat / 2);
        double height = PEAK_UV * (1 + SWING * Math.sin(2 * Math.PI * t / BREATH_MS));
        return (short) Math.round(height * Math.max(0, 1 - fromPeak / PEAK_HALF_WIDTH_MS));
    }

    private void send(byte[] f) {
        if (gatt != null && notifying && shadowOf(gatt).isConnected()) {
            notify.setValue(f);
            app.onCharacteristicChanged(gatt, notify, f);
        }
    }

    private static class Record {
        final int instruction, page;
        final long time;
        final int[] values;

        Record(int instruction, long time, int page, int[] values) {
            this.instruction = instruction;
            this.time = time;
            this.page = page;
            this.values = values;
        }
    }

    /** Sits between the shadow and the app's callback to see the app's writes and disconnection. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt && newState == BluetoothProfile.STATE_DISCONNECTED) {
                end();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt && CCC.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (g == gatt && WRITE.equals(characteristic.getUuid())) {
                command(characteristic.getValue().clone());
            }
        }
    }
}
