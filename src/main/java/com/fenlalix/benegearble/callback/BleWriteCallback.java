package com.fenlalix.benegearble.callback;

import com.fenlalix.benegearble.exception.BleException;

/**
 * Progress of one write, as BleManager.write reports it on the main thread.
 */
public abstract class BleWriteCallback {

    /**
     * One packet was written.
     *
     * @param current   packets written so far, 1 to total
     * @param total     packets the data was split into
     * @param justWrite the bytes of this packet
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
