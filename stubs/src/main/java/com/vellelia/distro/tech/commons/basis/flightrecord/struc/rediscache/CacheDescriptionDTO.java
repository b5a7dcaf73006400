package com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache;

import com.vellelia.base.bokebase.rediscache.CacheDescription;
import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DataType;
import com.vellelia.base.bokebase.rediscache.struct.KeyType;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;
import com.vellelia.distro.tech.commons.basis.flightrecord.utils.YFRUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host platform: a cache description as recorded, with the value describer
 * serialized and the bytes of the classes it needs (its class hierarchy, the type it describes and
 * the types of their fields, leaving out the JDK's own classes).
 */
public class CacheDescriptionDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private KeyType keyType;
    private String description;
    private StoreType storeType;
    private DataType dataType;
    private byte[] valueDescriberBytes;
    private List<ClassInfo> refClasses = new ArrayList<>();

    public static CacheDescriptionDTO toDTO(CacheDescription desc) {
        CacheDescriptionDTO dto = new CacheDescriptionDTO();
        dto.key = desc.getKey();
        dto.keyType = desc.getKeyType();
        dto.description = desc.getDescription();
        dto.storeType = desc.getStoreType();
        dto.dataType = desc.getDataType();
        IDataDescriber<?> describer = desc.getValueDescriber();
        if (describer != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
                out.writeObject(describer);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            dto.valueDescriberBytes = buf.toByteArray();
            for (Class<?> cls : referencedClasses(describer.getClass())) {
                dto.refClasses.add(new ClassInfo(cls.getName(), YFRUtils.getClassBytes(cls)));
            }
        }
        return dto;
    }

    private static Set<Class<?>> referencedClasses(Class<?> root) {
        Set<Class<?>> result = new LinkedHashSet<>();
        Deque<Type> todo = new ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Type type = todo.poll();
            if (type instanceof ParameterizedType) {
                todo.add(((ParameterizedType) type).getRawType());
                todo.addAll(List.of(((ParameterizedType) type).getActualTypeArguments()));
                continue;
            }
            if (!(type instanceof Class)) {
                continue;
            }
            Class<?> cls = (Class<?>) type;
            while (cls.isArray()) {
                cls = cls.getComponentType();
            }
            ClassLoader loader = cls.getClassLoader();
            if (cls.isPrimitive() || loader == null || loader == ClassLoader.getPlatformClassLoader() || !result.add(cls)) {
                continue;
            }
            if (cls.getGenericSuperclass() != null) {
                todo.add(cls.getGenericSuperclass());
            }
            todo.addAll(List.of(cls.getGenericInterfaces()));
            for (Field field : cls.getDeclaredFields()) {
                todo.add(field.getGenericType());
            }
        }
        return result;
    }

    public String getKey() {
        return key;
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getDescription() {
        return description;
    }

    public StoreType getStoreType() {
        return storeType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public byte[] getValueDescriberBytes() {
        return valueDescriberBytes;
    }

    public List<ClassInfo> getRefClasses() {
        return refClasses;
    }
}
