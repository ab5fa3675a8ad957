/*
 * Hands out counter values kept as decimal text in ZooKeeper nodes through Apache Curator, with
 * one counter per namespace plus one per optional key. The constructor only builds the client, so
 * start must run before any get, and close shuts the client down. Each get takes an inter-process
 * mutex on a lock path beside the counter. While holding it, get reads the node, creating it with
 * "1" if absent. It then returns the stored value and writes back that value plus one.
 */
package com.tornedor.simpleserial.adapter;

import com.tornedor.simpleserial.configuration.ZkSerialConfiguration;

import java.util.concurrent.TimeUnit;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.locks.InterProcessLock;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

public class ZkSerialAdapter implements SerialAdapter {
    private ZkSerialConfiguration configuration;

    private CuratorFramework curator;

    public ZkSerialAdapter(ZkSerialConfiguration configuration) {
        this.configuration = configuration;
        initCurator();
    }

    @Override
    public int get() throws Exception {
        return getAndIncrement(null);
    }

    @Override
    public int get(String key) throws Exception {
        return getAndIncrement(key);
    }

    @Override
    public void start() throws Exception {
        curator.start();
    }

    @Override
    public void close() throws Exception {
        if (curator != null) {
            curator.close();
        }
    }

    private void initCurator() {
        // Failed Curator operations are retried with exponential backoff starting at
        // getBaseSleepTimeMs, up to getMaxRetries times.
        RetryPolicy retryPolicy = new ExponentialBackoffRetry(configuration.getBaseSleepTimeMs(), configuration.getMaxRetries());
        curator = CuratorFrameworkFactory.newClient(configuration.getZkHosts(), configuration.getSessionTimeoutMs(),
                configuration.getConnectionTimeoutMs(), retryPolicy);
    }

    /**
     * A stored value above getMaxValue is returned as 1 and 2 is stored, so with maxValue 10 a
     * stored 11 yields 1.
     */
    private int getAndIncrement(String key) throws Exception {
        int value = 0;

        InterProcessLock lock = getLock(key);
        String path = getPath(key);

        // Waits at most getMaxWait milliseconds; on timeout it throws instead of touching the
        // counter.
        if (!lock.acquire(configuration.getMaxWait(), TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("Could not acquire the lock");
        }

        try {
            byte[] bytes;
            try {
                bytes = curator.getData().forPath(path);
            } catch (KeeperException.NoNodeException e) {
                mkdir(path);
                bytes = curator.getData().forPath(path);
            }

            if (bytes != null) {
                value = Integer.parseInt(new String(bytes));
                if (value > configuration.getMaxValue()) {
                    value = 1;
                }
            }

            curator.setData().forPath(path, String.valueOf(value + 1).getBytes());
        } finally {
            // Released in finally so a parse or write failure cannot leave the mutex held against
            // other processes.
            lock.release();
        }

        return value;
    }

    private void mkdir(String path) {
        try {
            if (curator.checkExists().forPath(path) == null) {
                // Parent nodes for the namespace and key are created as needed; persistent mode
                // keeps the counter after the session ends.
                curator.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path, "1".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key gets its own lock path, so keyed counters and the namespace counter are serialized
     * independently.
     */
    private InterProcessLock getLock(String key) {
        InterProcessMutex lock;
        if (key != null) {
            lock = new InterProcessMutex(curator, String.format("/simpleserial/%s/%s/lock", configuration.getNamespace(), key));
        } else {
            lock = new InterProcessMutex(curator, String.format("/simpleserial/%s/lock", configuration.getNamespace()));
        }

        return lock;
    }

    private String getPath(String key) {
        String path;
        if (key != null) {
            path = String.format("/simpleserial/%s/%s/serial", configuration.getNamespace(), key);
        } else {
            path = String.format("/simpleserial/%s/serial", configuration.getNamespace());
        }

        return path;
    }
}
