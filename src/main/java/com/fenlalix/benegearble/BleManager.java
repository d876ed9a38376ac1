/*
 * Singleton BLE manager that needs init before any scan or connect, since the adapter and context
 * come from it. A scan keeps its callback and listener in fields, filters adverts with the rule
 * and hands matches to a parser on the main thread until the timeout or cancelScan. Connections
 * live in a map keyed by MAC, one Connection per device, and each Connection is also its GATT
 * callback. It runs connect attempts with a timeout and retries, discovers services, then runs
 * notification descriptor writes and packet writes one at a time under a shared operation timeout.
 * GATT events are moved to the main thread and dropped when they come from a gatt other than the
 * current one or after the connection ended.
 */
package com.fenlalix.benegearble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.callback.BleNotifyCallback;
import com.fenlalix.benegearble.callback.BleWriteCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.benegearble.utils.BleLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's BLE layer on Android's BluetoothAdapter: scanning with a rule, and the open GATT
 * connections by MAC with their notifications and writes. Every event is delivered on the main
 * thread.
 */
public class BleManager {

    /**
     * Reported by getMaxConnectCount; nothing in this class limits the number of connections by
     * it.
     */
    private static final int DEFAULT_MAX_CONNECT_COUNT = 7;
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch a
     * characteristic's notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The instance is created once, when this first call loads BleManagerHolder; class
     * initialisation makes it a single instance.
     */
    public static BleManager getInstance() {
        return BleManagerHolder.sBleManager;
    }

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The default rule has no settings; scanWithBackground reads this field once at the start of
     * each scan.
     */
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    /**
     * Posts all timeouts and retries, and every event raised off the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int maxConnectCount = DEFAULT_MAX_CONNECT_COUNT;
    /**
     * Zero by default, so a failed first attempt ends the connect.
     */
    private int reConnectCount;
    private long reConnectInterval;
    /**
     * Example: 45 bytes with the default 20 go out as packets of 20, 20 and 5 bytes.
     */
    private int splitWriteNum = 20;
    /**
     * Applies to each attempt separately, from connectGatt until services are discovered.
     */
    private long connectOverTime = 10000;
    /**
     * One timeout, in ms, used both for a notification descriptor write and for each packet of a
     * write.
     */
    private int operateTimeout = 5000;

    /** Connections by MAC, from connect until they end or fail. */
    private final ConcurrentHashMap<String, Connection> connections = new ConcurrentHashMap<>();

    /**
     * The running scan's callback, or null when no scan runs; adverts also compare against it to
     * learn whether their scan is still current.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private OnScanListener scanListener;
    /**
     * A single Runnable instance, so removeCallbacks finds the one that was posted.
     */
    private final Runnable scanTimeout = this::cancelScan;

    public void init(Application app) {
        context = app;
        // Null on hardware without Bluetooth; isSupportBle then reports false.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        // A static flag, so it switches logging for the whole SDK at once.
        BleLog.isPrint = enable;
        return this;
    }

    /**
     * @param count    reconnect attempts after a failed connect
     * @param interval ms between attempts
     */
    public BleManager setReConnectCount(int count, long interval) {
        // Negative values are clamped to zero.
        this.reConnectCount = Math.max(count, 0);
        this.reConnectInterval = Math.max(interval, 0);
        return this;
    }

    /**
     * Bytes per write when a command is longer than one packet.
     */
    public BleManager setSplitWriteNum(int num) {
        // Zero or negative sizes are ignored and the previous size stays.
        if (num > 0) {
            this.splitWriteNum = num;
        }
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        if (time > 0) {
            this.connectOverTime = time;
        }
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        // A scan already running keeps the rule it captured at its start.
        this.scanRuleConfig = config;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }

