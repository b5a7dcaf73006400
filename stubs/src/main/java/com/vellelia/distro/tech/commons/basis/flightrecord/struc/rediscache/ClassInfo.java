package com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache;

import java.io.Serializable;

/**
 * Stand-in for the host platform: a recorded class, by name and bytes.
 */
public class ClassInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String className;
    private final byte[] classBytes;

    public ClassInfo(String className, byte[] classBytes) {
        this.className = className;
        this.classBytes = classBytes;
    }

    public String getClassName() {
        return className;
    }

    public byte[] getClassBytes() {
        return classBytes;
    }
}
