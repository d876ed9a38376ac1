package com.fenlalix.benegearble.benegear.bean;

/**
 * One record frame of a hard-disk download: the kind of record, its time (ms since the epoch),
 * its page in the device's memory and its values as the device sent them.
 */
public class HardDiskRecord {

    private Instruction instruction;
    private long timestamp;
    private int page;
    private int[] values;

    public HardDiskRecord(Instruction instruction, long timestamp, int page, int[] values) {
        this.instruction = instruction;
        this.timestamp = timestamp;
        this.page = page;
        this.values = values;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPage() {
        return page;
    }

    public int[] getValues() {
        return values;
    }
}
