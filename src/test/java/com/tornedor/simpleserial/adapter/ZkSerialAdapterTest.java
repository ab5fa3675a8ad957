/*
 * Runs ZkSerialAdapter against a fresh in-process ZooKeeper TestingServer, which is started before
 * each test and closed after it, with the namespace "orders". Each test builds its adapters from
 * the shared configuration through start(), so any configuration change has to come before that
 * call. The tests check that counting starts at 1, that each key has its own counter, that two
 * clients never get the same number, that the counter wraps past maxValue, and that get() fails
 * while another client holds the lock.
 */
package com.tornedor.simpleserial.adapter;

import static org.junit.Assert.assertEquals;

import com.tornedor.simpleserial.configuration.ZkSerialConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs ZkSerialAdapter against a real in-process ZooKeeper server.
 */
public class ZkSerialAdapterTest {
    private TestingServer server;

    private ZkSerialConfiguration configuration;

    @Before
    public void setUp() throws Exception {
        server = new TestingServer();
        configuration = new ZkSerialConfiguration();
        configuration.setZkHosts(server.getConnectString());
        configuration.setNamespace("orders");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * The adapter is built from the configuration as it stands at this call, so tests set maxValue
     * or maxWait first.
     */
    private SerialAdapter start() throws Exception {
        SerialAdapter adapter = new ZkSerialAdapter(configuration);
        adapter.start();
        return adapter;
    }

    @Test
    public void getCountsFromOne() throws Exception {
        SerialAdapter adapter = start();
        assertEquals(1, adapter.get());
        assertEquals(2, adapter.get());
        assertEquals(3, adapter.get());
        adapter.close();
    }

    @Test
    public void eachKeyCountsOnItsOwn() throws Exception {
        SerialAdapter adapter = start();
        assertEquals(1, adapter.get());
        assertEquals(1, adapter.get("blue"));
        assertEquals(2, adapter.get("blue"));
        assertEquals(1, adapter.get("red"));
        assertEquals(2, adapter.get());
        adapter.close();
    }

    @Test
    public void twoClientsNeverGetTheSameNumber() throws Exception {
        // Two adapters on two threads each draw 20 numbers, and 40 distinct values in the set
        // shows that no number was handed out twice across the clients.
        SerialAdapter[] adapters = {start(), start()};
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<List<Integer>>> runs = new ArrayList<>();
        for (SerialAdapter adapter : adapters) {
            runs.add(pool.submit(() -> {
                List<Integer> numbers = new ArrayList<>();
                for (int n = 0; n < 20; n++) {
                    numbers.add(adapter.get());
                }
                return numbers;
            }));
        }
        Set<Integer> seen = new HashSet<>();
        for (Future<List<Integer>> run : runs) {
            seen.addAll(run.get());
        }
        pool.shutdown();
        assertEquals(40, seen.size());
        adapters[0].close();
        adapters[1].close();
    }

    @Test
    public void wrapsPastMaxValue() throws Exception {
        // With maxValue 2 the sequence runs 1, 2, then back to 1.
        configuration.setMaxValue(2);
        SerialAdapter adapter = start();
        assertEquals(1, adapter.get());
        assertEquals(2, adapter.get());
        assertEquals(1, adapter.get());
        adapter.close();
    }

    @Test(expected = IllegalStateException.class)
    public void getFailsWhileAnotherClientHoldsTheLock() throws Exception {
        // get() now waits only 200 ms for the lock instead of the default 10000, which keeps the
        // failing case short.
        configuration.setMaxWait(200);
        CuratorFramework other = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
        other.start();
        // This mutex is held at the path the test expects the adapter to lock for namespace
        // "orders", so get() cannot acquire it in time and the test expects IllegalStateException.
        new InterProcessMutex(other, "/simpleserial/orders/lock").acquire();
        SerialAdapter adapter = start();
        try {
            adapter.get();
        } finally {
            // The close calls sit in finally so that both clients are closed even when get()
            // throws, as this test expects it to.
            adapter.close();
            other.close();
        }
    }
}
