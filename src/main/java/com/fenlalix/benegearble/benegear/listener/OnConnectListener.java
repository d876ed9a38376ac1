package com.fenlalix.benegearble.benegear.listener;

import android.bluetooth.BluetoothGatt;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.exception.BleException;

public interface OnConnectListener {

    void onStartConnect();

    void onConnectFail(BaseDevice device, BleException exception);

    void onConnectSuccess(BaseDevice device, BluetoothGatt gatt, int status);

    /**
     * @param isActiveDisConnected true when the app disconnected, false when the link dropped
     */
    void onDisConnected(boolean isActiveDisConnected, BaseDevice device, BluetoothGatt gatt, int status);
}
