/*
 * Abstraction for fetching int values, optionally per key, with start and close lifecycle calls.
 */
package com.tornedor.simpleserial.adapter;

public interface SerialAdapter {
    
    public int get()throws Exception;

    public int get(String key)throws Exception;

    
    public void start()throws Exception;
    
    public void close()throws Exception;

}
