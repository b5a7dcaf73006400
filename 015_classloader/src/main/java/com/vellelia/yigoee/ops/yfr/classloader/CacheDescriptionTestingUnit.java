/*
 * Gathers every CacheDescription from the ICacheDescriptionProvider services that ServiceLoader
 * finds, turns each into a CacheDefine with its own YFRClassLoader, and uses those definitions to
 * check sample cache values and report class statistics for a cache key. getInstance builds the
 * list once and rejects duplicate keys before publishing it. loadDescriber and findCacheInfo both
 * resolve a key through CacheDefine.match. loadDescriber takes the first match and checks the
 * value against the define's DataType and describer type argument, while findCacheInfo insists on
 * exactly one match. Most error messages go through errorMsg, which prefixes the cache key.
 */
package com.vellelia.yigoee.ops.yfr.classloader;

import com.vellelia.base.bokebase.rediscache.CacheDescription;
import com.vellelia.base.bokebase.rediscache.ICacheDescriptionProvider;
import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DataType;
import com.vellelia.base.bokebase.rediscache.struct.KeyType;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.CacheDescriptionDTO;
import com.vellelia.distro.tech.commons.basis.flightrecord.struc.rediscache.ClassInfo;
import com.vellelia.yigoee.ops.yfr.classloader.impl.IDataDescriberAdapter;
import com.vellelia.yigoee.ops.yfr.classloader.utils.CacheDescriptionUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于测试 <code>ICacheDescriptionProvider#getCacheDescriptions()</code> 的定义是否合法
 * 同时,也充当了 <code>ICacheDescriptionProvider</code> 的归集
 */
public final class CacheDescriptionTestingUnit {

    private static final Logger log = LoggerFactory.getLogger(CacheDescriptionTestingUnit.class);

    /**
     * Lazily built singleton, only read and written inside the synchronized getInstance.
     */
    private static CacheDescriptionTestingUnit INSTANCE;

    public synchronized static CacheDescriptionTestingUnit getInstance() {
        if (INSTANCE == null) {
            // checkKey runs before INSTANCE is assigned, so a duplicate key throws out of this
            // call and leaves INSTANCE null; the next call reloads all providers and checks again.
            CacheDescriptionTestingUnit instance = newInstance();
            instance.checkKey();
            INSTANCE = instance;
        }
        return INSTANCE;
    }

    /**
     * Definitions in the order ServiceLoader yields providers, then each provider's list order;
     * this order decides which define loadDescriber picks when several prefixes match.
     */
    private final List<CacheDefine> cacheDefines;

    private CacheDescriptionTestingUnit(List<CacheDefine> cacheDefines) {
        this.cacheDefines = Collections.unmodifiableList(cacheDefines);
    }

    /**
     * 校验 value 并返回对应 DataDescriber 的类名
     */
    public final <T> String loadDescriber(String cacheKey, T value) {
        // A blank key or null value is rejected before any lookup, because match requires a
        // non-empty key and assertDataType needs a value to test.
        if (StringUtils.isBlank(cacheKey)) {
            throw new IllegalArgumentException(errorMsg(cacheKey, "cacheKey不能为空"));
        }

        if (value == null) {
            throw new IllegalArgumentException(errorMsg(cacheKey, "参数value不能为空"));
        }

        // First match wins: with PREFIX defines "a" and "ab", key "abc" resolves to whichever
        // comes first in cacheDefines, whereas findCacheInfo would fail with a count of 2.
        CacheDefine cd = this.cacheDefines.stream()
                .filter(c -> c.match(cacheKey))
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException(errorMsg(cacheKey, "没有匹配到对应的缓存描述定义")));
        cd.assertDataType(value);

