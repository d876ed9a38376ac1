package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * The failure of one write, as BleManager.write reports it on the main thread.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteFailure(BleException exception);
}
