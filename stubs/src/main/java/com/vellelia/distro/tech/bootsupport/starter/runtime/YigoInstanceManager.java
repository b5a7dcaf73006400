package com.vellelia.distro.tech.bootsupport.starter.runtime;

import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;

/**
 * Stand-in for the host platform: the state of this instance, READY once the start has run.
 */
public class YigoInstanceManager {
    private final InstanceStatus instanceStatus = new InstanceStatus();

    public InstanceStatus getInstanceStatus() {
        return instanceStatus;
    }
}
