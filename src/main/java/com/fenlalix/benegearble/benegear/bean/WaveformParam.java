package com.fenlalix.benegearble.benegear.bean;

/**
 * Parameters of the waveform a memory read streams; DR is the sample rate in points per second.
 */
public class WaveformParam {

    private int DR;

    public WaveformParam(int DR) {
        this.DR = DR;
    }

    public int getDR() {
        return DR;
    }
}
