package com.fenlalix.benegearble.benegear.listener;

import com.fenlalix.benegearble.benegear.bean.WaveformParam;

/**
 * Events of a memory read, the live waveform a sensor streams.
 */
public interface OnReadMemoryDataListener {

    void onStart();

    void onError(String error);

    /**
     * The device answered with its waveform parameters; samples follow.
     */
    void onSuccess(WaveformParam param);

    void onPause();

    void onResume();

    /**
     * @param microvolts this batch of samples as the device sent them, in microvolts
     * @param data  the same samples in millivolts
     */
    void onRead(double[] microvolts, double[] data);

    /**
     * @param isActiveDisConnected true when the app stopped the read, false when the device dropped
     */
    void onStop(boolean isActiveDisConnected);
}
