/*
 * Defines classes from byte arrays, apart from the application class path. Every instance from
 * newInstance has the shared COMMON_PARENT_CLASS_LOADER as its parent. That parent defines the
 * bokebase description types from their bytes on top of the system loader's parent, so those types
 * are shared by all instances while each instance holds its own referenced classes. addClassBytes
 * registers bytes first and defines them afterwards. findClass and defineClass both ask the parent
 * first, then the cache of defined classes, then the registered bytes.
 */
package com.vellelia.yigoee.ops.yfr.classloader;

import com.vellelia.base.bokebase.rediscache.CacheDescription;
import com.vellelia.base.bokebase.rediscache.ICacheDescriptionProvider;
import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DescrFormat;
import com.vellelia.base.bokebase.rediscache.struct.KeyType;
import com.vellelia.base.bokebase.rediscache.struct.StoreType;
import com.vellelia.base.bokebase.rediscache.struct.ValueDescription;
import com.vellelia.distro.tech.commons.basis.flightrecord.utils.YFRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONPointerException;
import org.json.JSONString;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类加载器
 * 从字节码加载缓存描述引用的 <code>Class</code>。
 */
public class YFRClassLoader extends ClassLoader {

    protected final static Logger log = LoggerFactory.getLogger(YFRClassLoader.class);

    /**
     * Classes this loader has defined, by name; defineClass returns the cached entry, so a name is
     * defined at most once.
     */
    private final Map<String, Class> classes = new HashMap<>();

    /**
     * Every registered byte array by name, kept after definition; they let findClass define a
     * class on demand and back getClassesSize.
     */
    private final Map<String, byte[]> tmpClasses = new HashMap<>();

    private final static Class[] stdClass = new Class[]{
            DescrFormat.class,
            ValueDescription.class,
            IDataDescriber.class,
            KeyType.class,
            StoreType.class,
            CacheDescription.class,
            ICacheDescriptionProvider.class,
    };

    private final static List<Class> orgJson = Collections.unmodifiableList(Arrays.asList(
            JSONObject.class,
            JSONException.class,
            JSONPointerException.class,
            JSONObject.NULL.getClass(),
            JSONTokener.class,
            JSONString.class,
            JSONArray.class
    ));

    protected YFRClassLoader(ClassLoader parent) {
        super(parent);
    }

    private final static YFRClassLoader COMMON_PARENT_CLASS_LOADER = commonParentClassloader();

    private final static YFRClassLoader commonParentClassloader() {
        // The system loader's parent does not see the application class path, so the description
        // types below get defined from bytes by this loader.
        ClassLoader bootCL = ClassLoader.getSystemClassLoader().getParent();
        YFRClassLoader cl = new YFRClassLoader(bootCL);
        try {
            cl.addClasses(stdClass);
            return cl;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static YFRClassLoader newInstance() {
        return new YFRClassLoader(COMMON_PARENT_CLASS_LOADER);
    }

    public synchronized List<Class> addClassBytes(Map<String, byte[]> classes) {
        ArrayList<Class> list = new ArrayList<>();

        // All bytes are registered before any class is defined, so a class that needs another one
        // from the same map can load it through findClass; putIfAbsent keeps the first bytes for a
        // name.
        for (String key : classes.keySet()) {
            tmpClasses.putIfAbsent(key, classes.get(key));
        }
        for (String key : classes.keySet()) {
            try {
                // The first failing definition stops the loop; the classes defined so far are
                // returned, and the rest stay only as registered bytes.
                list.add(defineClass(key, classes.get(key)));
            } catch (Exception e) {
                return list;
            }
        }
        return list;
    }

    public synchronized List<Class> addClasses(Class... classes) throws ClassNotFoundException {
        return this.addClassBytes(Arrays.stream(classes).distinct()
                .collect(Collectors.toMap(
                        cls -> cls.getName(),
                        cls -> YFRUtils.getClassBytes(cls))));
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Asks the parent again, then the defined cache, then the registered bytes; a name in none
        // of them ends in ClassNotFoundException from super.findClass.
        try {
            ClassLoader parent = super.getParent();
            if (parent != null) {
                return parent.loadClass(name);
            }
        } catch (ClassNotFoundException e) {
        }
        if (this.classes.containsKey(name)) {
            return this.classes.get(name);
        }
        if (this.tmpClasses.containsKey(name)) {
            return defineClass(name, tmpClasses.get(name));
        }
        return super.findClass(name);
    }

    /**
     * Parent first: a name the parent can load is returned from there and never defined here,
     * which keeps the shared description types identical across instances.
     */
    private Class defineClass(String name, byte[] data) {
        ClassLoader parent = super.getParent();
        if (parent != null) {
            try {
                return parent.loadClass(name);
            } catch (ClassNotFoundException e) {
            }
        }
        if (this.classes.containsKey(name)) {
            return this.classes.get(name);
        }
        Class cls = super.defineClass(name, data, 0, data.length);
        this.classes.put(name, cls);
        return cls;
    }


    public int getClassesSize() {
        // Sums the lengths of all registered byte arrays, whether or not they were defined; arrays
        // of 1200 and 800 bytes give 2000.
        return this.tmpClasses.values().stream().mapToInt(b -> b.length).sum();
    }

    public Set<String> getClassNames() {
        return Collections.unmodifiableSet(this.classes.keySet());
    }
}
