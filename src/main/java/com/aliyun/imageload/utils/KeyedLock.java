/*
 * Hands out one ReentrantLock per key from a map guarded by this object's monitor, creating it on
 * first request; locks stay until clear, after which a key gets a new lock.
 */
package com.aliyun.imageload.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per key: equal keys get the same lock.
 */
public class KeyedLock<K> {
    private final Map<K, ReentrantLock> locks = new HashMap<K, ReentrantLock>();

    public synchronized ReentrantLock getLock(K key) {
        ReentrantLock lock = locks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    public synchronized void clear() {
        locks.clear();
    }
}
