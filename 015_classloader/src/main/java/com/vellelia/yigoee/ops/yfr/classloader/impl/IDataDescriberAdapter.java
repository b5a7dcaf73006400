/*
 * Lets a describer object of any class serve as an IDataDescriber by calling its describeData,
 * describeKey and describeHashKey methods by name through reflection. The description object
 * returned by describeData is read through its getDescription and getFormat getters and copied
 * into a new ValueDescription. Any failure is logged with its root cause and then rethrown.
 */
package com.vellelia.yigoee.ops.yfr.classloader.impl;

import com.vellelia.base.bokebase.rediscache.IDataDescriber;
import com.vellelia.base.bokebase.rediscache.struct.DescrFormat;
import com.vellelia.base.bokebase.rediscache.struct.ValueDescription;

import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a data describer loaded by another class loader and calls it reflectively.
 */
public class IDataDescriberAdapter implements IDataDescriber {
    private static final Logger log = LoggerFactory.getLogger(IDataDescriberAdapter.class);
    /**
     * Not type-checked when the adapter is built, so a missing or mismatched method only shows up
     * as a NoSuchMethodException on the first call.
     */
    private final Object dataDescriber;

    public IDataDescriberAdapter(Object dataDescriber) {
        this.dataDescriber = dataDescriber;
    }

    @Override
    public ValueDescription describeData(String key, Object v) {
        try {
            Object otherValueDescription = MethodUtils.invokeMethod(dataDescriber, "describeData", key, v);
            // The returned object is never cast to ValueDescription; its fields are read by getter
            // name instead.
            final Object description = MethodUtils.invokeMethod(otherValueDescription, "getDescription");
            final Object format = MethodUtils.invokeMethod(otherValueDescription, "getFormat");
            final ValueDescription valueDescription = new ValueDescription();
            if (description != null) {
                valueDescription.setDescription(description.toString());
            }
            if (format != null) {
                // The format's string form must equal a DescrFormat constant name exactly, so a
                // value printing as FOO maps to DescrFormat.FOO; anything else makes valueOf throw
                // IllegalArgumentException, which the catch below logs and rethrows.
                valueDescription.setFormat(DescrFormat.valueOf(Objects.toString(format)));
            }
            return valueDescription;
        } catch (Exception e) {
            log.warn("OtherClassloaderIDataDescriberAdapter.describeData", ExceptionUtils.getRootCause(e));
            // rethrow always throws the original exception unchecked, so this return never
            // completes and callers see e itself, such as InvocationTargetException, rather than
            // the logged root cause.
            return ExceptionUtils.rethrow(e);
        }
    }

    @Override
    public String describeKey(String key) {
        try {
            // A null result stays null rather than becoming the string "null".
            return Objects.toString(MethodUtils.invokeMethod(dataDescriber, "describeKey", key), null);
        } catch (Exception e) {
            log.warn("OtherClassloaderIDataDescriberAdapter.describeKey", ExceptionUtils.getRootCause(e));
            return ExceptionUtils.rethrow(e);
        }
    }

    @Override
    public String describeHashKey(String key, String hashKey, Object o) {
        try {
            return Objects.toString(MethodUtils.invokeMethod(dataDescriber, "describeHashKey", key, hashKey, o), null);
        } catch (Exception e) {
            log.warn("OtherClassloaderIDataDescriberAdapter.describeHashKey", ExceptionUtils.getRootCause(e));
            return ExceptionUtils.rethrow(e);
        }
    }

    public Object getTarget() {
        return dataDescriber;
    }
}
