/*
 * Holds the settings for statistics SDK initialisation and exposes them only through getters,
 * since the class declares no setters. A Builder writes straight into one private
 * ULStatisticsConfig through chained methods, and build() hands back that same instance. Because
 * of this, anything set on the Builder after build() still changes the object already returned.
 * Fields the Builder never touches keep their Java defaults: null strings, false flags and 0 ints.
 * The exceptions are encrypt, which starts true, and the online report interval, which starts at
 * one minute.
 */
package cn.norrovia.statistics;

/**
 * 统计sdk初始化配置，由Builder构建
 */
public class ULStatisticsConfig {
    private String appId;
    private String channelId;
    private String copVersion;
    private String userId;
    private String address;
    private String secret;
    private String sdkVersion;
    private String validSign;
    private String validPackageName;
    /**
     * Starts false like the other plain boolean fields, so this check is off unless the Builder
     * sets it.
     */
    private boolean verifyPackageManager;
    private boolean third;
    private boolean debug;
    // 上报数据默认按协议异或编码（encryptUpDataStr）
    private boolean encrypt = true;
    private boolean fastUpload;
    private boolean blockRequest;
    /**
     * Both ints stay 0 unless their Builder methods are called; the Builder applies no range
     * check.
     */
    private int megadataVersion;
    private int timerLoopTime;
    /**
     * Starts at 60 * 1000 = 60000 ms, one minute. This is the only int field with a non-zero
     * default.
     */
    private int onlineTimerReportIntervalMillis = 60 * 1000;

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCopVersion() {
        return copVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getAddress() {
        return address;
    }

    public String getSecret() {
        return secret;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isThird() {
        return third;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isFastUpload() {
        return fastUpload;
    }

    public boolean isBlockRequest() {
        return blockRequest;
    }

    public int getTimerLoopTime() {
        return timerLoopTime;
    }

    public int getOnlineTimerReportIntervalMillis() {
        return onlineTimerReportIntervalMillis;
    }

    public static class Builder {
        /**
         * This is the only instance the Builder ever fills. Every setter changes it in place and
         * returns this, so calls can be chained.
         */
        private final ULStatisticsConfig config = new ULStatisticsConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder channelId(String channelId) {
            config.channelId = channelId;
            return this;
        }

        public Builder copVersion(String copVersion) {
            config.copVersion = copVersion;
            return this;
        }

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder address(String address) {
            config.address = address;
            return this;
        }

        public Builder third(boolean third) {
            config.third = third;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder megadataVersion(int megadataVersion) {
            config.megadataVersion = megadataVersion;
            return this;
        }

        public Builder timerLoopTime(int timerLoopTime) {
            config.timerLoopTime = timerLoopTime;
            return this;
        }

        /**
         * Overrides the one-minute default. The value is stored as given, so 0 or a negative
         * number is kept unchanged.
         */
        public Builder onlineTimerReportIntervalMillis(int millis) {
            config.onlineTimerReportIntervalMillis = millis;
            return this;
        }

        public Builder validSign(String validSign) {
            config.validSign = validSign;
            return this;
        }

        public Builder validPackageName(String validPackageName) {
            config.validPackageName = validPackageName;
            return this;
        }

        public Builder verifyPackageManager(boolean verifyPackageManager) {
            config.verifyPackageManager = verifyPackageManager;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder fastUpload(boolean fastUpload) {
            config.fastUpload = fastUpload;
            return this;
        }

        /**
         * Returns the same object every time, not a copy. Reusing one Builder for a second config
         * therefore also changes the first.
         */
        public ULStatisticsConfig build() {
            return config;
        }
    }
}
