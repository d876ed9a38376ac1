package com.fenlalix.benegearble.benegear.listener;

public interface OnQueryEEGThresholdListener {

    void onStart();

    void onError(String error);

    /**
     * The levels the EEG device is set to.
     */
    void onSuccess(int focusLevel, int controlLevel, int controlPowerLevel);
}
