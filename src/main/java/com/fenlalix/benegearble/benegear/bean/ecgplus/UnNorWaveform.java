package com.fenlalix.benegearble.benegear.bean.ecgplus;

/**
 * One point of an irregular-wave record: the record's time (ms since the epoch), the page of the
 * record it belongs to, and its value.
 */
public class UnNorWaveform {

    private long timestamp;
    private int page;
    private double data;

    public UnNorWaveform(long timestamp, int page, double data) {
        this.timestamp = timestamp;
        this.page = page;
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPage() {
        return page;
    }

    public double getData() {
        return data;
    }
}
