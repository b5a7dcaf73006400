/*
 * Java-serialization helpers: byte-array round trips for any object, Base64 text for
 * CacheDescriptionDTO, and reading objects through a YFRClassLoaderInputStream built with a given
 * YFRClassLoader. A deserialized describer comes back wrapped in IDataDescriberAdapter, while
 * decodeData returns the raw object. md5 gives a hex digest of a string's UTF-8 bytes.
 */
package com.vellelia.yigoee.ops.yfr.classloader.utils;

import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.CacheDescriptionDTO;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.ClassInfo;
import com.vellelia.yigoee.ops.yfr.classloader.YFRClassLoader;
import com.vellelia.yigoee.ops.yfr.classloader.impl.IDataDescriberAdapter;
import com.vellelia.yigoee.ops.yfr.classloader.impl.YFRClassLoaderInputStream;
import com.google.common.hash.Hashing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;

public class CacheDescriptionUtils {

    /**
     * Returns Guava's hex form of the 16-byte digest, 32 characters.
     */
    public static String md5(String data) {
        return Hashing.md5()
                .hashBytes(data.getBytes(StandardCharsets.UTF_8))
                .toString();
    }

    public static Object fromBytes(byte[] b) throws IOException, ClassNotFoundException {
        final ByteArrayInputStream in = new ByteArrayInputStream(b);
        final ObjectInputStream objectInputStream = new ObjectInputStream(in);
        return objectInputStream.readObject();
    }

    public static byte[] toBytes(Object o) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
            objectOutputStream.writeObject(o);
        } catch (IOException e) {
            // Checked IOException becomes unchecked here, unlike the other methods, which declare
            // it.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    public static String toText(CacheDescriptionDTO dto) throws IOException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(buf);
        // Sorting the referenced classes by name before writing keeps the text the same for the
        // same classes in any order. The sort changes the DTO's own list in place, so that list
        // must be non-null and modifiable.
        dto.getRefClasses().sort(Comparator.comparing(ClassInfo::getClassName));
        out.writeObject(dto);
        // Flushing pushes the stream's buffered data into buf before toByteArray reads it.
        out.flush();
        return Base64.getEncoder().encodeToString(buf.toByteArray());
    }

    public static CacheDescriptionDTO fromText(String txt) throws IOException, ClassNotFoundException {
        // Reverses toText; malformed Base64 throws IllegalArgumentException, and a stream holding
        // another type fails the cast with ClassCastException.
        final ByteArrayInputStream buf = new ByteArrayInputStream(Base64.getDecoder().decode(txt));
        final ObjectInputStream in = new ObjectInputStream(buf);
        return (CacheDescriptionDTO) in.readObject();
    }

    public static IDataDescriber<?> decodeDataDescriber(byte[] data, YFRClassLoader classLoader) throws IOException, ClassNotFoundException {

        // The stream is built with the given class loader, and the object it reads is wrapped
        // rather than cast, since the adapter reaches it by method name.
        try (YFRClassLoaderInputStream in = new YFRClassLoaderInputStream(new ByteArrayInputStream(data), classLoader)) {
            Object o = in.readObject();
            return new IDataDescriberAdapter(o);
        }
    }

    public static Object decodeData(byte[] data, YFRClassLoader classLoader) throws IOException, ClassNotFoundException {

        Object o;
        // Try-with-resources closes the stream before the object is returned.
        try (YFRClassLoaderInputStream in = new YFRClassLoaderInputStream(new ByteArrayInputStream(data), classLoader)) {
            o = in.readObject();
        }
        return o;
    }
}
