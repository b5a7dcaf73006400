/*
 * Declares the component's Spring beans. Two initiators attach a Pre and a Post process factory to
 * the SaveData and DeleteData flows of MidProcessFlowHandler, tagging the Pre side with "save" or
 * "delete". A raw configer adds the bundled solution from the classpath and skips Entry.xml unless
 * full mode is on. The two property-bound config objects are declared here, along with a default
 * preparer and default database IO that yield to any application bean of the same type. A final
 * initiator registers the transfer job.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.factory;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.deployment.SpringResourceMultiSolutionMetaResolverFactory;
import com.vellelia.yes.mid.service.MidProcessFlowHandler;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.datalog.DataDiffLogSpringBootConfiguration;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogPreparer;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogTransferConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.impl.DataLogPreparer;
import com.vellelia.yigoee.components.yigobasis.datalog.impl.DefaultDataLogRDB;
import com.vellelia.yigoee.components.yigobasis.datalog.process.PostDataLogProcessFactory;
import com.vellelia.yigoee.components.yigobasis.datalog.process.PreDataLogProcessFactory;
import com.vellelia.yigoee.components.yigobasis.datalog.transfer.DataLogTransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 数据日志组件Bean
 *
 */
@Configuration
public class DataLogBeanFactory {

    /**
     * Defaults to true when the property is missing; only false changes behaviour, by excluding
     * DEFAULT_IGNORE_RESOURCES from the solution.
     */
    @Value("${yigoee.comp.yigo-basis-data-log.full-mode:true}")
    private boolean fullMode;

    /**
     * Classpath-relative paths inside the bundled solution that are skipped when full mode is off.
     */
    private static String[] DEFAULT_IGNORE_RESOURCES = new String[]{"/yigo-data-modify-log-solution/Entry.xml"};

    /**
     * 注册SaveData服务处理方法监听器
     *
     * @return YigoAdditionalInitiator 返回YigoAdditionalInitiator对象
     */
    @Bean
    public YigoAdditionalInitiator registerDataLogSaveDataServiceListener() {
        return new YigoAdditionalInitiator() {
            @Override
            public void init(DefaultContext context) {
                // The Pre factory is told which operation it serves ("save" here, "delete" for
                // DeleteData), while the Post factory is built the same way for both flows.
                MidProcessFlowHandler.addProcessFactory("SaveData", "Pre", new PreDataLogProcessFactory("save"));
                MidProcessFlowHandler.addProcessFactory("SaveData", "Post", new PostDataLogProcessFactory());
            }
        };
    }

    /**
     * 注册DeleteDataService服务处理方法监听器
     *
     * @return YigoAdditionalInitiator
     */
    @Bean
    public YigoAdditionalInitiator registerDataLogServiceDeleteDataListener() {
        return new YigoAdditionalInitiator() {
            @Override
            public void init(DefaultContext context) {
                MidProcessFlowHandler.addProcessFactory("DeleteData", "Pre", new PreDataLogProcessFactory("delete"));
                MidProcessFlowHandler.addProcessFactory("DeleteData", "Post", new PostDataLogProcessFactory());
            }
        };
    }

    /**
     * 开启自动配置时，注册指定名称的方案资源
     *
     * @return YigoRawConfiger
     */
    @ConditionalOnProperty(name = DataDiffLogSpringBootConfiguration.YML_PREFIX + ".use-default-solution", havingValue = "true", matchIfMissing = true)
    @Bean
    public YigoRawConfiger appendDATALOGSolution() {
        // Built once when the bean is created and captured by the anonymous configer, so fullMode
        // must already be injected at this point. Example: full-mode=false gives
        // ["/yigo-data-modify-log-solution/Entry.xml"], while true leaves the list empty.
        List<String> ignoreSources = new ArrayList<>();
        if (!fullMode) {
            ignoreSources.addAll(Arrays.asList(DEFAULT_IGNORE_RESOURCES));
        }
        return new YigoRawConfiger() {
            @Override
            public void prepare(ConfigerContext context) {
                // Registers the solution under the name "yigo-data-modify-log-solution", resolved
                // from the classpath folder of the same name with the ignore list applied.
                context.addSolution("yigo-data-modify-log-solution", SpringResourceMultiSolutionMetaResolverFactory.class,
                        SpringResourceMultiSolutionMetaResolverFactory.buildParas("classpath:/yigo-data-modify-log-solution", ignoreSources));
            }
        };
    }

    /**
     * 数据日志配置
     *
     * @return DataLogConfig 数据日志配置
     */
    @Bean
    @ConfigurationProperties(prefix = DataDiffLogSpringBootConfiguration.YML_PREFIX)
    public DataLogConfig dataLogConfig() {
        // Spring binds the properties under YML_PREFIX onto this instance after it is returned.
        return new DataLogConfig();
    }

    @ConditionalOnMissingBean
    @Bean
    public IDataLogPreparer dataLogPreparerBean() {
        // Inside a @Configuration class, calling dataLogConfig() returns the container's bound
        // singleton rather than a fresh object, so record-unmodified reflects the configured
        // value.
        return new DataLogPreparer(dataLogConfig().isRecordUnmodified());
    }

    /**
     * Skipped whenever the application already defines an IDataLogDBIO bean, so a custom store
     * replaces DefaultDataLogRDB.
     */
    @ConditionalOnMissingBean
    @Bean
    public IDataLogDBIO saveLogDBIOBean() {
        return new DefaultDataLogRDB();
    }

    /**
     * 数据转储配置
     *
     * @return DataLogTransferConfig
     */
    @Bean
    @ConfigurationProperties(prefix = DataDiffLogSpringBootConfiguration.YML_PREFIX + ".storage.transfer")
    public DataLogTransferConfig dataLogTransferConfig() {
        // Bound from the "storage.transfer" subtree, which is kept separate from the main
        // DataLogConfig properties.
        return new DataLogTransferConfig();
    }

    /**
     * 注册数据归档渠道
     *
     * @return YigoAdditionalInitiator
     */
    @Bean
    public YigoAdditionalInitiator registerDataLogTransferInitiator() {
        return new YigoAdditionalInitiator() {
            @Override
            public void init(DefaultContext context) {
                // Registration happens in the initiator's init(DefaultContext) callback rather
                // than when the bean is created.
                DataLogTransfer.registerTransferJob();
            }
        };
    }

}
