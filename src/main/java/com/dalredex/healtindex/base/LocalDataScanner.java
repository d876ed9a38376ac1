/*
 * Keeps, for the whole app, the newest HRV package received from each nearby device during a BLE
 * scan. scan starts the facade's scan and a one-second timer, but only when no scan is marked
 * active. Each discovery overwrites the map entry for its MAC, and each timer tick drops entries
 * older than 30 seconds, posting BindDeviceMissEvent when a dropped device carries the saved
 * device name. The getters read that map and return null or -1 for a device not in it. cancelScan
 * stops the timer and the scan, while close tears down the BLE layer without touching the map or
 * the timer.
 */
package com.dalredex.healtindex.base;

import android.util.Log;

import com.fenlalix.benegearble.BeneGearBle;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.dalredex.healtindex.event.BindDeviceMissEvent;
import com.dalredex.healtindex.utils.LogUtils;
import com.dalredex.healtindex.utils.SharedpreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LocalDataScanner {


    private String TAG = "LocalDataScanner";

    /**
     * Seconds. Expiry uses three times this plus 6, so 8*3+6 = 30 seconds without a fresh package.
     */
    public static final int SCAN_OVERTIME = 8; //s

    /**
     * Set before the scan is requested and cleared by finish, error or cancelScan. While it is
     * set, scan() does nothing, so no second listener or timer is created.
     */
    private boolean isScan;


    /**
     * Holder idiom: the instance is built on the first getInstance call, guarded by class
     * initialisation.
     */
    private static class SingletonHolder {
        private static final LocalDataScanner mInstance = new LocalDataScanner();
    }

    public static LocalDataScanner getInstance() {
        return SingletonHolder.mInstance;
    }


    /**
     * Newest package per device, keyed by MAC. Entries come only from discoveries that carry a
     * device, so getDevice on a stored value is non-null.
     */
    private Map<String, HRVPackage> map = new HashMap<>();


    /**
     * Builds a new list from the map's values in HashMap order, which is unspecified and can
     * differ between calls.
     */
    public List<HRVDevice> getDevicesList() {

        List<HRVDevice> list = new ArrayList<>();

        for (Map.Entry<String, HRVPackage> entry : map.entrySet()) {
            list.add(entry.getValue().getDevice());
        }

        return list;
    }

    public List<HRVPackage> getPackagesList() {


        List<HRVPackage> list = new ArrayList<>();

        for (Map.Entry<String, HRVPackage> entry : map.entrySet()) {
            Log.d("adadadadda", entry.getKey());
            Log.d("adadadadda", entry.getValue().toString());
            list.add(entry.getValue());
        }


        return list;
    }

    /**
     * Returns null for a MAC that was never seen or has already expired.
     */
    public HRVPackage getLastPackage(String deviceMac) {

        return map.get(deviceMac);
    }

    public HRVDevice getHRVDevice(String deviceMac) {

        if (map.containsKey(deviceMac)) {
            return map.get(deviceMac).getDevice();
        }

        return null;
    }

    public void scan() {

        if (!isScan) {
            isScan = true;
            BeneGearBle.getInstance().scan(new OnScanListener() {
                @Override
                public void onScanStarted() {
                    LogUtils.d(TAG, "onScanStarted");
                }

                @Override
                public void onScanError(String errorMessage) {
                    LogUtils.d(TAG, "onScanError=" + errorMessage);
                    // Cleared so scan() can start again; the expiry timer goes on until cancelScan
                    // or the next scan replaces it.
                    isScan = false;
                }

                @Override
                public void onScanFinish() {
                    isScan = false;
                    LogUtils.d(TAG, "onScanFinish");
                }

                @Override
                public void onHRVDiscovery(HRVPackage hrvpackage) {

                    if (hrvpackage.getDevice() != null) {
                        Log.d("sadaddada", hrvpackage.toString());
                        Log.d("sadaddada", hrvpackage.getDevice().getMac());
                        // Replacing the entry with the newest package keeps the device from
                        // expiring, because clearOverTimeSensor measures age from the stored
                        // package's timestamp.
                        map.put(hrvpackage.getDevice().getMac(), hrvpackage);
                        Log.d("sadaddada", "------------------------\n");
                    }
                }
            });

            // Started right after the scan request, whatever the scan's later outcome.
            intervalClearSensorData();
        }
    }

    /**
     * 每隔一定时间间隔清楚超时设备
     */
    private void intervalClearSensorData() {

        // Checks for expired devices every second and delivers the checks on the main thread. A
        // timer left by a scan that ended on its own is stopped first, so only one runs.
        stopIntervalClear();
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that stopIntervalClear can end this timer.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        clearOverTimeSensor();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Disposable disposable;

    /**
     * Disposes a live timer and drops the handle; a handle that is already disposed is left in
     * place.
     */
    private void stopIntervalClear() {

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Empties the map only. The scan and timer are not stopped, so devices come back on their next
     * discovery.
     */
    public void clearAllSensor() {

        map.clear();
    }

    /**
     * Runs on the main thread, once per timer tick.
     */
    private void clearOverTimeSensor() {

        long curMillis = System.currentTimeMillis();

        // Removes entries through the iterator, because removing from the map while looping over
        // its entry set would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<String, HRVPackage>> it = map.entrySet().iterator(); it.hasNext(); ) {
            HRVPackage hrvPackage = it.next().getValue();
            long newTimeStamp = hrvPackage.getTimestamp();

            // Age in whole seconds, truncated. At 30.9 s the value is 30 and the entry is kept; at
            // 31 s the value is 31 and the check below removes it.
            long time = (curMillis - newTimeStamp) / 1000;

            if (time > SCAN_OVERTIME * 3 + 6) {
                it.remove();

                // Matches the stored device name from preferences against the device's name, not
                // its MAC. When no name is stored, nothing is posted.
                if (SharedpreferencesUtils.getDeviceName() != null &&
                        SharedpreferencesUtils.getDeviceName().equals(hrvPackage.getDevice().getDeviceName())) {
                    EventBus.getDefault().post(new BindDeviceMissEvent());
                }
            }
        }
    }


    /**
     * 设备是否在发射
     */
    public boolean isDeviceAlive(EEGDevice device) {

        // True while the map holds a package for this MAC. With the timer running, that means one
        // arrived within roughly the last 30 seconds and the map has not been cleared since.
        return map.containsKey(device.getMac());
    }

    /**
     * Stops the expiry timer, also one left by a scan that ended on its own, but keeps the map;
     * the scan itself is cancelled only while it is marked active.
     */
    public void cancelScan() {
        stopIntervalClear();
        if (isScan) {
            isScan = false;
            BeneGearBle.getInstance().cancelScan();
            LogUtils.d(TAG, "cancelScan");
        }
    }

    /**
     * 获取平均RR间期
     */
    public int getMeanRRI(HRVDevice device) {

        // device must not be null. A device missing from the map gives -1, and the same holds for
        // getLFHF below.
        HRVPackage pg = map.get(device.getMac());
        if (pg != null) {
            return pg.getMeanRRI();
        }
        return -1;
    }

    /**
     * 获取自主神经指数 LF/HF
     */
    public float getLFHF(HRVDevice device) {
        HRVPackage pg = map.get(device.getMac());
        if (pg != null) {
            return pg.getLF_HF();
        }
        return -1;
    }


    /**
     * 获取心率
     */
    public int getHR(HRVDevice device) {
        // Unlike the neighbouring getters, this one accepts a null device and returns -1 for it.
        int hr = -1;

        if (device != null) {
            String mac = device.getMac();
            HRVPackage pg = map.get(mac);

            if (pg != null) {
                hr = pg.getHr();
            }
        }


        return hr;
    }

    /**
     * 获取电量
     */
    public int getBattery(HRVDevice device) {

        // device must not be null here; a MAC missing from the map leaves the result at -1.
        String mac = device.getMac();

        int battery = -1;

        HRVPackage pg = map.get(mac);

        if (pg != null) {
            battery = pg.getBattery();
        }


        return battery;
    }


    /**
     * Destroys the BLE layer only, through the facade so that a scan without limit ends too; the
     * map and timer are left as they are.
     */
    public void close() {
        BeneGearBle.getInstance().destroy();
    }
}
