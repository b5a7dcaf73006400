package com.vellelia.distro.tech.commons.basis.flightrecord.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the host platform: reads the bytes of a loaded class from its class loader.
 */
public class YFRUtils {
    public static byte[] getClassBytes(Class<?> cls) {
        ClassLoader loader = cls.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : cls.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(cls.getName().replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IllegalArgumentException("No class file for " + cls.getName());
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
