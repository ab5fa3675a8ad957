package com.tornedor.simpleserial.configuration;

/**
 * Settings of a ZkSerialAdapter: the ZooKeeper connect string and namespace, which the caller must
 * set, and the Curator and lock tuning values, which have defaults.
 */
public class ZkSerialConfiguration implements SerialConfiguration {
    private String zkHosts;

    private String namespace;

    private int baseSleepTimeMs = 1000;

    private int maxRetries = 3;

    private int sessionTimeoutMs = 60000;

    private int connectionTimeoutMs = 15000;

    private long maxWait = 10000;

    private int maxValue = Integer.MAX_VALUE - 1;

    public String getZkHosts() {
        return zkHosts;
    }

    public void setZkHosts(String zkHosts) {
        this.zkHosts = zkHosts;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public int getBaseSleepTimeMs() {
        return baseSleepTimeMs;
    }

    public void setBaseSleepTimeMs(int baseSleepTimeMs) {
        this.baseSleepTimeMs = baseSleepTimeMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public void setSessionTimeoutMs(int sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
    }

    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public void setConnectionTimeoutMs(int connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    /**
     * Milliseconds that get() waits for the lock.
     */
    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * The largest number handed out; past it the counter starts again at 1.
     */
    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
