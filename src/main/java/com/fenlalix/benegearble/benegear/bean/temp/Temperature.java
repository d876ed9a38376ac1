package com.fenlalix.benegearble.benegear.bean.temp;

/**
 * One temperature record of a hard-disk download: its time (ms since the epoch), its page in the
 * device's memory and the temperature in degrees Celsius.
 */
public class Temperature {

    private long timestamp;
    private int page;
    private double temperature;

    public Temperature(long timestamp, int page, double temperature) {
        this.timestamp = timestamp;
        this.page = page;
        this.temperature = temperature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPage() {
        return page;
    }

    public double getTemperature() {
        return temperature;
    }
}
