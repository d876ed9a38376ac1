package com.fenlalix.benegearble.benegear.utils;

import android.os.ParcelUuid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Decodes BLE advertising data (advert and scan response as one record): a run of structures,
 * each a length byte, a type byte and length - 1 value bytes. Multi-byte values are little-endian.
 */
public class ScanRecordUtil {

    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE = 0x03;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL = 0x04;
    private static final int DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE = 0x05;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL = 0x06;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;

    /** 16- and 32-bit UUIDs stand for base-UUID values: xxxxxxxx-0000-1000-8000-00805F9B34FB. */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x1000L;

    private final byte[] bytes;
    private List<ParcelUuid> serviceUuids;
    private String deviceName;

    private ScanRecordUtil(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Zero lengths (padding) are skipped one byte at a time, so a scan response after a padded
     * advert is still read; a structure running past the end stops the decoding.
     */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        ScanRecordUtil record = new ScanRecordUtil(scanRecord);
        if (scanRecord == null) {
            return record;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        String shortName = null;
        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos++] & 0xFF;
            if (length == 0) {
                continue;
            }
            if (pos + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos] & 0xFF;
            int start = pos + 1;
            int dataLength = length - 1;
            switch (type) {
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_16_BIT_COMPLETE:
                    addUuids(scanRecord, start, dataLength, 2, uuids);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_32_BIT_COMPLETE:
                    addUuids(scanRecord, start, dataLength, 4, uuids);
                    break;
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_PARTIAL:
                case DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE:
                    addUuids(scanRecord, start, dataLength, 16, uuids);
                    break;
                case DATA_TYPE_LOCAL_NAME_COMPLETE:
                    record.deviceName = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
                    break;
                case DATA_TYPE_LOCAL_NAME_SHORT:
                    shortName = new String(scanRecord, start, dataLength, StandardCharsets.UTF_8);
                    break;
            }
            pos += length;
        }
        if (record.deviceName == null) {
            record.deviceName = shortName;
        }
        record.serviceUuids = uuids.isEmpty() ? null : uuids;
        return record;
    }

    private static void addUuids(byte[] record, int start, int dataLength, int uuidLength, List<ParcelUuid> out) {
        for (int i = start; i + uuidLength <= start + dataLength; i += uuidLength) {
            out.add(new ParcelUuid(uuidFromLittleEndian(record, i, uuidLength)));
        }
    }

    private static UUID uuidFromLittleEndian(byte[] b, int offset, int length) {
        if (length == 16) {
            long lsb = 0;
            long msb = 0;
            for (int i = 7; i >= 0; i--) {
                lsb = lsb << 8 | (b[offset + i] & 0xFF);
                msb = msb << 8 | (b[offset + 8 + i] & 0xFF);
            }
            return new UUID(msb, lsb);
        }
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (b[offset + i] & 0xFF);
        }
        return new UUID(value << 32 | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
    }

    /**
     * Service UUIDs of every list in the record, in record order; null when there are none. The
     * list is the record's own and may be changed by the caller.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * The complete local name, else the shortened one, else null.
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The raw record as received.
     */
    public byte[] getBytes() {
        return bytes;
    }
}
