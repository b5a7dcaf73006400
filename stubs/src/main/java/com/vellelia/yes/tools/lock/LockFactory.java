package com.vellelia.yes.tools.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the host platform: the locks of this process, one by name.
 */
public class LockFactory {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private static final ILock INSTANCE = new ILock() {
        @Override
        public boolean lock(String name) {
            return LOCKS.computeIfAbsent(name, n -> new ReentrantLock()).tryLock();
        }

        @Override
        public void unlock(String name) {
            ReentrantLock lock = LOCKS.get(name);
            if (lock != null && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    };

    public static ILock getInstance() {
        return INSTANCE;
    }
}