        // Returns the target's class name only when the describer was an IDataDescriberAdapter; a
        // define without a describer, or with another IDataDescriber, yields null.
        if (cd.valueDescriberTarget != null) {
            return cd.valueDescriberTarget.getClass().getName();
        }
        return null;
    }

    public final CacheInfo findCacheInfo(String cacheKey) {
        return findCacheInfo(cacheKey, null);
    }

    public final CacheInfo findCacheInfo(String cacheKey, StoreType storeType) {
        // A null storeType skips the store check in match, so only the key decides; a non-null one
        // still matches defines that declare no store type.
        List<CacheDefine> cacheDefines = this.cacheDefines.stream()
                .filter(cd -> cd.match(cacheKey, storeType))
                .collect(Collectors.toList());
        // Zero matches and several matches are both errors; the message reports the count.
        if (cacheDefines.size() != 1) {
            throw new RuntimeException(errorMsg(cacheKey, "无法精确匹配缓存描述,命中%s条", cacheDefines.size()));
        }
        return new CacheInfo(cacheDefines.get(0));
    }

    private static CacheDescriptionTestingUnit newInstance() {
        // Descriptions are converted eagerly, and a failure in createCacheDefine propagates and
        // aborts the whole list.
        return new CacheDescriptionTestingUnit(StreamSupport.stream(ServiceLoader.load(ICacheDescriptionProvider.class).spliterator(), false)
                .flatMap(provider -> provider.getCacheDescriptions().stream())
                .map(desc -> {
                    return createCacheDefine(desc);
                })
                .collect(Collectors.toList()));
    }

    /**
     * 保证 KEY 不重复
     */
    private void checkKey() {
        // Keys are compared by equals on the raw key string, so only identical keys clash;
        // overlapping prefixes such as "a" and "ab" pass.
        Set set = new HashSet();
        this.cacheDefines.stream().forEach(cd -> {
            if (set.contains(cd.key)) {
                throw new UnsupportedOperationException(errorMsg(cd.key, "存在重复的缓存描述定义"));
            }
            set.add(cd.key);
        });
    }

    /**
     * 通过独立的 YFRClassLoader 反序列化 valueDescriber
     */
    private static CacheDefine createCacheDefine(CacheDescription desc) {
        try {
            // The description is round-tripped through the DTO's byte form, so the describer used
            // below is decoded from bytes with the new loader, not taken from desc.
            CacheDescriptionDTO dto = CacheDescriptionDTO.toDTO(desc);
            byte[] b = CacheDescriptionUtils.toBytes(dto);
            CacheDescriptionDTO value = (CacheDescriptionDTO) CacheDescriptionUtils.fromBytes(b);
            // Referenced class bytes keyed by class name; if a name repeats, the first bytes are
            // kept.
            Map<String, byte[]> classes = value.getRefClasses().stream()
                    .collect(Collectors.toMap(ClassInfo::getClassName, ClassInfo::getClassBytes, (l, r) -> l));
            // Each define gets its own loader, so classes of different descriptions are defined
            // separately under the shared common parent.
            YFRClassLoader classLoader = YFRClassLoader.newInstance();
            classLoader.addClassBytes(classes);

            IDataDescriber wrapper = null;
            // The describer is decoded only when the original description has one; decoding errors
            // are logged with the key and rethrown unchanged.
            if (desc.getValueDescriber() != null) {
                try {
                    wrapper = CacheDescriptionUtils.decodeDataDescriber(value.getValueDescriberBytes(), classLoader);
                } catch (Throwable e) {
                    log.error(errorMsg(dto.getKey(), "ValueDescriber 序列化失败"), e);
                    return ExceptionUtils.rethrow(e);
                }
            }

            return new CacheDefine(value.getKey(), value.getKeyType(), value.getDescription(),
                    value.getStoreType(), value.getDataType(), wrapper, classLoader);
        } catch (Exception e) {
            // ExceptionUtils.rethrow throws the caught exception as is, even when it is checked;
            // the return is never reached and only gives the expression a type.
            return ExceptionUtils.rethrow(e);
        }
    }

    /**
     * CacheDescription 对应的内部定义
     */
    private static class CacheDefine {
        private final String key;
        private final KeyType keyType;
        private final String description;
        private final StoreType storeType;
        private final DataType dataType;
        private final IDataDescriber valueDescriber;
        private final YFRClassLoader classLoader;

        /**
         * Unwrapped describer object, set only for an IDataDescriberAdapter. Its class supplies
         * both the name returned by loadDescriber and the IDataDescriber type argument checked in
         * assertDataType.
         */
        private final Object valueDescriberTarget;

        public CacheDefine(String key, KeyType keyType, String description, StoreType storeType, DataType dataType,
                           IDataDescriber valueDescriber, YFRClassLoader classLoader) {
            // Key and description must be non-empty. keyType defaults to PREFIX and dataType to
            // STR, while a null storeType stays null and matches any store type.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(key));
            Preconditions.checkArgument(!Strings.isNullOrEmpty(description));
            this.key = key;
            this.keyType = keyType == null ? KeyType.PREFIX : keyType;
            this.description = description;
            this.storeType = storeType;
            this.dataType = dataType == null ? DataType.STR : dataType;
            this.valueDescriber = valueDescriber;
            this.classLoader = classLoader;

            if (valueDescriber != null && valueDescriber instanceof IDataDescriberAdapter) {
                this.valueDescriberTarget = ((IDataDescriberAdapter) valueDescriber).getTarget();
            } else {
                this.valueDescriberTarget = null;
            }
        }

        public boolean match(String key) {
            return this.match(key, null);
        }

        private void assertDataType(Object sampleValue) {
            // OBJ values are written with Java serialization and decoded with this define's
            // loader, so the sample's classes must be resolvable from the referenced class bytes;
            // any failure is rethrown.
            if (this.dataType == DataType.OBJ) {
                if (sampleValue instanceof String) {
                    throw new UnsupportedOperationException(errorMsg(this.key, "DataType=OBJ时,模拟缓存的值不能是字符串"));
                }
                // 尝试加载一次
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    new ObjectOutputStream(buf).writeObject(sampleValue);
                    Object data = CacheDescriptionUtils.decodeData(buf.toByteArray(), this.classLoader);
                    if (this.valueDescriberTarget != null) {
                        // When the describer declares IDataDescriber<Bar>, the decoded value must
                        // be an instance of Bar as loaded here; a describer with no type argument
                        // found skips this check.
                        Class paramType = getDataDescriberTypeParam(this.valueDescriberTarget.getClass());
                        if (paramType != null) {
                            if (!paramType.isInstance(data)) {
                                throw new UnsupportedOperationException(errorMsg(this.key, "不支持类型为%s 的值", data.getClass()));
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionUtils.rethrow(e);
                }
            } else if (this.dataType == DataType.STR) {
                if (!(sampleValue instanceof String)) {
                    throw new UnsupportedOperationException(errorMsg(this.key, "只支持字符串类型作为值"));
                }
            } else {
                // Any other DataType is rejected with just its name as the message.
                throw new UnsupportedOperationException(dataType.name());
            }
        }

        public boolean match(String key, StoreType type) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(key));
            // A store mismatch only counts when both the define and the caller specify a store
            // type.
            if (this.storeType != null && type != null) {
                if (this.storeType != type) return false;
            }
            // FULL_KEY needs equality; otherwise the define key is a prefix, so define "user:"
            // matches "user:42" but not "usr:42".
            if (this.keyType == KeyType.FULL_KEY) {
                return key.equals(this.key);
            }
            return key.startsWith(this.key);
        }

        public YFRClassLoader getClassLoader() {
            return this.classLoader;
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

        public IDataDescriber getValueDescriber() {
            return valueDescriber;
        }

        @Override
        public String toString() {
            return "CacheDefine{" +
                    "key='" + key + '\'' +
                    ", keyType=" + keyType +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * 缓存的信息
     */
    public static class CacheInfo {
        /**
         * Total byte length of all class bytes registered with the define's loader.
         */
        private final int classesSize;
        /**
         * Names the loader has actually defined, held as a read-only view of its map, so classes
         * defined later also appear here.
         */
        private final Set<String> refClassNames;

        CacheInfo(CacheDefine define) {
            this.classesSize = define.getClassLoader().getClassesSize();
            this.refClassNames = define.getClassLoader().getClassNames();
        }

        public int getClassesSize() {
            return classesSize;
        }

        public Set<String> getRefClassNames() {
            return this.refClassNames;
        }
    }

    /**
     * Finds the first IDataDescriber<X> among the generic interfaces of cls and returns X, so Foo
     * implements IDataDescriber<Bar> gives Bar; it returns null if there is none. The interface is
     * matched by type name because the target's IDataDescriber may be a different Class object,
     * defined by the YFR common parent loader.
     */
    private static Class getDataDescriberTypeParam(Class cls) {
        String clsName = IDataDescriber.class.getName();
        ParameterizedType pt = getParamType(cls).filter(t -> t.getRawType().getTypeName().equals(clsName)).findFirst().orElse(null);
        if (pt != null) {
            return (Class) pt.getActualTypeArguments()[0];
        }
        return null;
    }

    /**
     * Walks depth-first over directly declared interfaces, emitting each parameterized interface
     * and then its raw type's own generic interfaces; superclasses and non-parameterized
     * interfaces are not followed.
     */
    private static Stream<ParameterizedType> getParamType(Class type) {
        return Arrays.stream(type.getGenericInterfaces())
                .filter(t -> t instanceof ParameterizedType)
                .map(t -> (ParameterizedType) t).flatMap(t -> Stream.concat(Stream.of(t), getParamType((Class) t.getRawType())));
    }

    /**
     * Formats args into the message first and then prefixes the key, so errorMsg("k", "hit %s", 2)
     * gives "Cache['k']: hit 2".
     */
    private static String errorMsg(String key, String msgFormattor, Object... args) {
        String msg = String.format(msgFormattor, args);
        return String.format("Cache['%s']: %s", key, msg);
    }
}
