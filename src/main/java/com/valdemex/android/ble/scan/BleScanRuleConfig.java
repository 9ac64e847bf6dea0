package com.valdemex.android.ble.scan;

/**
 * Which advertisements a scan reports and how long it runs. Without names every device passes;
 * with names, fuzzy means the advertised name contains one of them, otherwise it equals one.
 */
public class BleScanRuleConfig {

    private String[] deviceNames;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public boolean acceptName(String name) {
        if (deviceNames == null || deviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String wanted : deviceNames) {
            if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
