/*
 * Rate-limits an event: fire returns true at most once per delay window, measured in wall-clock
 * milliseconds, and a true result starts the next window.
 */
package com.crashlytics.tools.utils;

public class EventTimer {
    private long _lastFire;
    private final long _millisDelay;
    
    public EventTimer(long startingTime, long millisDelay) {
        _lastFire = startingTime;
        _millisDelay = millisDelay;
    }
    
    public boolean fire() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, e.g. last fire 1000 with delay 500 gives true only from 1501
        // on.
        if (currentTime > _lastFire +  _millisDelay) {
            _lastFire = currentTime;
            return true;
        }
        
        return false;
    }
}
