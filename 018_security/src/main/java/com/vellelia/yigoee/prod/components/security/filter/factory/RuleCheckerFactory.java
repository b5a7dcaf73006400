package com.vellelia.yigoee.prod.components.security.filter.factory;

import com.vellelia.yigoee.prod.components.security.filter.checker.intf.IRuleChecker;

/**
 * 规则检查器工厂
 */
public class RuleCheckerFactory {

    /**
     * A new checker of that class, through its public no-argument constructor.
     */
    public static IRuleChecker createChecker(String className) throws ReflectiveOperationException {
        return (IRuleChecker) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
