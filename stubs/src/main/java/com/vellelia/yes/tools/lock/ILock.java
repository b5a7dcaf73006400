package com.vellelia.yes.tools.lock;

/**
 * Stand-in for the host platform: locks by name.
 */
public interface ILock {
    /**
     * @return whether the current thread now holds the lock (false when another one holds it)
     */
    boolean lock(String name);

    /**
     * Releases the lock if the current thread holds it.
     */
    void unlock(String name);
}
