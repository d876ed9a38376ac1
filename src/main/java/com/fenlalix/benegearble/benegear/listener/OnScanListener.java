package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;

/**
 * Scan events. Discoveries arrive on the main thread, one per parsed advert; a listener
 * overrides the kinds it wants besides HRV.
 */
public interface OnScanListener {

    void onScanStarted();

    void onScanError(String errorMessage);

    /**
     * The scan ended: its time ran out or it was cancelled.
     */
    void onScanFinish();

    void onHRVDiscovery(HRVPackage hrvPackage);

    default void onEEGDiscovery(EEGPackage eegPackage) {
    }

    default void onECG125Discovery(ECG125Package ecg125Package) {
    }

    default void onECGPlusDiscovery(ECGPlusPackage ecgPlusPackage) {
    }
}
