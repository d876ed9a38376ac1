// Stand-in for the chest-worn HRV sensor, which cannot be had here. Under Robolectric it plays one
// sensor through the Bluetooth shadows and computes all it sends from its settings (the keys are
// those of stubs/host/sensor.properties): once per virtual second it sends an advert, as the
// sensor does, to every running LE scan, and its GATT side (gatt, for the MAC it was made with)
// answers the app's connection with an ECG at its current heart rate and with the irregular-wave
// episodes it holds.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.robolectric.shadows.ShadowSystem;

import static org.robolectric.Shadows.shadowOf;

public class SensorStandIn {

    /** Read at each advert, so a change shows in the next one. */
    public final Properties settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long switchedOn = SystemClock.uptimeMillis();
    /** The sensor's GATT side: 250 samples a second of an ECG at the setting hr. */
    public final SensorGatt gatt;

    public SensorStandIn(Properties settings) {
        this.settings = settings;
        gatt = new SensorGatt(settings.getProperty("mac"), () -> round("hr", 1), 250)
                .name(settings.getProperty("name"));
        // "minutes before switch-on/page", comma separated
        for (String episode : settings.getProperty("episodes", "").split(",")) {
            if (!episode.trim().isEmpty()) {
                String[] at = episode.trim().split("/");
                gatt.episode(ShadowSystem.currentTimeMillis() - Long.parseLong(at[0]) * 60_000, Integer.parseInt(at[1]));
            }
        }
    }

    public static Properties load(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    private double num(String key) {
        return Double.parseDouble(settings.getProperty(key, "0").trim());
    }

    private int round(String key, double factor) {
        return (int) Math.round(num(key) * factor);
    }

    // ---------------------------------------------------------------- advertising

    /** Typed values in the order the live adverts carry them. */
    private static final int SQ = 0x30, STEP = 0x32, MEAN_RR = 0x37, IRREGULAR = 0x38, HRV_PROGRESS = 0x39, INTENSITY = 0x50;
    private static final int[] TYPES = {SQ, STEP, MEAN_RR, IRREGULAR, HRV_PROGRESS, INTENSITY};
    /** Every tenth advert carries the end data instead. */
    private static final int END_EVERY = 10;

    private int sent;
    private int typed;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            send(++sent % END_EVERY == 0 ? endAdvert() : liveAdvert());
            handler.postDelayed(this, 1000);
        }
    };

    /** Starts advertising: one advert now, then one a second. */
    public SensorStandIn start() {
        stop();
        handler.post(advertise);
        return this;
    }

    /** Goes silent. */
    public void stop() {
        handler.removeCallbacks(advertise);
    }

    private void send(byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(settings.getProperty("mac"));
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, round("rssi", 1), record);
        }
    }

    /**
     * Battery, heart rate and one typed value (the next in TYPES; mean RR is left out when the
     * setting meanRR is off), then SDNN, RMSSD, NN50, PNN50, LF and HF in the third UUID.
     */
    private byte[] liveAdvert() {
        int type;
        do {
            type = TYPES[typed++ % TYPES.length];
        } while (type == MEAN_RR && "off".equals(settings.getProperty("meanRR")));
        byte[] live = uuid(0xea);
        put(live, 7, 1, round("battery", 1));
        put(live, 9, 3, round("hr", 1));
        live[12] = (byte) type;
        switch (type) {
            case SQ: put(live, 13, 3, round("sq", 1)); break;
            case STEP: put(live, 13, 3, round("step", 1)); break;
            case MEAN_RR: put(live, 13, 3, (int) Math.round(60000 / num("hr"))); break;
            case IRREGULAR: put(live, 13, 3, round("irregular", 1)); break;
            case INTENSITY: put(live, 13, 3, round("intensity", 1)); break;
            case HRV_PROGRESS:
                int progress = round("hrvProgress", 1);
                put(live, 13, 1, progress);
                if (progress == 100) put(live, 14, 2, round("lfhf", 10));
                break;
        }
        byte[] metrics = new byte[16];
        put(metrics, 1, 3, round("sdnn", 100));
        put(metrics, 4, 3, round("rmssd", 100));
        put(metrics, 7, 2, round("nn50", 1));
        put(metrics, 9, 1, round("pnn50", 1));
        put(metrics, 10, 3, round("lf", 100));
        put(metrics, 13, 3, round("hf", 100));
        return record(live, metrics);
    }

    /**
     * The workout's end data. The maximum heart rate was reached maxHrAgo seconds before the
     * switch-on (0: not known) and the workout began workout seconds before it; both counts go
     * on with the clock.
     */
    private byte[] endAdvert() {
        int elapsed = (int) ((SystemClock.uptimeMillis() - switchedOn) / 1000);
        int maxHrAgo = round("maxHrAgo", 1);
        byte[] end = uuid(0xfb);
        put(end, 5, 4, maxHrAgo == 0 ? 0 : maxHrAgo + elapsed);
        put(end, 9, 1, round("maxHr", 1));
        put(end, 10, 1, round("hrr1", 1));
        put(end, 11, 1, round("hrr2", 1));
        put(end, 12, 3, round("workout", 1) + elapsed);
        put(end, 15, 1, round("avgHr", 1));
        return record(end, null);
    }

    /** A 128-bit UUID in string byte order, starting xx da 0c 41. */
    private static byte[] uuid(int first) {
        byte[] uuid = new byte[16];
        uuid[0] = (byte) first;
        uuid[1] = (byte) 0xda;
        uuid[2] = 0x0c;
        uuid[3] = 0x41;
        return uuid;
    }

    /** Big-endian, as the UUID's text reads. */
    private static void put(byte[] uuid, int at, int length, int value) {
        for (int i = length - 1; i >= 0; i--, value >>>= 8) {
            uuid[at + i] = (byte) value;
        }
    }

    /**
     * Advert (flags, the 16-bit heart-rate service 0x180D, the first 128-bit UUID) and scan
     * response (the second 128-bit UUID, if any, and the complete local name), 31 bytes each,
     * zero-padded; 128-bit UUIDs go little-endian.
     */
    private byte[] record(byte[] first, byte[] second) {
        ByteBuffer record = ByteBuffer.allocate(62);
        record.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18});
        putUuid128(record, first);
        record.position(31);
        if (second != null) putUuid128(record, second);
        byte[] name = settings.getProperty("name").getBytes(StandardCharsets.UTF_8);
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return record.array();
    }

    private static void putUuid128(ByteBuffer record, byte[] uuid) {
        record.put((byte) 17).put((byte) 0x07);
        for (int i = 15; i >= 0; i--) {
            record.put(uuid[i]);
        }
    }
}
