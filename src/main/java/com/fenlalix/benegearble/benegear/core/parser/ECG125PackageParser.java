/*
 * Decodes a BLE advertisement from the ECG125 device into an ECG125Package. The raw scan record is
 * split into service UUIDs, and the second UUID's 32 hex digits are cut into fixed two-digit
 * slots. One slot selects which of three readings the last three slots hold. The result carries
 * the heart rate, the selected reading, the version byte and a device wrapper around the given
 * BleDevice.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Device;
import com.fenlalix.benegearble.benegear.bean.ecg125.ECG125Package;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;

public class ECG125PackageParser {

    public static ECG125Package parse(byte[] scanRecord, BleDevice bleDevice) {

        List<ParcelUuid> serviceUuids = ScanRecordUtil.parseFromBytes(scanRecord).getServiceUuids();

        // Returns null when the record lists fewer than two service UUIDs, since the payload is in
        // the second one; a missing list is handled the same way.
        if (serviceUuids == null || serviceUuids.size() <= 1) return null;

        // 数据只保存在第二个
        String hexMsg = serviceUuids.get(1).toString().replace("-", "");

        // With the dashes removed, a UUID string is always 32 hex digits, so these fixed offsets
        // never run past the end. Digits 14–15 give the version, 16–17 are skipped, and 18–23 are
        // joined into one six-digit string for the heart rate.
        int hmVersion = BinaryConversionUtils.hexStrToInt(hexMsg.substring(14,16));
        int hr = BinaryConversionUtils.hexStrToInt(
                hexMsg.substring(18,20)
                        +hexMsg.substring(20,22)
                        +hexMsg.substring(22,24));

        String type = hexMsg.substring(24,26);
        String data1 = hexMsg.substring(26,28);
        String data2 = hexMsg.substring(28,30);
        String data3 = hexMsg.substring(30,32);

        // 数据类型: 30 信号质量, 32 步数, 50 运动强度
        int sq=0;
        int step=0;
        int exerciseIntensity=0;

        DataType dataType = null;

        // Each packet carries only one of these three values; the other two stay 0. An unlisted
        // type leaves all three at 0 and dataType null, while hr and the version are still set.
        switch (type){
            case "30": {
                sq = BinaryConversionUtils.hexStrToInt(data1 + data2 + data3);
                dataType = DataType.SQ;
                break;
            }
            case "32":{
                step=BinaryConversionUtils.hexStrToInt(data1+data2+data3);
                dataType = DataType.STEP;
                break;
            }
            case "50": {
                exerciseIntensity= BinaryConversionUtils.hexStrToInt(data1+data2+data3);
                dataType = DataType.EXERCISEINTENSITY;
                break;
            }
        }

        ECG125Package ecg125Package = new ECG125Package(
                BenegearDeviceType.ECG125,
                hmVersion);

        ecg125Package.setHr(hr);
        ecg125Package.setSq(sq);
        ecg125Package.setStep(step);
        ecg125Package.setExerciseIntensity(exerciseIntensity);
        ecg125Package.setDevice(new ECG125Device(bleDevice));
        ecg125Package.setDataType(dataType);

        return ecg125Package;
    }

}
