/*
 * A lazily made singleton with no state. It sends each advert, by its name prefix, to one static
 * parser and passes a non-null package to the matching listener callback on the calling thread.
 */
package com.fenlalix.benegearble.benegear.core;

import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.core.parser.ECG125PackageParser;
import com.fenlalix.benegearble.benegear.core.parser.ECGPlusPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.EEGPackageParser;
import com.fenlalix.benegearble.benegear.core.parser.HRVPackageParser;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.data.BleDevice;

/**
 * Turns a scanned advert into a package of its device kind. The kind comes from the advertised
 * name's prefix (HRV, EEG, ECG125, ECGPlus, any case); other devices and adverts the kind's parser
 * rejects are dropped.
 */
public class BeneGearDeviceParser {

    /**
     * Created by the first getInstance and cleared by destroy. Both lock the class.
     */
    private static BeneGearDeviceParser instance;

    public static synchronized BeneGearDeviceParser getInstance() {
        if (instance == null) {
            instance = new BeneGearDeviceParser();
        }
        return instance;
    }

    /**
     * A null name or scan record, an unknown prefix, or a parser returning null each end the call
     * silently, so the listener hears only of packages that decoded.
     */
    public void parse(BleDevice bleDevice, OnScanListener listener) {
        String name = bleDevice.getName();
        byte[] record = bleDevice.getScanRecord();
        if (name == null || record == null) {
            return;
        }
        // Matching checks only the start and ignores case. For example, "hrv-01" goes to
        // HRVPackageParser, while "MyHRV" matches nothing.
        if (hasPrefix(name, "HRV")) {
            HRVPackage pkg = HRVPackageParser.parse(record, bleDevice);
            if (pkg != null) listener.onHRVDiscovery(pkg);
        } else if (hasPrefix(name, "EEG")) {
            EEGPackage pkg = EEGPackageParser.parse(record, bleDevice);
            if (pkg != null) listener.onEEGDiscovery(pkg);
        } else if (hasPrefix(name, "ECG125")) {
            ECG125Package pkg = ECG125PackageParser.parse(record, bleDevice);
            if (pkg != null) listener.onECG125Discovery(pkg);
        } else if (hasPrefix(name, "ECGPlus")) {
            ECGPlusPackage pkg = ECGPlusPackageParser.parse(record, bleDevice);
            if (pkg != null) listener.onECGPlusDiscovery(pkg);
        }
    }

    private static boolean hasPrefix(String name, String prefix) {
        // regionMatches returns false, rather than throwing, for a name shorter than the prefix.
        return name.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Drops the instance; the next getInstance makes a new one.
     */
    public void destroy() {
        // Holds the same lock as getInstance. Callers keeping the old object can go on using it.
        synchronized (BeneGearDeviceParser.class) {
            instance = null;
        }
    }
}
