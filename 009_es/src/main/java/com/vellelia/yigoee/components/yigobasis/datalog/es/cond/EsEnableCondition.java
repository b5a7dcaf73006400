/*
 * Allows the ES beans only when both nested property conditions match: the data log and its ES
 * storage must each be set to exactly "true". A missing property fails its condition, so both must
 * be present.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.es.cond;

import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.ConfigurationCondition;

/**
 * ES模式构建注册条件
 */
public class EsEnableCondition extends AllNestedConditions {


    public EsEnableCondition() {
        this(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
    }

    public EsEnableCondition(ConfigurationCondition.ConfigurationPhase configurationPhase) {
        super(configurationPhase);
    }

    @ConditionalOnProperty(name = "yigoee.comp.yigo-basis-data-log.enabled", havingValue = "true")
    static class DataLogEnable {
    }

    @ConditionalOnProperty(name ="yigoee.comp.yigo-basis-data-log.storage.es.enabled", havingValue = "true")
    static class DataLogEsEnable {
    }

}
