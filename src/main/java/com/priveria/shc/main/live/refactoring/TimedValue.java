/*
 * Pairs a string with the wall-clock time in milliseconds at which it was wrapped; both are set
 * once in the constructor and have no setters.
 */
package com.priveria.shc.main.live.refactoring;

public class TimedValue {
    private long timestamp;
    private String value;
    
    public TimedValue(String value) {
        this.value = value;
        this.timestamp = System.currentTimeMillis();
    }
    
    public String getValue() {
        return value;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
}
