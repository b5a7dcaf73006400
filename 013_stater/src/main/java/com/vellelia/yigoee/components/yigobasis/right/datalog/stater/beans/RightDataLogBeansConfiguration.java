/*
 * Provides BasicDBIO as the IStorageDBIO that the auto-configuration constructor needs. Through
 * @ConditionalOnMissingBean it backs off whenever the application defines its own IStorageDBIO
 * bean.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.stater.beans;

import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.impl.BasicDBIO;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class RightDataLogBeansConfiguration {

    @ConditionalOnMissingBean
    @Bean
    public IStorageDBIO defaultRightDataLogDBIO() {
        return new BasicDBIO();
    }

}
