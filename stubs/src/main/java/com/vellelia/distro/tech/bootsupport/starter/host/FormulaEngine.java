package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.yes.parser.Parser;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IEvalContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ServiceLoader;

/**
 * Stand-in for the host platform: evaluates a formula against a DefaultContext. Its functions are
 * those of every BaseStaticWrapperMidFuncRegistryService; the arguments are converted to the
 * parameter types of the method.
 */
public class FormulaEngine {
    public static Object eval(DefaultContext context, String formula) throws Throwable {
        ServiceLoader<BaseStaticWrapperMidFuncRegistryService> registries = ServiceLoader
                .load(BaseStaticWrapperMidFuncRegistryService.class);
        return new Parser<IEvalContext>((name, args) -> call(context, registries, name, args)).eval(formula);
    }

    private static Object call(DefaultContext context, Iterable<BaseStaticWrapperMidFuncRegistryService> registries,
            String name, Object[] args) throws Throwable {
        for (BaseStaticWrapperMidFuncRegistryService registry : registries) {
            Method method = registry.getFunction(name, args.length);
            if (method != null) {
                Class<?>[] types = method.getParameterTypes();
                int contextCount = types.length - args.length;
                Object[] values = new Object[types.length];
                if (contextCount == 1) {
                    values[0] = context;
                }
                for (int i = 0; i < args.length; i++) {
                    values[i + contextCount] = ExtServiceInvoker.convert(args[i], types[i + contextCount]);
                }
                try {
                    return method.invoke(null, values);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("Unknown formula function " + name + " with " + args.length + " arguments");
    }
}
