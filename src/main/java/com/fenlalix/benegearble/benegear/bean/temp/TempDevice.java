/*
 * Temperature sensor built on a BleDevice; BeneGearPresenter.downloadTempHardDiskData downloads
 * its temperature records.
 */
package com.fenlalix.benegearble.benegear.bean.temp;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.data.BleDevice;

public class TempDevice extends BaseDevice {

    public TempDevice(BleDevice bleDevice) {
        super(bleDevice);
    }
}
