package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * Notifications of one characteristic, as BleManager.notify reports them on the main thread.
 */
public abstract class BleNotifyCallback {

    /** The device accepted the subscription; changes follow. */
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification, a copy of the value the device sent. */
    public abstract void onCharacteristicChanged(byte[] data);
}
