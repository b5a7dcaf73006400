package com.vellelia.distro.tech.bootsupport.starter.runtime.model;

/**
 * Stand-in for the host platform: the status of an instance.
 */
public class InstanceStatus {
    public enum Status {
        STARTING, READY
    }

    private volatile Status status = Status.STARTING;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
