/*
 * Supplies two cache descriptions for the class-loader tests. Keys starting with "user:" hold
 * STRING values of serialised User objects, described by UserDescriber. The full key "config" is a
 * HASH store with no data type and no describer. User is Serializable, so its instances can be
 * turned into bytes and decoded again through another class loader.
 */
package com.vellelia.yigoee.ops.yfr.classloader;

import com.vellelia.base.bokebase.rediscache.CacheDescription;
import com.vellelia.base.bokebase.rediscache.ICacheDescriptionProvider;
import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DataType;
import com.vellelia.base.bokebase.rediscache.struct.DescrFormat;
import com.vellelia.base.bokebase.rediscache.struct.KeyType;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;
import com.vellelia.base.bokebase.rediscache.struct.ValueDescription;

import java.io.Serializable;
import java.util.List;

public class SampleCacheDescriptionProvider implements ICacheDescriptionProvider {

    public static class User implements Serializable {
        /**
         * Package-private, so UserDescriber reads it directly.
         */
        final String name;

        public User(String name) {
            this.name = name;
        }
    }

    public static class UserDescriber implements IDataDescriber<User> {
        @Override
        public ValueDescription describeData(String key, User value) {
            ValueDescription d = new ValueDescription();
            // For example, User("ann") gives "user ann"; a null value throws NullPointerException
            // here.
            d.setDescription("user " + value.name);
            d.setFormat(DescrFormat.TEXT);
            return d;
        }

        @Override
        public String describeKey(String key) {
            return "key " + key;
        }

        @Override
        public String describeHashKey(String key, String hashKey, Object value) {
            // Hash keys are returned unchanged; the key and value are ignored.
            return hashKey;
        }
    }

    @Override
    public List<CacheDescription> getCacheDescriptions() {
        return List.of(
                new CacheDescription("user:", KeyType.PREFIX, "users", StoreType.STRING, DataType.OBJ, new UserDescriber()),
                new CacheDescription("config", KeyType.FULL_KEY, "config", StoreType.HASH, null, null));
    }
}
