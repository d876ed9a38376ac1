/*
 * Decodes a BLE advertisement from the ECGPlus device into an ECGPlusPackage, using the same
 * layout as the ECG125 parser and reusing that parser's DataType enum. Service UUIDs are pulled
 * from the raw scan record, and the second UUID supplies 32 hex digits. Fixed two-digit slots in
 * those digits give the version, the heart rate, a type code and a three-slot value. A record with
 * fewer than two UUIDs yields null.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusDevice;
import com.fenlalix.benegearble.benegear.bean.ecgplus.ECGPlusPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;

public class ECGPlusPackageParser {

    public static ECGPlusPackage parse(byte[] scanRecord, BleDevice bleDevice) {

        List<ParcelUuid> serviceUuids = ScanRecordUtil.parseFromBytes(scanRecord).getServiceUuids();

        if (serviceUuids == null || serviceUuids.size() <= 1) return null;

        // 数据只保存在第二个
        String hexMsg = serviceUuids.get(1).toString().replace("-", "");

        // Offsets count hex digits, not bytes, in the dash-free UUID: digits 14–15 are the version
        // and 18–23 the heart rate, with 16–17 unused.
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

        // Only the reading named by the type code is filled, and the other two are sent as 0. An
        // unknown code leaves dataType null but still returns a package with the heart rate and
        // version.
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

        ECGPlusPackage ecgPlusPackage = new ECGPlusPackage(
                BenegearDeviceType.ECGPlus,
                hmVersion);

        ecgPlusPackage.setHr(hr);
        ecgPlusPackage.setSq(sq);
        ecgPlusPackage.setStep(step);
        ecgPlusPackage.setExerciseIntensity(exerciseIntensity);
        ecgPlusPackage.setDevice(new ECGPlusDevice(bleDevice));
        ecgPlusPackage.setDataType(dataType);

        return ecgPlusPackage;
    }

}
