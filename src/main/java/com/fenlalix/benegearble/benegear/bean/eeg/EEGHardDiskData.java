package com.fenlalix.benegearble.benegear.bean.eeg;

/**
 * Records a hard-disk download brought back from an EEG sensor.
 */
public class EEGHardDiskData {
}
