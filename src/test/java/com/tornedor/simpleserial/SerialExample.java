package com.tornedor.simpleserial;

import com.tornedor.simpleserial.adapter.SerialAdapter;
import com.tornedor.simpleserial.adapter.ZkSerialAdapter;
import com.tornedor.simpleserial.configuration.ZkSerialConfiguration;

/**
 * Example caller: prints the next serial number of a namespace, or of a key in it.
 * Arguments: ZooKeeper connect string, namespace, optional key.
 */
public class SerialExample {
    public static void main(String[] args) throws Exception {
        ZkSerialConfiguration configuration = new ZkSerialConfiguration();
        configuration.setZkHosts(args[0]);
        configuration.setNamespace(args[1]);
        SerialAdapter adapter = new ZkSerialAdapter(configuration);
        adapter.start();
        try {
            System.out.println(args.length > 2 ? adapter.get(args[2]) : adapter.get());
        } finally {
            adapter.close();
        }
    }
}