    public long getConnectOverTime() {
        return connectOverTime;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public boolean isSupportBle() {
        // False before init has been called.
        return context != null && bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Scans until the rule's timeout (then onScanFinish) or cancelScan. Every advert that passes
     * the rule's MAC and name filters goes, as a BleDevice, to the parser on the main thread; a
     * scan already running is ended first.
     */
    public void scanWithBackground(final OnScanListener listener, final BeneGearDeviceParser parser) {
        // Ending the previous scan first gives its listener onScanFinish and removes its pending
        // timeout.
        cancelScan();
        // Captured so a rule change during the scan does not alter this scan's filter.
        final BleScanRuleConfig rule = scanRuleConfig;
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Built on the scan's binder thread, stamped with the time the advert arrived.
                final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, System.currentTimeMillis());
                // Filtering runs here, before posting, so rejected adverts never reach the main
                // thread.
                if (!matches(rule, bleDevice)) {
                    return;
                }
                runOnMain(() -> {
                    // Adverts posted before cancelScan or before a newer scan started no longer
                    // match the current callback and are dropped.
                    if (leScanCallback == this) {
                        parser.parse(bleDevice, listener);
                    }
                });
            }
        };
        // Set before starting, so adverts that arrive as soon as the scan begins already pass the
        // check above.
        leScanCallback = callback;
        scanListener = listener;
        // A null service UUID array scans for every device; a scan that fails to start reports
        // onScanError and never onScanFinish.
        if (!bluetoothAdapter.startLeScan(null, callback)) {
            leScanCallback = null;
            scanListener = null;
            listener.onScanError("start scan failed");
            return;
        }
        BleLog.d("scan started, timeout " + rule.getScanTimeOut() + " ms");
        listener.onScanStarted();
        // A timeout of zero or less leaves the scan running until cancelScan.
        if (rule.getScanTimeOut() > 0) {
            mainHandler.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    /**
     * Ends the running scan, if any, with onScanFinish.
     */
    public void cancelScan() {
        // Removed even when no scan runs, so a stale timeout cannot end a later scan.
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothAdapter.LeScanCallback callback = leScanCallback;
        OnScanListener listener = scanListener;
        // The fields are cleared before the listener is told, so a second call, such as the
        // timeout after a manual cancel, returns here and onScanFinish comes once per scan.
        if (callback == null) {
            return;
        }
        leScanCallback = null;
        scanListener = null;
        bluetoothAdapter.stopLeScan(callback);
        BleLog.d("scan finished");
        runOnMain(listener::onScanFinish);
    }

    /**
     * Example: with no MAC set, names {"HRV"} and fuzzy on, "HRV-01" passes; with fuzzy off only
     * "HRV" passes, and a device without a name is rejected whenever names are set. The MAC
     * compares ignoring case.
     */
    private static boolean matches(BleScanRuleConfig rule, BleDevice bleDevice) {
        String mac = rule.getDeviceMac();
        if (mac != null && !mac.isEmpty() && !mac.equalsIgnoreCase(bleDevice.getMac())) {
            return false;
        }
        String[] names = rule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        String name = bleDevice.getName();
        if (name == null) {
            return false;
        }
        for (String n : names) {
            if (n != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the main thread the runnable runs at once inside the caller's call, so, for example,
     * cancelScan called there reports onScanFinish before it returns.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Connects to the device with this MAC: onStartConnect at once, onConnectSuccess once its
     * services are discovered, onConnectFail when the connect timeout (or a failed link) used up
     * the configured retries, and later onDisConnected, with true when disconnect asked for it
     * (also while still connecting). A connection open or being opened to the device is shared:
     * the callback hears its success (at once when it is open), failure and end. Returns the
     * current attempt's BluetoothGatt.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        // Called first for every connect, including one that joins an existing connection.
        callback.onStartConnect();
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.callbacks.add(callback);
            // While the shared connection is still connecting, the new callback simply waits for
            // its result.
            if (connection.connected) {
                callback.onConnectSuccess(connection.bleDevice, connection.gatt, BluetoothGatt.GATT_SUCCESS);
            }
        } else {
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC.
            connection = new Connection(new BleDevice(bluetoothAdapter.getRemoteDevice(mac)));
            connection.callbacks.add(callback);
            // Stored before open, because open can fail at once and retryOrFail then removes this
            // entry from the map.
            connections.put(mac, connection);
            connection.open();
        }
        // Null while a retry is waiting or when connectGatt returned none.
        return connection.gatt;
    }

    /**
     * Subscribes to a characteristic's notifications: the descriptor write is answered by
     * onNotifySuccess, or onNotifyFailure after the operation timeout; changes follow.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, notifyUuid);
        // A missing service or characteristic, or a refused local enable, fails at once without
        // touching the descriptor.
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "notify characteristic not available"));
            return;
        }
        // Keyed by characteristic UUID, so a second notify on the same characteristic replaces the
        // earlier callback.
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the configuration descriptor the local enable is all that can be done, and it
        // counts as success.
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        connection.pendingNotify = characteristic;
        // The timeout is posted before the write so that failOperation can remove it when
        // writeDescriptor refuses at once.
        mainHandler.postDelayed(connection.operationTimeout, operateTimeout);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.failOperation(new BleException(BleException.ERROR_CODE_GATT, "write descriptor failed"));
        }
    }

    /**
     * Turns off notifications of one characteristic; false when the device is not connected or
     * has no such characteristic.
     */
    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, notifyUuid);
        if (characteristic == null) {
            return false;
        }
        // Removed first, so changes stop reaching the callback even when the calls below fail.
        connection.notifyCallbacks.remove(characteristic.getUuid());
        if (!connection.gatt.setCharacteristicNotification(characteristic, false)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // True only means the descriptor write was queued; no answer is awaited for it.
            return connection.gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    /**
     * Writes the data in packets of the split size, each after the previous one was acknowledged;
     * a packet not acknowledged within the operation timeout fails the write. A write asked for
     * while another is under way follows it.
     */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        // Only an open connection can write; an empty or null payload fails with the same error as
        // a missing characteristic.
        Connection connection = connected(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUuid, writeUuid);
        if (characteristic == null || data == null || data.length == 0) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "write characteristic not available"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        // Example: 45 bytes with a split of 20 take from 0, 20 and 40, giving ranges 0 to 20, 20
        // to 40 and 40 to 45.
        for (int from = 0; from < data.length; from += splitWriteNum) {
            packets.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + splitWriteNum)));
        }
        connection.writes.add(new Write(characteristic, packets, callback));
        // Starts this write only when no other is under way, so writes run one at a time in the
        // order they were asked for.
        connection.nextWrite();
    }

    public void disconnect(BleDevice bleDevice) {
        // Uses the connection whether open or still connecting, so this also stops an attempt or a
        // waiting retry.
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.end(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    public void disconnectAllDevice() {
        // The map's iterator tolerates the removals that end makes while it runs.
        for (Connection connection : connections.values()) {
            connection.end(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Connection connection = mac == null ? null : connections.get(mac);
        // True only after services were discovered, not while still connecting.
        return connection != null && connection.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                list.add(connection.bleDevice);
            }
        }
        return list;
    }

    /**
     * Stops scanning and ends every connection, those still connecting too.
     */
    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    /** The connection to the device, open or being opened; null when there is none. */
    private Connection connection(BleDevice bleDevice) {
        // The lookup uses the exact MAC string the connection was stored under in connect.
        return bleDevice == null || bleDevice.getMac() == null ? null : connections.get(bleDevice.getMac());
    }

    /** The open connection (services discovered) to the device, or null. */
    private Connection connected(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        return connection != null && connection.connected ? connection : null;
    }

    /** A write in progress: its packets and the next one to send. */
    private static class Write {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        /**
         * Index of the next packet to send; each acknowledgement advances it.
         */
        int next;

        Write(BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /**
     * One connection from connect to its end. The GATT events arrive on binder threads and are
     * handled on the main thread; those of a gatt already given up are dropped.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        /** The callbacks of every connect to this device while the connection lasts. */
        final List<BleGattCallback> callbacks = new ArrayList<>();
        /**
         * The current attempt's gatt; null between attempts and after the end. Handlers compare
         * events against it to drop those of earlier attempts.
         */
        BluetoothGatt gatt;
        /**
         * Attempts already failed, compared with reConnectCount.
         */
        private int attempts;
        /**
         * Set once, when services are discovered; the connection leaves the map on its end rather
         * than being reset.
         */
        boolean connected;
        private boolean ended;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        /** The characteristic whose notification descriptor write is awaited. */
        BluetoothGattCharacteristic pendingNotify;
        /**
         * The write whose current packet awaits acknowledgement; at most one at a time.
         */
        Write pendingWrite;
        /**
         * Writes waiting, oldest first.
         */
        final List<Write> writes = new ArrayList<>();
        private final Runnable connectTimeout = () -> retryOrFail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
        /**
         * Kept as a field so end can cancel a retry that is still waiting.
         */
        private final Runnable reopen = this::open;
        /**
         * One runnable shared by notify and write, so removeCallbacks clears it whichever
         * operation is pending.
         */
        final Runnable operationTimeout = () -> failOperation(new BleException(BleException.ERROR_CODE_TIMEOUT, "operation timeout"));

        Connection(BleDevice bleDevice) {
            this.bleDevice = bleDevice;
        }

        void open() {
            BleLog.d("connect " + bleDevice.getMac() + ", attempt " + (attempts + 1));
            // The timeout is posted before connectGatt so that it covers the whole attempt
            // including discovery; retryOrFail removes it again if connectGatt returns null.
            mainHandler.postDelayed(connectTimeout, connectOverTime);
            // With autoConnect false this is a direct connection attempt, and this object receives
            // its GATT events.
            gatt = bleDevice.getDevice().connectGatt(context, false, this);
            if (gatt == null) {
                retryOrFail(new BleException(BleException.ERROR_CODE_GATT, "connectGatt failed"));
            }
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String uuid) {
            // UUID.fromString throws IllegalArgumentException for a malformed UUID string.
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
        }

        /**
         * Example with reConnectCount 2: failures at attempts 0 and 1 schedule a reopen, and the
         * one at attempt 2 reports onConnectFail, so three attempts run in all.
         */
        private void retryOrFail(BleException exception) {
            mainHandler.removeCallbacks(connectTimeout);
            BluetoothGatt old = gatt;
            gatt = null;
            if (old != null) {
                // The failed gatt is disconnected and closed, and gatt is already null, so its
                // late events are dropped.
                old.disconnect();
                old.close();
            }
            if (attempts++ < reConnectCount) {
                mainHandler.postDelayed(reopen, reConnectInterval);
            } else {
                ended = true;
                // Removes the entry only if it still maps to this object, leaving a newer
                // connection under the same MAC in place.
                connections.remove(bleDevice.getMac(), this);
                BleLog.d("connect " + bleDevice.getMac() + " failed: " + exception);
                // Iterates a copy, since a callback may connect again and add to the list.
                for (BleGattCallback callback : new ArrayList<>(callbacks)) {
                    callback.onConnectFail(bleDevice, exception);
                }
            }
        }

        /** Ends the connection, open or still connecting: closes it and reports the end once. */
        void end(boolean active, int status) {
            // Repeated calls return here, so the end is reported once.
            if (ended) {
                return;
            }
            ended = true;
            connections.remove(bleDevice.getMac(), this);
            mainHandler.removeCallbacks(connectTimeout);
            mainHandler.removeCallbacks(reopen);
            mainHandler.removeCallbacks(operationTimeout);
            notifyCallbacks.clear();
            pendingNotify = null;
            pendingWrite = null;
            writes.clear();
            BluetoothGatt old = gatt;
            gatt = null;
            if (old != null) {
                // When the link already dropped, active is false and the gatt is only closed.
                if (active) {
                    old.disconnect();
                }
                old.close();
            }
            BleLog.d("disconnected " + bleDevice.getMac() + (active ? " by the app" : ""));
            for (BleGattCallback callback : new ArrayList<>(callbacks)) {
                // Callbacks receive the closed gatt and the status passed in, GATT_SUCCESS for an
                // end asked for by the app.
                callback.onDisConnected(active, bleDevice, old, status);
            }
        }

        /** Starts the next waiting write unless one is under way. */
        void nextWrite() {
            // Nothing starts after the end, and a write already under way keeps later ones
            // waiting.
            if (pendingWrite == null && !writes.isEmpty() && !ended) {
                pendingWrite = writes.remove(0);
                writeNext();
            }
        }

        void writeNext() {
            Write write = pendingWrite;
            // Each packet gets its own timeout, removed when the acknowledgement arrives.
            mainHandler.postDelayed(operationTimeout, operateTimeout);
            write.characteristic.setValue(write.packets.get(write.next));
            if (!gatt.writeCharacteristic(write.characteristic)) {
                failOperation(new BleException(BleException.ERROR_CODE_GATT, "write characteristic failed"));
            }
        }

        /**
         * Both pending slots are cleared because the one timeout may belong to either operation;
         * the failed notify callback is removed so no changes reach it afterwards.
         */
        void failOperation(BleException exception) {
            mainHandler.removeCallbacks(operationTimeout);
            BluetoothGattCharacteristic notify = pendingNotify;
            Write write = pendingWrite;
            pendingNotify = null;
            pendingWrite = null;
            if (notify != null) {
                BleNotifyCallback notifyCallback = notifyCallbacks.remove(notify.getUuid());
                if (notifyCallback != null) {
                    notifyCallback.onNotifyFailure(exception);
                }
            }
            if (write != null) {
                write.callback.onWriteFailure(exception);
                // After a failed write the next waiting write starts.
                nextWrite();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            // GATT events come on binder threads, so handling moves to the main thread; events of
            // an earlier attempt's gatt or after the end are ignored.
            runOnMain(() -> {
                if (ended || g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery is asked for only while not connected, so a repeated connected
                    // state does nothing.
                    if (!connected && !g.discoverServices()) {
                        retryOrFail(new BleException(BleException.ERROR_CODE_GATT, "discover services failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        // A drop after discovery ends the connection with onDisConnected false; a
                        // drop before it counts as a failed attempt.
                        end(false, status);
                    } else {
                        retryOrFail(new BleException(BleException.ERROR_CODE_GATT, "connect failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            runOnMain(() -> {
                // A second discovery result after the connection is open is ignored.
                if (ended || g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    retryOrFail(new BleException(BleException.ERROR_CODE_GATT, "discover services failed, status " + status));
                    return;
                }
                // The connect timeout is removed only here, so it covers discovery as well as the
                // link.
                mainHandler.removeCallbacks(connectTimeout);
                connected = true;
                BleLog.d("connected " + bleDevice.getMac());
                for (BleGattCallback callback : new ArrayList<>(callbacks)) {
                    // A callback may disconnect inside onConnectSuccess; the rest then get
                    // onDisConnected instead of a success.
                    if (!ended) {
                        callback.onConnectSuccess(bleDevice, g, status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            runOnMain(() -> {
                BluetoothGattCharacteristic notify = pendingNotify;
                // Only the answer for the characteristic awaited by notify counts, compared by
                // object identity; answers to stopNotify's writes find nothing pending and are
                // dropped.
                if (ended || g != gatt || notify == null || descriptor.getCharacteristic() != notify) {
                    return;
                }
                mainHandler.removeCallbacks(operationTimeout);
                pendingNotify = null;
                BleNotifyCallback notifyCallback = notifyCallbacks.get(notify.getUuid());
                // The callback may have been removed by stopNotify meanwhile; then nothing is
                // reported.
                if (notifyCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallbacks.remove(notify.getUuid());
                    notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "notify failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            runOnMain(() -> {
                Write write = pendingWrite;
                if (ended || g != gatt || write == null) {
                    return;
                }
                mainHandler.removeCallbacks(operationTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    pendingWrite = null;
                    write.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write failed, status " + status));
                    nextWrite();
                } else if (++write.next < write.packets.size()) {
                    writeNext();
                } else {
                    // After the last packet the slot is freed and the next waiting write starts.
                    pendingWrite = null;
                    nextWrite();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older Android versions call this overload, and the value is read from the
            // characteristic.
            changed(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Newer Android versions call this overload with the value passed in.
            changed(g, characteristic, value);
        }

        private void changed(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, byte[] value) {
            // The value is copied here: the stack reuses the characteristic for the next notification.
            final byte[] data = value == null ? new byte[0] : value.clone();
            // A change is delivered only while the connection lasts and a callback is registered
            // for its characteristic.
            runOnMain(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                if (!ended && g == gatt && notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(data);
                }
            });
        }
    }

    private static class BleManagerHolder {
        private static final BleManager sBleManager = new BleManager();
    }
}
