/*
 * Wraps a scanned BleDevice as an ECG125 sensor, adding nothing to BaseDevice.
 */
package com.fenlalix.benegearble.benegear.bean.ecg125;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class ECG125Device extends BaseDevice {

    public ECG125Device(BleDevice bleDevice) {
        super(bleDevice);
    }
}
