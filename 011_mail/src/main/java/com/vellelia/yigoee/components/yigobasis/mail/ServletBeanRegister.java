/*
 * Registers the mail component's Spring beans. Component scanning picks up this package and its
 * subpackages, and a default LogAdapter is supplied only when the application defines none of its
 * own.
 */
package com.vellelia.yigoee.components.yigobasis.mail;

import com.vellelia.yigoee.components.yigobasis.mail.impl.DefaultLogAdapterImpl;
import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Descreption mail组件的bean注册
 */

@ComponentScan
@Configuration
public class ServletBeanRegister {
    /**
     * @return logAdapter
     * logAdatper为自定义实现类，需要实现LogAdatper接口，主要为写log日志程序，例：线程池写log入库
     * @Descreption 通过注册logAdater实现类对象或自定义编写logAdatper实现类，提供自定义发送邮件后的操作监听
     */
    @Bean
    @ConditionalOnMissingBean   //如果有需要使用自定义编写的LogAdapter 提供对象注册即可由IOC装配到bean
    public LogAdapter logAdapter() {
        // Reached only when no other LogAdapter bean exists; the default writes each send result
        // to the application log.
        return new DefaultLogAdapterImpl();
    }
}
