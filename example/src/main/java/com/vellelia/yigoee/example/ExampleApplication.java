package com.vellelia.yigoee.example;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The example host application: the stand-in host and every component, switched on by
 * application.properties.
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * The example's own solution: a sample business form, EX_Order (head and detail table), and the
     * customer dictionary it picks from, for the data change log to record.
     */
    @Bean
    public YigoRawConfiger exampleSolution() {
        return context -> context.addSolution("example-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
                SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/example-solution"));
    }
}
