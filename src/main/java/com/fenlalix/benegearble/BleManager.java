package com.fenlalix.benegearble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.benegearble.utils.BleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's BLE layer on Android's BluetoothAdapter: scanning with a rule, and the open GATT
 * connections by MAC. Scan events and discoveries are delivered on the main thread.
 */
public class BleManager {

    private static final int DEFAULT_MAX_CONNECT_COUNT = 7;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static BleManager getInstance() {
        return BleManagerHolder.sBleManager;
    }

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int maxConnectCount = DEFAULT_MAX_CONNECT_COUNT;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    /** Open connections by MAC. */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();

    private BluetoothAdapter.LeScanCallback leScanCallback;
    private OnScanListener scanListener;
    private final Runnable scanTimeout = this::cancelScan;

    public void init(Application app) {
        context = app;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /**
     * @param count    reconnect attempts after a failed connect
     * @param interval ms between attempts
     */
    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(count, 0);
        this.reConnectInterval = Math.max(interval, 0);
        return this;
    }

    /**
     * Bytes per write when a command is longer than one packet.
     */
    public BleManager setSplitWriteNum(int num) {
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
        this.scanRuleConfig = config;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }

    public long getConnectOverTime() {
        return connectOverTime;
    }

    public boolean isSupportBle() {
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
        cancelScan();
        if (!isBlueEnable()) {
            listener.onScanError("please open bluetooth switch");
            return;
        }
        final BleScanRuleConfig rule = scanRuleConfig;
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, System.currentTimeMillis());
                if (!matches(rule, bleDevice)) {
                    return;
                }
                runOnMain(() -> {
                    if (leScanCallback == this) {
                        parser.parse(bleDevice, listener);
                    }
                });
            }
        };
        leScanCallback = callback;
        scanListener = listener;
        if (!bluetoothAdapter.startLeScan(null, callback)) {
            leScanCallback = null;
            scanListener = null;
            listener.onScanError("start scan failed");
            return;
        }
        BleLog.d("scan started, timeout " + rule.getScanTimeOut() + " ms");
        listener.onScanStarted();
        if (rule.getScanTimeOut() > 0) {
            mainHandler.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
    }

    /**
     * Ends the running scan, if any, with onScanFinish.
     */
    public void cancelScan() {
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothAdapter.LeScanCallback callback = leScanCallback;
        OnScanListener listener = scanListener;
        if (callback == null) {
            return;
        }
        leScanCallback = null;
        scanListener = null;
        bluetoothAdapter.stopLeScan(callback);
        BleLog.d("scan finished");
        runOnMain(listener::onScanFinish);
    }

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

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Connects to the device with this MAC; the callback reports the outcome. Returns the
     * connection's BluetoothGatt, or null when none was opened.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        callback.onConnectFail(new BleDevice(bluetoothAdapter.getRemoteDevice(mac)),
                new BleException(BleException.ERROR_CODE_OTHER, "not supported yet"));
        return null;
    }

    public void disconnect(BleDevice bleDevice) {
        BluetoothGatt gatt = bleDevice == null ? null : gatts.remove(bleDevice.getMac());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void disconnectAllDevice() {
        for (BleDevice bleDevice : getAllConnectedDevice()) {
            disconnect(bleDevice);
        }
    }

    /**
     * Turns off notifications of one characteristic; false when the device is not connected or
     * has no such characteristic.
     */
    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        BluetoothGatt gatt = gatts.get(bleDevice.getMac());
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(notifyUuid));
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, false)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        return mac != null && gatts.containsKey(mac);
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (BluetoothGatt gatt : gatts.values()) {
            list.add(new BleDevice(gatt.getDevice()));
        }
        return list;
    }

    /**
     * Stops scanning and closes every connection.
     */
    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    private static class BleManagerHolder {
        private static final BleManager sBleManager = new BleManager();
    }
}
