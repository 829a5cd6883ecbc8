/*
 * Replacement for FastBle (com.clj.fastble), which no registry here serves: only the members this
 * app calls, handed on to Android's Bluetooth LE API by BleManager.
 */
package com.clj.fastble.scan;

/** Which advertised names a scan passes on, and how long it runs. */
public class BleScanRuleConfig {
    private String[] mDeviceNames = {};
    private boolean mFuzzy;
    private long mScanTimeOut = 10000;

    /** No names lets every device pass; fuzzy names need only be contained in the device's name. */
    public boolean matches(String name) {
        if (mDeviceNames.length == 0) {
            return true;
        }
        for (String wanted : mDeviceNames) {
            if (name != null && (mFuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig mConfig = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            mConfig.mFuzzy = fuzzy;
            mConfig.mDeviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            mConfig.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return mConfig;
        }
    }
}
