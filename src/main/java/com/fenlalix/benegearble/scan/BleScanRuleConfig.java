package com.fenlalix.benegearble.scan;

/**
 * What a scan looks for and how long it runs. Empty names and MAC mean every device; a timeout
 * of 0 or less scans until cancelled.
 */
public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME = 10000;

    private String[] deviceNames;
    private String deviceMac;
    private boolean fuzzy;
    private long scanTimeOut = DEFAULT_SCAN_TIME;

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * True when a name matches if it contains one of the names, false when it must equal one.
     */
    public boolean isFuzzy() {
        return fuzzy;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private String[] deviceNames;
        private String deviceMac;
        private boolean fuzzy;
        private long scanTimeOut = DEFAULT_SCAN_TIME;

        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            this.deviceMac = mac;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.deviceNames = deviceNames;
            config.deviceMac = deviceMac;
            config.fuzzy = fuzzy;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}
