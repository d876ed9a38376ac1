/*
 * Turns one BLE advertisement into an HRVPackage by reading fixed hex-character positions from its
 * service UUIDs, keeping one package per device MAC in a static map so each advertisement updates
 * the same object. parse scans the UUIDs in order and acts on the first whose text contains
 * eada0c41 or fbda0c41, returning null if none does. An eada0c41 UUID carries battery, heart rate
 * and one typed value, with heart-rate-variability figures taken from the third UUID in the list.
 * An fbda0c41 UUID carries end-of-workout summary values and the time of the maximum heart rate.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.ecg125.DataType;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVDevice;
import com.fenlalix.benegearble.benegear.bean.hrv.HRVPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRVPackageParser {

    /**
     * Shared across calls; fields a given packet does not set keep their values from earlier
     * advertisements of the same MAC.
     */
    private static Map<String, HRVPackage> hrvPackageMap = new ConcurrentHashMap<>();

    public static HRVPackage parse(byte[] bytes, BleDevice bleDevice) {

        ScanRecordUtil scanRecord = ScanRecordUtil.parseFromBytes(bytes);
        List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

        if (serviceUuids == null) {
            return null;
        }

        // Each matching branch returns from inside the loop, so UUIDs after the first match are
        // ignored.
        for (ParcelUuid serviceUuid : serviceUuids) {

            String uuidStr = serviceUuid.toString();
            if (uuidStr.contains("eada0c41")) {
                String hexMsg = serviceUuid.toString().replace("-", "");

                // Offsets count within the 32 hex characters of the dash-stripped UUID: battery at
                // 14-15, heart rate as three bytes at 18-23, a type code at 24-25, and a
                // three-byte payload at 26-31 whose meaning depends on the type.
                int battery = BinaryConversionUtils.hexStrToInt(hexMsg.substring(14, 16));
                int hr = BinaryConversionUtils.hexStrToInt(hexMsg.substring(18, 20)
                        + hexMsg.substring(20, 22)
                        + hexMsg.substring(22, 24));

                String type = hexMsg.substring(24, 26);

                String typeMsg1 = hexMsg.substring(26, 28);
                String typeMsg2 = hexMsg.substring(28, 30);
                String typeMsg3 = hexMsg.substring(30, 32);

                int sq = 0;
                int step = 0;
                int rri = 0;
                int unNormalWaveCount = 0;
                int hrvProgress = 0;
                float lf_hf = 0;
                int exerciseIntensity = 0;

                // Stays null for a type code not listed in the switch, so no type-specific setter
                // runs and the package's data type is set to null.
                DataType dataType = null;
                // 类型：信号质量SQ = 0x30、计步 = 0x32、脉冲波均值RRI = 0x37、
                // 异常脉搏波次数 = 0x38、HRV过程推送值 = 0x39、强度 = 0x50
                switch (type) {
                    case "32":
                        // 计步
                        step = BinaryConversionUtils.hexStrToInt(typeMsg1 + typeMsg2 + typeMsg3);
                        dataType = DataType.STEP;

                        break;
                    case "30":
                        // sq
                        sq = BinaryConversionUtils.hexStrToInt(typeMsg1 + typeMsg2 + typeMsg3);
                        dataType = DataType.SQ;
                        break;
                    case "39":
                        // HRV 进度：第一个字节为进度，为100时后两个字节为 LF/HF 的10倍
                        hrvProgress = BinaryConversionUtils.hexStrToInt(typeMsg1);
                        dataType = DataType.HRV_PROGRESS;
                        if (hrvProgress == 100) {
                            // Computed only at progress 100; for example, if the last two payload
                            // bytes read as 25, lf_hf is 2.5.
                            lf_hf = 1F * BinaryConversionUtils.hexStrToInt(typeMsg2 + typeMsg3) / 10;
                        }
                        break;
                    case "37":
                        rri = BinaryConversionUtils.hexStrToInt(typeMsg1 + typeMsg2 + typeMsg3);
                        dataType = DataType.RRI;
                        break;
                    case "38":
                        unNormalWaveCount = BinaryConversionUtils.hexStrToInt(typeMsg1 + typeMsg2 + typeMsg3);
                        dataType = DataType.UN_NORMAL_WAVE_COUNT;
                        break;
                    case "50":
                        // 强度
                        exerciseIntensity = BinaryConversionUtils.hexStrToInt(typeMsg1 + typeMsg2 + typeMsg3);
                        dataType = DataType.EXERCISEINTENSITY;
                        break;
                }

                // 以下数据来自第三个服务UUID

                float SDNN = 0;
                float TP = 0;
                float RMSSD = 0;
                int NN50 = 0;
                int PNN50 = 0;
                float LF = 0;
                float HF = 0;

                float NLF = 0;
                float NHF = 0;

                // The third UUID is read by position, whatever index the matched UUID had. Its
                // layout is SDNN 2-7, RMSSD 8-13, NN50 14-17, PNN50 18-19, LF 20-25 and HF 26-31,
                // with SDNN, RMSSD, LF and HF scaled by 1/100.
                if (serviceUuids.size() >= 3) {
                    ParcelUuid parcelUuid = serviceUuids.get(2);
                    String thirdHex = parcelUuid.toString().replace("-", "");
                    // For example, a raw value of 4250 gives SDNN 42.5 and TP 1806.25.
                    SDNN = 1F * BinaryConversionUtils.hexStrToInt(thirdHex.substring(2, 8)) / 100;
                    // TP=SDNN的二次幂
                    TP = (float) Math.pow(SDNN, 2);

                    RMSSD = 1F * BinaryConversionUtils.hexStrToInt(thirdHex.substring(8, 14)) / 100;
                    NN50 = BinaryConversionUtils.hexStrToInt(thirdHex.substring(14, 18));
                    PNN50 = BinaryConversionUtils.hexStrToInt(thirdHex.substring(18, 20));

                    LF = 1F * BinaryConversionUtils.hexStrToInt(thirdHex.substring(20, 26)) / 100;
                    HF = 1F * BinaryConversionUtils.hexStrToInt(thirdHex.substring(26)) / 100;

                    // The guard avoids dividing by zero; for example, LF 3 and HF 1 give h 4, NHF
                    // 0.25 and NLF 0.75, so the two normalised values sum to 1.
                    if (HF != 0 || LF != 0) {
                        float h = HF + LF;
                        NHF = 1F * HF / h;
                        NLF = 1F * LF / h;
                    }
                }

                HRVPackage hrvPackage = hrvPackageMap.get(bleDevice.getMac());
                if (hrvPackage == null) {
                    hrvPackage = new HRVPackage(BenegearDeviceType.HRV, 0);
                }
                hrvPackage.setHr(hr);
                hrvPackage.setBattery(battery);
                // Only the field named by the type code is updated; the other typed fields keep
                // their cached values.
                if (dataType == DataType.SQ) {
                    hrvPackage.setSq(sq);
                }
                if (dataType == DataType.STEP) {
                    hrvPackage.setStep(step);
                }
                if (dataType == DataType.HRV_PROGRESS) {
                    hrvPackage.setHrvProgress(hrvProgress);
                }
                if (dataType == DataType.EXERCISEINTENSITY) {
                    hrvPackage.setExerciseIntensity(exerciseIntensity);
                }
                // These are written on every eada0c41 packet, so with fewer than three UUIDs they
                // are reset to zero.
                hrvPackage.setSDNN(SDNN);
                hrvPackage.setTP(TP);
                hrvPackage.setRMSSD(RMSSD);
                hrvPackage.setNN50(NN50);
                hrvPackage.setPNN50(PNN50);
                hrvPackage.setLF(LF);
                hrvPackage.setHF(HF);
                // LF/HF keeps its earlier value until a progress packet reaches 100.
                if (dataType == DataType.HRV_PROGRESS && hrvProgress == 100) {
                    hrvPackage.setLF_HF(lf_hf);
                }

                hrvPackage.setNLF(NLF);
                hrvPackage.setNHF(NHF);

                hrvPackage.setDevice(new HRVDevice(bleDevice));
                if (dataType == DataType.RRI) {
                    hrvPackage.setMeanRRI(rri);
                }
                if (dataType == DataType.UN_NORMAL_WAVE_COUNT) {
                    hrvPackage.setArrhythmiaCount(unNormalWaveCount);
                }
                hrvPackage.setDataType(dataType);
                hrvPackage.setTimestamp(System.currentTimeMillis());
                hrvPackageMap.put(bleDevice.getMac(), hrvPackage);
                return hrvPackage;

            } else if (uuidStr.contains("fbda0c41")) {
                // 获取结束数据
                String hexMsg = serviceUuid.toString().replace("-", "");

                // Summary layout in the dash-stripped text: max-HR time 10-17, max HR 18-19, HRR1
                // 20-21, HRR2 22-23, workout time 24-29, average HR 30-31.
                String avgHRHex = hexMsg.substring(30, 32);
                String workoutTimeHex = hexMsg.substring(24, 30);
                String hrr2Hex = hexMsg.substring(22, 24);
                String hrr1Hex = hexMsg.substring(20, 22);
                String maxHateHex = hexMsg.substring(18, 20);

                String maxHRTimeHex = hexMsg.substring(10, 18);
                int workoutTime = BinaryConversionUtils.hexStrToInt(workoutTimeHex);
                int avgHR = BinaryConversionUtils.hexStrToInt(avgHRHex);
                int HRR2 = BinaryConversionUtils.hexStrToInt(hrr2Hex);
                int HRR1 = BinaryConversionUtils.hexStrToInt(hrr1Hex);
                int maxHate = BinaryConversionUtils.hexStrToInt(maxHateHex);
                int maxHRTime = BinaryConversionUtils.hexStrToInt(maxHRTimeHex);

                HRVPackage hrvPackage = hrvPackageMap.get(bleDevice.getMac());
                if (hrvPackage == null) {
                    hrvPackage = new HRVPackage(BenegearDeviceType.HRV, 0);
                }

                hrvPackage.setHRR1(HRR1);
                hrvPackage.setHRR2(HRR2);
                hrvPackage.setAvgHR(avgHR);
                hrvPackage.setWorkoutTime(workoutTime);
                hrvPackage.setMaxHate(maxHate);

                hrvPackage.setDevice(new HRVDevice(bleDevice));

                // 只有当时间为0 或者与上次时间相差大于10秒时刷新
                if (maxHRTime == 0) {
                    // A zero time clears the stored instant.
                    hrvPackage.setMaxHateThroughTime(0);
                } else {
                    long oldTime = hrvPackage.getMaxHateThroughTime();
                    // maxHRTime is taken as seconds before now and turned into an absolute
                    // millisecond instant.
                    long newTime = System.currentTimeMillis() - (maxHRTime * 1000);

                    // The difference is truncated to whole seconds, so it must be at least 11000
                    // ms to pass the test below. For example, stored 1000000 and new 1012500 give
                    // 12 and update the value, while 1010900 gives 10 and keeps the old one, which
                    // holds the instant steady while repeated packets report the same maximum.
                    long disTime = Math.abs(newTime - oldTime) / 1000;
                    // 时间间隔不大于10秒则不更新数据
                    if (disTime > 10) {
                        hrvPackage.setMaxHateThroughTime(newTime);
                    }
                }

                // Both branches stamp the time and write the package back under the MAC.
                hrvPackage.setTimestamp(System.currentTimeMillis());
                hrvPackageMap.put(bleDevice.getMac(), hrvPackage);
                return hrvPackage;
            }

        }


        // Reached when no UUID contains either tag.
        return null;

    }
}
