package com.vellelia.distro.tech.yigosupport.extension;

import com.vellelia.yigo.mid.base.DefaultContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the host platform: a registry of formula functions, found with
 * java.util.ServiceLoader. The public static method m of a wrapper is the function
 * getFormulaPrefix() + "_" + m; a leading DefaultContext parameter gets the context.
 */
public abstract class BaseStaticWrapperMidFuncRegistryService {
    protected abstract String getFormulaPrefix();

    protected abstract Class<?>[] getWrappers();

    /** The method of the function of that name taking that many formula arguments, or null. */
    public Method getFunction(String name, int argCount) {
        for (Class<?> wrapper : getWrappers()) {
            for (Method method : wrapper.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                int contextCount = types.length > 0 && types[0] == DefaultContext.class ? 1 : 0;
                if (Modifier.isStatic(method.getModifiers()) && types.length - contextCount == argCount
                        && name.equals(getFormulaPrefix() + "_" + method.getName())) {
                    return method;
                }
            }
        }
        return null;
    }
}
