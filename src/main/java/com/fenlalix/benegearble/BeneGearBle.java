/*
 * A facade over BleManager and BeneGearPresenter that scans for, connects to, and sends commands
 * to EEG, HRV, ECG Plus and temperature devices. A request method first checks its listener,
 * throwing IllegalArgumentException when it is null. It then checks its inputs and, for most
 * requests, the environment through check(). Some requests also compare the connected-device count
 * with BleManager's maximum before the presenter takes over and reports results through the same
 * listener. init must run before scanning or downloading, because check() needs the stored
 * Application and the scan passes on the parser that init fetches. Scan state shared between scan,
 * cancelScan and initScanRule lives in the isUnlimited and isActCancelScan flags.
 */
package com.fenlalix.benegearble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenlalix.benegearble.benegear.bean.BaseDevice;
import com.fenlalix.benegearble.benegear.bean.Instruction;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusHardDiskData;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGHardDiskData;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGModeType;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVHardDiskData;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.bean.temp.TempDevice;
import com.fenlalix.benegearble.benegear.bean.temp.Temperature;
import com.fenlalix.benegearble.benegear.core.BeneGearDeviceParser;
import com.fenlalix.benegearble.benegear.core.BeneGearPresenter;
import com.fenlalix.benegearble.benegear.listener.OnConnectListener;
import com.fenlalix.benegearble.benegear.listener.OnDownloadHardDiskDataListener;
import com.fenlalix.benegearble.benegear.listener.OnGetDeviceInfoListener;
import com.fenlalix.benegearble.benegear.listener.OnQueryEEGThresholdListener;
import com.fenlalix.benegearble.benegear.listener.OnReadMemoryDataListener;
import com.fenlalix.benegearble.benegear.listener.OnReviseModeListener;
import com.fenlalix.benegearble.benegear.listener.OnScanListener;
import com.fenlalix.benegearble.benegear.listener.OnSerialNumberListener;
import com.fenlalix.benegearble.benegear.utils.DateUtils;
import com.fenlalix.benegearble.callback.BleGattCallback;
import com.fenlalix.benegearble.data.BleDevice;
import com.fenlalix.benegearble.exception.BleException;
import com.fenlalix.benegearble.scan.BleScanRuleConfig;
import com.fenlalix.benegearble.utils.BleLog;

import java.util.List;

/**
 * Most failures reach the caller as listener callbacks with a message string rather than as
 * exceptions. The exceptions are a null listener, which throws, and connect, which returns null
 * instead.
 */
public class BeneGearBle {
    /**
     * Inclusive level ranges checked by both reviseMode paths: power 1 to 9, focus 1 to 4, control
     * 1 to 7. A value equal to a bound is accepted.
     */
    private static final int POWER_LEVEL_BOTTOM = 1;
    private static final int POWER_LEVEL_TOP = 9;
    private static final int FOCUS_LEVEL_BOTTOM = 1;
    private static final int FOCUS_LEVEL_TOP = 4;
    private static final int CONTROL_LEVEL_BOTTOM = 1;
    private static final int CONTROL_LEVEL_TOP = 7;

    /**
     * Set only by this class's initScanRule, when the given timeout is negative, and read in
     * scan's onScanFinish to decide whether to start again. init configures BleManager directly,
     * so this stays false until initScanRule here is called.
     */
    private boolean isUnlimited;
    /**
     * Returns the one instance held by BeneGearBleHolder, created on the first call.
     */
    public static BeneGearBle getInstance() {
        return BeneGearBleHolder.mInstance;
    }
    /**
     * Taken from BleManager.getInstance() in the constructor. Several methods below call
     * BleManager.getInstance() again instead of using this field.
     */
    private BleManager bleManager;
    /**
     * Null until init runs; check() reports "please first init application" while it is null, so
     * every method that calls check() fails early before init.
     */
    private Application application;
    /**
     * Created per BeneGearBle instance. It receives the validated requests and holds the
     * read-memory listeners that pauseRead and stopRead look up by MAC.
     */
    private BeneGearPresenter beneGearPresenter;
    /**
     * Assigned in init. setDebug and destroy test it for null as their sign that init has run, and
     * scan hands it to BleManager for parsing discovered devices.
     */
    private BeneGearDeviceParser beneGearDeviceParser;
    /**
     * True after cancelScan and false once scan starts a new scan. onScanFinish reads it so that a
     * scan the caller cancelled is not restarted.
     */
    private boolean isActCancelScan = false;

