package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.yigosupport.extension.YigoInvokeServiceHandler;
import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host platform: the ext services of InvokeService. Each public static method of
 * a wrapper of an IExtServiceWrapperService (found with java.util.ServiceLoader) is named
 * prefix + "_" + method, or prefix + "_" + getName() + "_" + method where the wrapper's getName()
 * is not null. Else a YigoInvokeServiceHandler declared in metadata under NAME serves NAME + "_" +
 * method: its public methods of that name on the object getHandler returns for the call's context.
 * A leading DefaultContext parameter gets the call's context; the "args" JSON array fills the
 * others, converted to their types.
 */
class ExtServiceInvoker {
    private Map<String, List<Method>> methods;

    private synchronized Map<String, List<Method>> methods() throws Exception {
        if (methods == null) {
            methods = new HashMap<>();
            for (IExtServiceWrapperService service : ServiceLoader.load(IExtServiceWrapperService.class)) {
                for (Class<? extends IExtServiceWrapper> wrapper : service.getWrappers()) {
                    Object instance = wrapper.getDeclaredConstructor().newInstance();
                    String name = instance instanceof IStaticMethodByNameExtServiceWrapper ? ((IStaticMethodByNameExtServiceWrapper) instance).getName() : null;
                    String prefix = service.getServicePrefix() + "_" + (name == null ? "" : name + "_");
                    for (Method method : wrapper.getMethods()) {
                        if (Modifier.isStatic(method.getModifiers())) {
                            methods.computeIfAbsent(prefix + method.getName(), k -> new ArrayList<>()).add(method);
                        }
                    }
                }
            }
        }
        return methods;
    }

    Object invoke(DefaultContext ctx, String extSvrName, String argsJSON) throws Throwable {
        JSONArray args = argsJSON == null ? new JSONArray() : new JSONArray(argsJSON);
        List<Method> candidates = methods().getOrDefault(extSvrName, List.of());
        Object handler = null;
        for (Map.Entry<String, String> declared : MetaFactory.getGlobalInstance().getExtServices().entrySet()) {
            if (candidates.isEmpty() && extSvrName.startsWith(declared.getKey() + "_")) {
                String name = extSvrName.substring(declared.getKey().length() + 1);
                handler = ((YigoInvokeServiceHandler) Class.forName(declared.getValue()).getDeclaredConstructor().newInstance()).handlerOf(ctx);
                candidates = Arrays.stream(handler.getClass().getMethods()).filter(m -> m.getName().equals(name)).collect(Collectors.toList());
            }
        }
        for (Method method : candidates) {
            Class<?>[] types = method.getParameterTypes();
            int offset = types.length > 0 && types[0] == DefaultContext.class ? 1 : 0;
            if (types.length - offset != args.length()) {
                continue;
            }
            Object[] values = new Object[args.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = args.isNull(i) ? null : args.get(i);
            }
            return call(method, handler, ctx, values);
        }
        throw new IllegalArgumentException("No ext service " + extSvrName + " taking " + args.length() + " arguments");
    }

    /**
     * Calls the method with the arguments converted to its parameter types; a leading DefaultContext
     * parameter gets the context. What the method throws comes out as itself.
     */
    static Object call(Method method, Object target, DefaultContext ctx, Object[] args) throws Throwable {
        Class<?>[] types = method.getParameterTypes();
        int offset = types.length - args.length;
        Object[] values = new Object[types.length];
        if (offset == 1) {
            values[0] = ctx;
        }
        for (int i = 0; i < args.length; i++) {
            values[i + offset] = convert(args[i], types[i + offset]);
        }
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * An argument of InvokeService or of a formula function as the parameter type of the method; a
     * JSON object given for an Object parameter arrives as a plain Map, a JSON array as a List that
     * prints as the JSON array it holds.
     */
    static Object convert(Object value, Class<?> type) {
        if (value instanceof JSONObject && type == Object.class) {
            return ((JSONObject) value).toMap();
        }
        if (value instanceof JSONArray && type == Object.class) {
            return new ArrayList<Object>(((JSONArray) value).toList()) {
                @Override
                public String toString() {
                    return new JSONArray(this).toString();
                }
            };
        }
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return TypeConvertor.toInteger(value);
        }
        if (type == long.class || type == Long.class) {
            return TypeConvertor.toLong(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(TypeConvertor.toString(value));
        }
        if (type == String.class) {
            return TypeConvertor.toString(value);
        }
        if (type == Date.class) {
            return TypeConvertor.toDate(value);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(TypeConvertor.toString(value));
        }
        if (type == BigDecimal.class) {
            return TypeConvertor.toDecimal(value);
        }
        throw new IllegalArgumentException("Cannot pass " + value + " as " + type.getSimpleName());
    }
}
