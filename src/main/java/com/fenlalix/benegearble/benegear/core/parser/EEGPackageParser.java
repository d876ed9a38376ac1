/*
 * Turns one BLE advertisement into an EEGPackage by reading fixed hex-character positions out of
 * its service UUIDs, and returns null when no layout it knows is found. parse first has
 * ScanRecordUtil split the raw bytes, then picks a layout by UUID count. Two or more UUIDs give a
 * fresh package built from a battery UUID plus a data UUID. A single UUID is matched on the text
 * bab01 or bab03, and those packets update a package cached per device MAC in a static map, so
 * values from different advertisements of one device build up in one object across calls.
 * getManuDataValue decodes the extra band-power bytes taken from the raw record.
 */
package com.fenlalix.benegearble.benegear.core.parser;

import android.os.ParcelUuid;
import android.util.Log;

import com.fenlalix.benegearble.benegear.bean.BenegearDeviceType;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGDevice;
import com.fenlalix.benegearble.benegear.bean.eeg.EEGPackage;
import com.fenlalix.benegearble.benegear.utils.BinaryConversionUtils;
import com.fenlalix.benegearble.benegear.utils.ScanRecordUtil;
import com.fenlalix.benegearble.data.BleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EEGPackageParser {

    /**
     * Static cache of the last package per device MAC, shared by every caller; only the
     * single-UUID layouts read or write it, so the object they return may be the same instance
     * returned for earlier advertisements.
     */
    private static Map<String, EEGPackage> map = new ConcurrentHashMap<>();

    public static EEGPackage parse(byte[] bytes, BleDevice device) {

        ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(bytes);
        List<ParcelUuid> serviceUuids = scanRecordUtil.getServiceUuids();

        if (serviceUuids == null) {
            return null;
        }

        // 判断是否有3个服务UUID
        if (serviceUuids.size() >= 2) {
            EEGPackage eegPackage = null;
            int id;
            // With exactly three UUIDs the first is dropped and the device is reported as hardware
            // version 1; any other count of two or more reports 2. The removal changes the list
            // ScanRecordUtil returned, so the later index lookups see the shortened list.
            if (serviceUuids.size() == 3) {
                serviceUuids.remove(0);
                id = 1;
            } else {
                id = 2;
            }

            String batteryHex = null;
            int batteryIndex = 0;
            // Finds the index of the first UUID whose text contains eada0c41; that one carries the
            // battery, and without it the advertisement is rejected.
            for (ParcelUuid serviceUuid : serviceUuids) {
                String uuidStr = serviceUuid.getUuid().toString();
                if (uuidStr.contains("eada0c41")) {
                    batteryHex = serviceUuid.getUuid().toString().replace("-", "");
                    break;
                }
                batteryIndex++;
            }
            if (batteryHex == null) {
                return null;
            }
            // Removing the battery UUID leaves the data UUID at index 0, which the reads below
            // depend on.
            serviceUuids.remove(batteryIndex);

            // Offsets index into the 32 hex characters left after the dashes are stripped from the
            // UUID text; the battery is characters 14-15.
            int batteryLevel = BinaryConversionUtils.hexStrToInt(batteryHex.substring(14, 16));

            // Data UUID layout from the left: car order 0-1, speed 2-3, attention level 4-5,
            // attention 6-11, eye direction 12-13, alpha 14-19, beta 20-25, gamma 26-31.
            String dataHex = serviceUuids.get(0).getUuid().toString();
            dataHex = dataHex.replace("-", "");
            int gamma = BinaryConversionUtils.hexStrToInt(dataHex.substring(26));
            int beta = BinaryConversionUtils.hexStrToInt(dataHex.substring(20, 26));
            int alpha = BinaryConversionUtils.hexStrToInt(dataHex.substring(14, 20));
            int eyeDirection = BinaryConversionUtils.hexStrToInt(dataHex.substring(12, 14));
            int attention = BinaryConversionUtils.hexStrToInt(dataHex.substring(6, 12));
            int attentionLevel = BinaryConversionUtils.hexStrToInt(dataHex.substring(4, 6));
            int speed = BinaryConversionUtils.hexStrToInt(dataHex.substring(2, 4));
            int carOrder = BinaryConversionUtils.hexStrToInt(dataHex.substring(0, 2));

            // This path builds a new package on each call, bypasses the MAC cache and sets no
            // timestamp.
            eegPackage = new EEGPackage(BenegearDeviceType.EEG, batteryLevel);
            eegPackage.setBattery(batteryLevel);
            eegPackage.setHardwareVersionID(id);
            eegPackage.setAlpha(alpha);
            eegPackage.setBata(beta);
            eegPackage.setGamma(gamma);
            eegPackage.setEyeDirection(eyeDirection);
            eegPackage.setAttention(attention);
            eegPackage.setAttentionLevel(attentionLevel);
            eegPackage.setSpeed(speed);
            eegPackage.setCarOrder(carOrder);
            eegPackage.setModeVersion(0);
            eegPackage.setDevice(new EEGDevice(device));
            return eegPackage;
        } else if (serviceUuids.size() == 1) {
            String str = serviceUuids.get(0).getUuid().toString();
            str = str.replace("-", "");

            // The MAC is the key into the shared cache for both single-UUID layouts; if the text
            // contains both tags, bab01 wins because it is tested first.
            String mac = device.getMac();

            // 处理 0x41 ：专注力控制车
            if (str.contains("bab01")) {
                // 车控指令
                int carOrder = BinaryConversionUtils.hexStrToInt(str.substring(0, 2));

                int speed = BinaryConversionUtils.hexStrToInt(str.substring(2, 4));

                // 注意度
                int attention = BinaryConversionUtils.hexStrToInt(str.substring(6, 12));

                // 专心度
                int focus = BinaryConversionUtils.hexStrToInt(str.substring(4, 6));

                // 眼电
                int eyeDirection = BinaryConversionUtils.hexStrToInt(str.substring(12, 14));
                // 电量
                int battery = BinaryConversionUtils.hexStrToInt(str.substring(18, 20));

                // 当22-23为0x00或0x01表示没有脑波
                int noRecordBrainWave = BinaryConversionUtils.hexStrToInt(str.substring(22, 24)); // 为1表示无脑波
                int haveBrainWave = 0; // 为1表示有脑波
                // Values 0 and 1 at characters 22-23 both mean no brain-wave data; anything larger
                // switches to the richer layout below.
                if (noRecordBrainWave <= 1) {
                    haveBrainWave = 0;
                } else {
                    haveBrainWave = 1;
                }
                // Band powers default to zero and are written to the package even when they are
                // not decoded, so a packet without brain-wave data clears powers kept from an
                // earlier one.
                int focusLevel = 0;
                int deltaPower = 0;
                int thetaPower = 0;
                int alphaLowPower = 0;
                int alphaMidPower = 0;
                int alphaHighPower = 0;
                int betaLowPower = 0;
                int betaMidPower = 0;
                int betaHighPower = 0;
                int gammaPower = 0;

                // 划重点：脑波 0x41 默认为 1, 6个星星为 4
                int modeVersion = 1;
                // When brain-wave data is present, focus is re-read as two bytes, with characters
                // 24-25 as the high byte placed in front of 4-5, focus level comes from 20-21, and
                // mode and hardware become 4 and 6 instead of 1 and 3.
                int hardwareVersionID = 3;
                // 注意力高低
                if (haveBrainWave == 0) {
                    // 注意力高低
                    focusLevel = 1;
                } else {
                    // 专心度
                    focus = BinaryConversionUtils.hexStrToInt(
                            str.substring(24, 26) + str.substring(4, 6)
                    );

                    // 注意度
                    focusLevel = BinaryConversionUtils.hexStrToInt(str.substring(20, 22));

                    // 有脑波时认为hardware是6个星星
                    modeVersion = 4;
                    hardwareVersionID = 6;

                    //==== 新脑波 ====//
                    byte[] advertisedDeviceManuData = scanRecordUtil.getBytes();
                    // Stays all zeros when the raw record is shorter than 62 bytes, so the header
                    // test below fails and every band power stays zero.
                    byte[] brainWaveData = new byte[30];
                    if (advertisedDeviceManuData != null
                            && advertisedDeviceManuData.length >= 32 + brainWaveData.length) {
                        System.arraycopy(advertisedDeviceManuData, 32, brainWaveData, 0, 30);
                    }
                    // Only a block starting with bytes 0x58, 0x05 is decoded; each power is a
                    // little-endian byte pair from byte 3 upward, delta at 3-4 through gamma at
                    // 19-20.
                    if (brainWaveData[0] == 0x58 && brainWaveData[1] == 0x05) {

                        deltaPower = getManuDataValue(brainWaveData[3], brainWaveData[4]);

                        thetaPower = getManuDataValue(brainWaveData[5], brainWaveData[6]);

                        alphaLowPower = getManuDataValue(brainWaveData[7], brainWaveData[8]);

                        alphaMidPower = getManuDataValue(brainWaveData[9], brainWaveData[10]);

                        alphaHighPower = getManuDataValue(brainWaveData[11], brainWaveData[12]);

                        betaLowPower = getManuDataValue(brainWaveData[13], brainWaveData[14]);

                        betaMidPower = getManuDataValue(brainWaveData[15], brainWaveData[16]);

                        betaHighPower = getManuDataValue(brainWaveData[17], brainWaveData[18]);

                        gammaPower = getManuDataValue(brainWaveData[19], brainWaveData[20]);
                    }

                }

                // Reuses the device's cached package, so fields this layout does not set, such as
                // focus2 from bab03 packets, survive.
                EEGPackage eegPackage = map.get(mac);
                if (eegPackage == null) {
                    eegPackage = new EEGPackage(BenegearDeviceType.EEG, battery);
                }
                eegPackage.setBattery(battery);
                eegPackage.setHardwareVersionID(hardwareVersionID);
                eegPackage.setEyeDirection(eyeDirection);
                eegPackage.setAttention(attention);
                // In this layout the attention level is always set to -1 rather than read from the
                // packet.
                eegPackage.setAttentionLevel(-1);
                eegPackage.setSpeed(speed);
                eegPackage.setFocusLevel(focusLevel);
                eegPackage.setCarOrder(carOrder);
                eegPackage.setModeVersion(modeVersion);
                eegPackage.setFocus(focus);
                eegPackage.setDevice(new EEGDevice(device));

                // 新脑波
                eegPackage.setDeltaPower(deltaPower);
                eegPackage.setThetaPower(thetaPower);
                eegPackage.setAlphaLowPower(alphaLowPower);
                eegPackage.setAlphaMidPower(alphaMidPower);
                eegPackage.setAlphaHighPower(alphaHighPower);
                eegPackage.setBetaLowPower(betaLowPower);
                eegPackage.setBetaMidPower(betaMidPower);
                eegPackage.setBetaHighPower(betaHighPower);
                eegPackage.setGammaPower(gammaPower);

                eegPackage.setTimestamp(System.currentTimeMillis());

                // Stored back so the next bab03 packet from the same MAC updates this same object.
                map.put(mac, eegPackage);
                return eegPackage;
            }

            // 处理 0x3F
            if (str.contains("bab03")) {
                // A bab03 packet only adds focus2; when nothing is cached yet, a new package
                // starts with battery 100.
                EEGPackage eegPackage = map.get(mac);
                if (eegPackage == null) {
                    eegPackage = new EEGPackage(BenegearDeviceType.EEG, 100);
                    eegPackage.setBattery(100);
                }

                // 专心度
                int focus2 = BinaryConversionUtils.hexStrToInt(
                        str.substring(24, 26) + str.substring(4, 6)
                );

                // focus2 is built the same way as focus in bab01 brain-wave packets: characters
                // 24-25 as the high byte followed by 4-5.
                eegPackage.setDevice(new EEGDevice(device));
                eegPackage.setFocus2(focus2);
                eegPackage.setTimestamp(System.currentTimeMillis());

                Log.d("adadaada", "focus2:" + focus2 + ",name:" + eegPackage.getDevice().getDeviceName());

                map.put(mac, eegPackage);
                return eegPackage;
            }
        }

        // Reached for zero UUIDs, or for a single UUID that matches neither tag.
        return null;
    }

    private static String uuidToString(List<ParcelUuid> uuid) {
        // Appends each UUID's text followed by a comma, so UUIDs A and B give A,B,; a null list
        // appends nothing.
        StringBuilder stringBuilder = new StringBuilder();
        if (uuid != null) {
            for (ParcelUuid parcelUuid : uuid) {
                stringBuilder.append(parcelUuid.toString() + ",");
            }
        }

        return stringBuilder.toString();
    }

    // 计算值：两个字节按无符号小端组合
    private static int getManuDataValue(byte b1, byte b2) {
        // Adding 256 undoes Java's sign extension of bytes. For example, b1 = 0x10 and b2 = (byte)
        // 0xFF give low 16 and high -1 + 256 = 255, so the result is 255 * 256 + 16 = 65296;
        // results range from 0 to 65535.
        int high = b2;
        if (high < 0) {
            high = high + 256;
        }

        int low = b1;
        if (low < 0) {
            low = low + 256;
        }
        return high * 256 + low;
    }
}
