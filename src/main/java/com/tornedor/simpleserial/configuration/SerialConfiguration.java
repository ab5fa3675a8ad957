/*
 * Empty marker interface that declares no members for configuration types to implement.
 */
package com.tornedor.simpleserial.configuration;

public interface SerialConfiguration {
    
}
