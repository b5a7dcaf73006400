package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.yes.parser.Parser;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IEvalContext;

import java.lang.reflect.Method;
import java.util.ServiceLoader;

/**
 * Stand-in for the host platform: evaluates a formula against a DefaultContext. Its functions are
 * those of every BaseStaticWrapperMidFuncRegistryService; the arguments are converted to the
 * parameter types of the method.
 */
public class FormulaEngine {
    private static final ServiceLoader<BaseStaticWrapperMidFuncRegistryService> REGISTRIES = ServiceLoader
            .load(BaseStaticWrapperMidFuncRegistryService.class);

    public static Object eval(DefaultContext context, String formula) throws Throwable {
        return new Parser<IEvalContext>((name, args) -> call(context, name, args)).eval(formula);
    }

    private static synchronized Method find(String name, int argCount) {
        for (BaseStaticWrapperMidFuncRegistryService registry : REGISTRIES) {
            Method method = registry.getFunction(name, argCount);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    private static Object call(DefaultContext context, String name, Object[] args) throws Throwable {
        Method method = find(name, args.length);
        if (method == null) {
            throw new IllegalArgumentException("Unknown formula function " + name + " with " + args.length + " arguments");
        }
        return ExtServiceInvoker.call(method, null, context, args);
    }
}