    /**
     * Only the manager and presenter are set up here; the Application, the parser and the BLE
     * settings come from init.
     */
    public BeneGearBle() {
        bleManager = BleManager.getInstance();
        beneGearPresenter = new BeneGearPresenter();
    }

    /**
     * Must be called before scan, the download methods, getDeviceInfo and readDeviceMemory.
     * Without it, check() fails and the parser passed to the scan is null.
     */
    public void init(Application app) {
        this.application = app;
        bleManager.init(app);
        beneGearDeviceParser = BeneGearDeviceParser.getInstance();
        // Default link settings: logging off, 1 and 5000 passed to setReConnectCount, 20 as the
        // split-write size, and 5000 for both the connect and operate timeouts.
        BleManager.getInstance()
                .enableLog(false)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(5000)
                .setOperateTimeout(5000);
        // The default scan rule times out after 30 * 60 * 1000 = 1,800,000 ms. It goes straight to
        // BleManager, so it never marks the scan as unlimited.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(30 * 60 * 1000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * A call made before init changes nothing, because the guard tests the parser that init
     * assigns. After init, the flag goes to both the presenter and BleLog's print switch.
     */
    public void setDebug(boolean flag) {
        if (beneGearDeviceParser != null) {
            beneGearPresenter.setDebug(flag);
            BleLog.isPrint = flag;
        }
    }

    /**
     * Convenience form that always asks the presenter to confirm the device.
     */
    public void reviseMode(final EEGDevice device, EEGModeType modeType,
                           int controlOrFocusOrPowerLevel,
                           final OnReviseModeListener callback) {
        this.reviseMode(device, modeType, controlOrFocusOrPowerLevel, true, callback);
    }

    /**
     * 修改模式，若设置的值非法，则通知值越界，不执行修改
     *
     * @param device      设备
     * @param modeType    修改模式类型
     * @param controlOrFocusOrPowerLevel  设置的值
     * @param confirmDevice 是否需要确认设备
     * @param callback    回调
     */
    public void reviseMode(final EEGDevice device, EEGModeType modeType,
                           int controlOrFocusOrPowerLevel,
                           boolean confirmDevice,
                           final OnReviseModeListener callback) {
        // A null listener is the only case that throws. Every other failure below comes after
        // onStart, so the caller always sees onStart before any onError.
        if (callback == null)
            throw new IllegalArgumentException("listener can not be null");
        callback.onStart();
        if (device == null) {
            callback.onError("EEGDevice can not be null");
            return;
        }
        if (modeType == null) {
            callback.onError("EEGModeType can not be null");
            return;
        }
        // The two levels not chosen by modeType stay -1 when handed to the presenter. For example,
        // FOCUS_LEVEL with 3 sends focusLevel 3, controlLevel -1 and controlPowerLevel -1.
        int focusLevel = -1;
        int controlLevel = -1;
        int controlPowerLevel = -1;
        // Each mode checks the value against its own range. For example, FOCUS_LEVEL with 5 fails
        // because 5 > FOCUS_LEVEL_TOP (4), and nothing is sent.
        if (modeType == EEGModeType.FOCUS_LEVEL) {
            if (controlOrFocusOrPowerLevel < FOCUS_LEVEL_BOTTOM || controlOrFocusOrPowerLevel > FOCUS_LEVEL_TOP) {
                callback.onError("focusLevel beyond range");
                return;
            }
            focusLevel = controlOrFocusOrPowerLevel;
        } else if (modeType == EEGModeType.CONTROL_LEVEL) {
            if (controlOrFocusOrPowerLevel < CONTROL_LEVEL_BOTTOM || controlOrFocusOrPowerLevel > CONTROL_LEVEL_TOP) {
                callback.onError("controlLevel beyond range");
                return;
            }
            controlLevel = controlOrFocusOrPowerLevel;
        } else {
            // Any modeType other than FOCUS_LEVEL or CONTROL_LEVEL lands here and is treated as a
            // power level. A value of 10 is rejected because it exceeds 9.
            if (controlOrFocusOrPowerLevel < POWER_LEVEL_BOTTOM || controlOrFocusOrPowerLevel > POWER_LEVEL_TOP) {
                callback.onError("controlPowerLevel beyond range");
                return;
            }
            controlPowerLevel = controlOrFocusOrPowerLevel;
        }
        // The request proceeds only while the connected count is strictly below the maximum. For
        // example, with a maximum of 3 and 3 devices connected, the caller gets the connection
        // error instead of a new link.
        int maxConnectCount = BleManager.getInstance().getMaxConnectCount();
        if (BleManager.getInstance().getAllConnectedDevice().size() < maxConnectCount) {
            beneGearPresenter.reviseMode(device, focusLevel, controlLevel, controlPowerLevel, confirmDevice, callback);
        } else {
            callback.onError("Exceeded the maximum number of connections");
        }
    }


    /**
     * Convenience form for setting all three levels at once, with device confirmation on.
     */
    public void reviseMode(final EEGDevice device,
                           int focusLevel, int controlLevel, int controlPowerLevel,
                           final OnReviseModeListener callback) {
        this.reviseMode(device, focusLevel, controlLevel, controlPowerLevel,true,  callback);
    }

    /**
     * 修改模式，若设置的值非法，则通知值越界，不执行修改
     *
     * @param device        设备
     * @param focusLevel    专注度
     * @param controlLevel  控制级别
     * @param controlPowerLevel 控制功率
     * @param confirmDevice 是否需要确认设备
     * @param onReviseModeListener     回调
     */
    public void reviseMode(EEGDevice device, int focusLevel, int controlLevel, int controlPowerLevel, boolean confirmDevice, final
    OnReviseModeListener onReviseModeListener) {
        if (onReviseModeListener == null)
            throw new IllegalArgumentException("listener can not be null");
        onReviseModeListener.onStart();
        if (device == null) {
            onReviseModeListener.onError("device can not be null");
            return;
        }
        // Unlike the modeType form, all three levels must be valid here. They are checked in the
        // order focus, control, power, and only the first failure is reported: (2, 0, 5) yields
        // "controlLevel beyond range".
        if (focusLevel < FOCUS_LEVEL_BOTTOM || focusLevel > FOCUS_LEVEL_TOP) {
            onReviseModeListener.onError("focusLevel beyond range");
            return;
        }
        if (controlLevel < CONTROL_LEVEL_BOTTOM || controlLevel > CONTROL_LEVEL_TOP) {
            onReviseModeListener.onError("controlLevel beyond range");
            return;
        }
        if (controlPowerLevel < POWER_LEVEL_BOTTOM || controlPowerLevel > POWER_LEVEL_TOP) {
            onReviseModeListener.onError("controlPowerLevel beyond range");
            return;
        }
        // Same strict below-maximum connection rule as the modeType form, applied after all range
        // checks pass.
        int maxConnectCount = BleManager.getInstance().getMaxConnectCount();
        if (BleManager.getInstance().getAllConnectedDevice().size() < maxConnectCount) {
            beneGearPresenter.reviseMode(device,focusLevel,controlLevel,controlPowerLevel, confirmDevice, onReviseModeListener);
        } else {
            onReviseModeListener.onError("Exceeded the maximum number of connections");
        }
    }

    /**
     * 查询脑电阈值
     * @param device
     * @param retry
     * @param onQueryEEGThresholdListener
     */
    public void queryEEGThresholdValue(EEGDevice device, boolean retry, OnQueryEEGThresholdListener onQueryEEGThresholdListener) {
        // No range check applies here, and retry is passed to the presenter unchanged.
        if (onQueryEEGThresholdListener == null)
            throw new IllegalArgumentException("listener can not be null");
        onQueryEEGThresholdListener.onStart();
        if (device == null) {
            onQueryEEGThresholdListener.onError("device can not be null");
            return;
        }
        // This path skips check(), so a missing init, Bluetooth being off, or a missing location
        // permission is not reported here. Only a null device and the connection limit are tested.
        int maxConnectCount = BleManager.getInstance().getMaxConnectCount();
        if (BleManager.getInstance().getAllConnectedDevice().size() < maxConnectCount) {
            beneGearPresenter.queryEEGThresholdValue(device, retry,onQueryEEGThresholdListener);
        } else {
            onQueryEEGThresholdListener.onError("Exceeded the maximum number of connections");
        }
    }


    public void initScanRule(BleScanRuleConfig scanRuleConfig) {
        // A negative scan timeout is taken to mean scanning without limit. It is swapped for a
        // 30-minute rule (30 * 60 * 1000 = 1,800,000 ms) and isUnlimited is set, for this rule
        // only. Only the MAC and device names of the given config are carried into the
        // replacement, so any other setting in it is dropped.
        this.isUnlimited = scanRuleConfig.getScanTimeOut() < 0;
        if (scanRuleConfig.getScanTimeOut() < 0) {
            scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setDeviceMac(scanRuleConfig.getDeviceMac())
                    .setDeviceName(true, scanRuleConfig.getDeviceNames())
                    .setScanTimeOut(30 * 60 * 1000)
                    .build();
        }
        // A config with a zero or positive timeout is passed through unchanged, and isUnlimited is
        // left false.
        bleManager.initScanRule(scanRuleConfig);
    }

    public int getMaxConnectCount() {
        return bleManager.getMaxConnectCount();
    }

    public long getConnectOverTime() {
        return bleManager.getConnectOverTime();
    }

    /**
     * Returns this so that it can be chained with enableLog.
     */
    public BeneGearBle setConnectOverTime(long connectOverTime) {
        bleManager.setConnectOverTime(connectOverTime);
        return this;
    }

    public BeneGearBle enableLog(boolean enable) {
        bleManager.enableLog(enable);
        return this;
    }


    public void scan(final OnScanListener onScanListener) {
        if (onScanListener == null)
            throw new IllegalArgumentException("listen can not be null");
        // Environment problems go to onScanError rather than throwing. The message comes from
        // check(), which returns the first failing condition.
        String err = check();
        if (err != null) {
            onScanListener.onScanError(err);
            return;
        }
        // A scan still running ends for good first. Then the flag records that the caller has not
        // cancelled this scan; cancelScan sets it back to true.
        cancelScan();
        isActCancelScan = false;
        // The listener hears what the caller's listener hears, but a scan without limit that the
        // 30-minute rule ended, and cancelScan did not, goes on with the same listener.
        bleManager.scanWithBackground(new OnScanListener() {
            @Override
            public void onScanStarted() {
                onScanListener.onScanStarted();
            }

            @Override
            public void onScanError(String errorMessage) {
                onScanListener.onScanError(errorMessage);
            }

            @Override
            public void onScanFinish() {
                if (isUnlimited && !isActCancelScan) {
                    // Passing this wrapper again means that the restarted scan reports to the same
                    // forwarding listener. The caller therefore sees one continuous scan and gets
                    // onScanFinish only after cancelScan or when the scan is not unlimited.
                    bleManager.scanWithBackground(this, beneGearDeviceParser);
                } else {
                    onScanListener.onScanFinish();
                }
            }

            @Override
            public void onHRVDiscovery(HRVPackage hrvPackage) {
                onScanListener.onHRVDiscovery(hrvPackage);
            }

            @Override
            public void onEEGDiscovery(EEGPackage eegPackage) {
                onScanListener.onEEGDiscovery(eegPackage);
            }

            @Override
            public void onECG125Discovery(ECG125Package ecg125Package) {
                onScanListener.onECG125Discovery(ecg125Package);
            }

            @Override
            public void onECGPlusDiscovery(ECGPlusPackage ecgPlusPackage) {
                onScanListener.onECGPlusDiscovery(ecgPlusPackage);
            }
        }, beneGearDeviceParser);
    }

    /**
     * Returns the message for the first unmet condition, or null when all pass. The order is
     * Application, then Bluetooth switch, then location permission. With Bluetooth off and no
     * permission, only "please open bluetooth switch" is returned.
     */
    private String check() {
        if (application == null) {
            return "please first init application";
        }
        // Asks BleManager whether the Bluetooth adapter is switched on.
        if (!BleManager.getInstance().isBlueEnable()) {
            return "please open bluetooth switch";
        }

        // Runtime permissions exist only from API 23 (M). On older versions the fine-location
        // check is skipped and the method returns null once Bluetooth is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return "please apply location permission";
            }
        }
        return null;
    }

    /**
     * The flag is set before the manager cancels, so any onScanFinish that the cancel produces
     * already sees the scan as cancelled and does not restart it.
     */
    public void cancelScan() {
        isActCancelScan = true;
        bleManager.cancelScan();
    }

    public boolean isSupportBle() {
        return bleManager.isSupportBle();
    }

    public boolean isBlueEnable() {
        return bleManager.isBlueEnable();
    }

    /**
     * Reports how many devices BleManager currently lists as connected. This is the same count
     * that the request methods compare with getMaxConnectCount.
     */
    public int getConnectedDeviceCount() {
        return bleManager.getAllConnectedDevice().size();
    }

    /**
     * Checks by the device's wrapped BleDevice; the overload below checks by MAC string instead.
     */
    public boolean isConnected(BaseDevice device) {
        return bleManager.isConnected(device.getBleDevice());
    }

    public boolean isConnected(String mac) {
        return bleManager.isConnected(mac);
    }

    /**
     * The timestamp is logged before the listener is checked, so a null listener still produces a
     * log line before the exception.
     */
    public void getDeviceInfo(final BaseDevice device, final OnGetDeviceInfoListener getDeviceInfoListener) {
        BleLog.d("getDeviceInfo----"+DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
        if (getDeviceInfoListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            getDeviceInfoListener.onError(err);
            return;
        }
        int maxConnectCount = BleManager.getInstance().getMaxConnectCount();
        int connectCount = BleManager.getInstance().getAllConnectedDevice().size();
        BleLog.d("maxConnect="+maxConnectCount+",connectCount="+connectCount+","+DateUtils.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
        if (connectCount < maxConnectCount) {
            // Only the wrapped BleDevice reaches the presenter here, whereas readDeviceMemory
            // hands over the whole BaseDevice.
            beneGearPresenter.getDeviceInfo(device.getBleDevice(), getDeviceInfoListener);
        } else {
            getDeviceInfoListener.onError("Exceeded the maximum number of connections");
        }
    }

    public void readDeviceMemory(final BaseDevice device, final OnReadMemoryDataListener readMemoryDataListener) {
        if (readMemoryDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            readMemoryDataListener.onError(err);
            return;
        }
        int maxConnectCount = BleManager.getInstance().getMaxConnectCount();
        int connectCount = BleManager.getInstance().getAllConnectedDevice().size();
        BleLog.d("maxConnect="+maxConnectCount+",connectCount="+connectCount);
        if (connectCount < maxConnectCount) {
            // The presenter keeps this listener under the device's MAC, where pauseRead and
            // stopRead later find it.
            beneGearPresenter.readDeviceMemory(device, readMemoryDataListener);
        } else {
            readMemoryDataListener.onError("Exceeded the maximum number of connections");
        }
    }


    /**
     * Teardown order: the scan is cancelled first, which also blocks an unlimited restart. Then
     * the parser is destroyed, but only if init fetched it. Last, every link is disconnected
     * before BleManager itself is destroyed.
     */
    public void destroy() {
        cancelScan();
        if (beneGearDeviceParser != null) {
            BeneGearDeviceParser.getInstance().destroy();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
    /**
     * Pausing keeps the connection open and the listener registered. It only stops notifications
     * and tells the listener through onPause.
     */
    public void pauseRead(BaseDevice device) {

        // Notifications are stopped on the presenter's service and notify UUID pair, the channel
        // through which device data arrives.
        BleManager.getInstance().stopNotify(device.getBleDevice(), BeneGearPresenter.SERVICE_UUID, BeneGearPresenter.NOTIFY_UUID);

        String key = device.getMac();

        // Listeners are keyed by MAC. If no read is registered for this device, only the
        // notification stop takes effect.
        OnReadMemoryDataListener listener = beneGearPresenter.getReadMemoryDataListener(key);
        if (null != listener){
            listener.onPause();

        }

    }
    /**
     * Stopping, unlike pausing, also disconnects and drops the registered listener. The listener
     * is removed without any callback, so it hears neither onPause nor an error.
     */
    public void stopRead(BaseDevice device) {

        BleManager.getInstance().stopNotify(device.getBleDevice(), BeneGearPresenter.SERVICE_UUID, BeneGearPresenter.NOTIFY_UUID);
        BleManager.getInstance().disconnect(device.getBleDevice());

        String key = device.getMac();

        // The lookup only guards the removal; removing a missing key is never attempted.
        OnReadMemoryDataListener listener = beneGearPresenter.getReadMemoryDataListener(key);
        if (null != listener){
            beneGearPresenter.removeReadMemoryDataListener(key);

        }

    }

    /**
     * 下载心电硬盘数据
     *
     * @param device         ecgLit或ecgPlus
     * @param instruction    需要下载硬盘数据的指令类型
     * @param startTime      起始时间，单位：ms，只下载此后的记录，0为全部
     * @param confirmDevice  是否需要确认设备
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction[] instruction, long startTime, boolean confirmDevice, final OnDownloadHardDiskDataListener<ECGPlusHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // Download requests do not apply the connection-count limit used by getDeviceInfo and
        // readDeviceMemory. The presenter receives the request as soon as check() passes.
        beneGearPresenter.downloadECGPlusHardDiskData(device, instruction, startTime, confirmDevice, onDownloadHardDiskDataListener);
    }

    /**
     * 下载心电硬盘数据
     *
     * @param device                        ecgLit或ecgPlus
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction instruction, final OnDownloadHardDiskDataListener<ECGPlusHardDiskData> onDownloadHardDiskDataListener) {
        // A single instruction is wrapped in a one-element array, with start time 0 (every record) and
        // device confirmation on.
        downloadHardDiskData(device, new Instruction[]{instruction}, 0, true, onDownloadHardDiskDataListener);
    }

    /**
     * 下载心电硬盘数据
     *
     * @param device                        ecgLit或ecgPlus
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(ECGPlusDevice device, final OnDownloadHardDiskDataListener<ECGPlusHardDiskData> onDownloadHardDiskDataListener) {
        // Default ECG set: five instructions, start time 0 (every record) and device confirmation
        // on.
        downloadHardDiskData(device, new Instruction[]{Instruction.HATE, Instruction.NOR_WAREFORM, Instruction.UN_NOR_WAREFORM, Instruction.DENSITY, Instruction.STEP}, 0, true, onDownloadHardDiskDataListener);
    }

    /**
     * 下载心电硬盘数据
     *
     * @param device                        ecgLit或ecgPlus
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(ECGPlusDevice device, Instruction instruction, long startTime, final OnDownloadHardDiskDataListener<ECGPlusHardDiskData> onDownloadHardDiskDataListener) {
        // Single instruction with a caller-chosen start time; device confirmation is always on.
        downloadHardDiskData(device, new Instruction[]{instruction}, startTime, true, onDownloadHardDiskDataListener);
    }


    /**
     * 下载心跳硬盘数据
     * <p>适用于下载：心率变异性、心拍、心拍变异性、心电异常、步数、心电密度数据
     *
     * @param device                        hrv
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param startTime                     起始时间，单位：ms，只下载此后的记录，0为全部
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction[] instruction, long startTime, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // Same as the full HRV form, with device confirmation on.
        downloadHardDiskData(device, instruction, startTime, true, onDownloadHardDiskDataListener);
    }


    /**
     * 下载心跳硬盘数据
     * <p>适用于下载：心率变异性、心拍、心拍变异性、心电异常、步数、心电密度数据
     *
     * @param device                        hrv
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param startTime                     起始时间，单位：ms，只下载此后的记录，0为全部
     * @param confirmDevice                 是否需要确认设备
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction[] instruction, long startTime, boolean confirmDevice, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // The presenter's HRV download path takes the instruction array as given. No null or empty
        // check is made here.
        beneGearPresenter.downloadHRVHardDiskData(device, instruction, startTime, confirmDevice, onDownloadHardDiskDataListener);
    }
    /**
     * 下载心电硬盘数据
     * <p>适用于下载：所有心跳硬盘数据，心电波形数据
     *
     * @param device                        心跳设备
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(HRVDevice device, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // The HRV default adds HATE_VARIATION to the five ECG instructions, six in all, with 0
        // as the start time (every record) and confirmation on.
        downloadHardDiskData(device, new Instruction[]{Instruction.HATE, Instruction.NOR_WAREFORM, Instruction.UN_NOR_WAREFORM, Instruction.DENSITY, Instruction.STEP, Instruction.HATE_VARIATION},  0,true,onDownloadHardDiskDataListener);
    }
    /**
     * 下载心跳硬盘数据
     * <p>适用于下载：心率变异性、心拍、心拍变异性、心电异常、步数、心电密度数据
     *
     * @param device                        hrv
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param onDownloadHardDiskDataListener
     */
    public void downloadHardDiskData(HRVDevice device, Instruction instruction, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // Single HRV instruction, start time 0 (every record), confirmation on.
        downloadHardDiskData(device, new Instruction[]{instruction}, 0,true,onDownloadHardDiskDataListener);
    }
    /**
     * 下载心电硬盘数据
     * <p>适用于下载：心率变异性、心拍、心拍变异性、心电异常、步数、心电密度数据
     *
     * @param device                        心拍设备
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param startTime                     起始时间，单位：ms，只下载此后的记录，0为全部
     */
    public void downloadHardDiskData(HRVDevice device, Instruction instruction, long startTime, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        downloadHardDiskData(device, new Instruction[]{instruction}, startTime,true, onDownloadHardDiskDataListener);
    }


    /**
     * @deprecated 下载所有心跳相关数据
     */
    @Deprecated
    public void downloadNewHardDiskData(HRVDevice device, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // Defaults to the two instructions HRV_HATE and HRV_HATE_VARIATION.
        downloadNewHardDiskData(device, new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION}, onDownloadHardDiskDataListener);
    }

    /**
     * @deprecated 下载所有心跳相关数据
     */
    @Deprecated
    public void downloadNewHardDiskData(HRVDevice device, Instruction[] instruction, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // A null array falls back to the same two-instruction default, so callers may pass null to
        // mean "all heartbeat data".
        if (instruction == null) {
            instruction = new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION};
        }
        // This form has no timeout parameter and passes 0 to the presenter in that position. The
        // instructions go last, after the listener.
        beneGearPresenter.downloadNewHRVHardDiskData(device, 0, onDownloadHardDiskDataListener, instruction);
    }

    /**
     * @deprecated 下载所有心跳相关数据
     */
    @Deprecated
    public void downloadNewHardDiskData(HRVDevice device, int timeout, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        downloadNewHardDiskData(device, new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION}, timeout, onDownloadHardDiskDataListener);
    }

    /**
     * @deprecated 下载所有心跳相关数据
     */
    @Deprecated
    public void downloadNewHardDiskData(HRVDevice device, Instruction[] instruction, int timeout, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        if (instruction == null) {
            instruction = new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION};
        }
        // Same as the form above, but the caller's timeout reaches the presenter instead of 0.
        beneGearPresenter.downloadNewHRVHardDiskData(device, timeout, onDownloadHardDiskDataListener, instruction);
    }

    public void downloadHardDiskData(EEGDevice device,final OnDownloadHardDiskDataListener<EEGHardDiskData> onDownloadHardDiskDataListener){
        // EEG downloads always use Instruction.EEG with device confirmation on. Without a start time
        // argument, 0 is passed.
        downloadHardDiskData(device, Instruction.EEG,0,true,onDownloadHardDiskDataListener);
    }
    /**
     * Caller-chosen start time; Instruction.EEG and confirmation on are fixed.
     */
    public void downloadHardDiskData(EEGDevice device, long startTime, final OnDownloadHardDiskDataListener<EEGHardDiskData> onDownloadHardDiskDataListener){
        downloadHardDiskData(device, Instruction.EEG,startTime,true,onDownloadHardDiskDataListener);
    }

    /**
     * 下载脑电硬盘数据
     * <p>适用于下载：脑电VAS，脑电VAR，脑电波形数据
     *
     * @param device                        eeg
     * @param instruction                   需要下载硬盘数据的指令类型
     * @param startTime                     起始时间，单位：ms，只下载此后的记录，0为全部
     * @param confirmDevice                 是否需要确认设备
     * @param onDownloadHardDiskDataListener
     */
    private void downloadHardDiskData(EEGDevice device, Instruction instruction,long startTime,boolean confirmDevice, final OnDownloadHardDiskDataListener<EEGHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // Handed to the presenter's EEG path, with the instruction always Instruction.EEG from the
        // public callers above.
        beneGearPresenter.downloadEEGHardDiskData(device, instruction,startTime,confirmDevice, onDownloadHardDiskDataListener);
    }

    private void downloadHardDiskData(TempDevice device, final OnDownloadHardDiskDataListener<List<Temperature>> onDownloadHardDiskDataListener) {
        // Delegates to the instruction form below, which fixes the timeout at one day.
        downloadHardDiskData(device, Instruction.TEMP, onDownloadHardDiskDataListener);
    }

    /**
     * Here the caller picks the timeout, while the instruction is always Instruction.TEMP.
     */
    private void downloadHardDiskData(TempDevice device, int timeout ,final OnDownloadHardDiskDataListener<List<Temperature>> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        beneGearPresenter.downloadTempHardDiskData(device, Instruction.TEMP, timeout,onDownloadHardDiskDataListener);
    }

    private void downloadHardDiskData(TempDevice device, Instruction instruction, final OnDownloadHardDiskDataListener<List<Temperature>> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // 24 * 60 * 60 * 1000 = 86,400,000, the number of milliseconds in one day, passed as the
        // timeout.
        beneGearPresenter.downloadTempHardDiskData(device, instruction, 24 * 60 * 60 * 1000,onDownloadHardDiskDataListener);
    }

    /**
     * Stops notifications and disconnects, but unlike stopRead it leaves the presenter's
     * read-memory listeners in place.
     */
    public void stopDownload(BaseDevice device) {
        BleManager.getInstance().stopNotify(device.getBleDevice(), BeneGearPresenter.SERVICE_UUID, BeneGearPresenter.NOTIFY_UUID);
        BleManager.getInstance().disconnect(device.getBleDevice());
    }

    /**
     * No check() or connection-limit test is made here; only the listener and device are validated
     * before the presenter gets the whole BaseDevice.
     */
    public void getSerialNumberID(BaseDevice device, boolean confirmDevice, final OnSerialNumberListener onSerialNumberListener) {
        if (onSerialNumberListener == null) throw new IllegalArgumentException("listener is null");
        if (device == null) {
            onSerialNumberListener.onError("bleDevice is nulll");
            return;
        }
        // confirmDevice is passed through; the two-argument overload below always sends true.
        beneGearPresenter.getSerialNumber(device, confirmDevice, onSerialNumberListener);
    }

    public void getSerialNumberID(BaseDevice device, final OnSerialNumberListener onSerialNumberListener) {
        getSerialNumberID(device, true, onSerialNumberListener);
    }

    /**
     * A null device is ignored silently rather than reported.
     */
    public void disconnect(BaseDevice device) {
        if (device != null) {
            BleManager.getInstance().disconnect(device.getBleDevice());
        }
    }

    /**
     * Connects by the device's MAC string. device must not be null, since getMac is called on it.
     */
    public BluetoothGatt connect(final BaseDevice device, final OnConnectListener onConnectListener) {
        // With no listener there is nothing to report to, so no connection is attempted and null
        // is returned.
        if (onConnectListener == null) return null;
        return BleManager.getInstance().connect(device.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
                onConnectListener.onStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Each callback replaces the manager's BleDevice with the caller's own BaseDevice,
                // so the listener gets back the object it passed to connect.
                onConnectListener.onConnectFail(device, exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                onConnectListener.onConnectSuccess(device, gatt, status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                onConnectListener.onDisConnected(isActiveDisConnected, device, gatt, status);
            }
        });

    }

    /**
     * Like the HRV download, this skips the connection-count limit and goes to the presenter's
     * sync path.
     */
    @Deprecated
    public void syncHardDiskData(HRVDevice device, Instruction[] instruction, long startTime, boolean confirmDevice, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        if (onDownloadHardDiskDataListener == null)
            throw new IllegalArgumentException("listen can not be null");
        String err = check();
        if (err != null) {
            onDownloadHardDiskDataListener.onError(err);
            return;
        }
        // A null array falls back to three instructions: HRV_HATE, HRV_HATE_VARIATION and
        // UN_NOR_WAREFORM.
        if (instruction == null) {
            instruction = new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION, Instruction.UN_NOR_WAREFORM};
        }
        beneGearPresenter.syncHardDiskData(device, instruction, startTime, confirmDevice, onDownloadHardDiskDataListener);
    }
    @Deprecated
    public void syncHardDiskData(HRVDevice device, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // This overload goes to downloadNewHardDiskData rather than to syncHardDiskData. It
        // therefore reaches the presenter's downloadNewHRVHardDiskData with timeout 0.
        downloadNewHardDiskData(device, new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION, Instruction.UN_NOR_WAREFORM}, onDownloadHardDiskDataListener);
    }

    @Deprecated
    public void syncHardDiskData(HRVDevice device, long startTime, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        // The three-instruction default, with the caller's start time and confirmation on, sent
        // through the sync path.
        syncHardDiskData(device, new Instruction[]{Instruction.HRV_HATE, Instruction.HRV_HATE_VARIATION, Instruction.UN_NOR_WAREFORM}, startTime, true, onDownloadHardDiskDataListener);
    }

    @Deprecated
    public void syncHardDiskData(HRVDevice device, Instruction instruction, long startTime, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        syncHardDiskData(device, new Instruction[]{instruction}, startTime, true, onDownloadHardDiskDataListener);
    }

    @Deprecated
    public void syncHardDiskData(HRVDevice device, Instruction[] instruction, long startTime, final OnDownloadHardDiskDataListener<HRVHardDiskData> onDownloadHardDiskDataListener) {
        syncHardDiskData(device, instruction, startTime, true, onDownloadHardDiskDataListener);
    }

    /**
     * The JVM initializes this nested class on its first use, in getInstance. Class initialization
     * runs once under the JVM's lock, so concurrent first calls receive the same object.
     */
    private static class BeneGearBleHolder {
        private static final BeneGearBle mInstance = new BeneGearBle();
    }

}
