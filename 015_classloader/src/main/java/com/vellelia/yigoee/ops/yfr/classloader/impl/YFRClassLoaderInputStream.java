package com.vellelia.yigoee.ops.yfr.classloader.impl;

import com.vellelia.yigoee.ops.yfr.classloader.YFRClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects whose classes are resolved through a YFRClassLoader.
 */
public class YFRClassLoaderInputStream extends ObjectInputStream {
    private final YFRClassLoader classLoader;

    public YFRClassLoaderInputStream(InputStream in, YFRClassLoader classLoader) throws IOException {
        super(in);
        this.classLoader = classLoader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(desc.getName(), false, classLoader);
        } catch (ClassNotFoundException e) {
            // Primitive types have no class file and are resolved by the default lookup.
            return super.resolveClass(desc);
        }
    }
}
