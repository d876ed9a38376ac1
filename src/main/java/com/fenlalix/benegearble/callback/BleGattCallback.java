package com.fenlalix.benegearble.callback;

import android.bluetooth.BluetoothGatt;

import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;

/**
 * Connection events of one device, as BleManager.connect reports them.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * @param isActiveDisConnected true when the app asked for the disconnection, false when the
     *                             link dropped
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
