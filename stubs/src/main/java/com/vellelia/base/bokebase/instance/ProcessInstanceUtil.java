package com.vellelia.base.bokebase.instance;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the host platform: the id of this process instance (pid@host).
 */
public class ProcessInstanceUtil {
    public static String getInstanceId() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
