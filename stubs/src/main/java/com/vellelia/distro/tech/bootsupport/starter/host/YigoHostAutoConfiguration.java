package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoAdditionalInitiator;
import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.AdditionalSchedulerUtil;
import com.vellelia.yes.mid.schema.DataObjectSchemaProvider;
import com.vellelia.yes.mid.schema.maintance.DBMaintanceFactory;
import com.vellelia.yes.mid.service.MidProcessFlowHandler;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.io.File;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stand-in for the host platform: the start. Once every bean exists it asks the configers for
 * their solutions, loads their metadata, creates or extends the table of every data object on the
 * Spring DataSource, runs the initiators once in a background context with its own transaction,
 * extends the tables again (an initiator may add columns to the metadata) and reports READY. It
 * serves POST /servlet (YigoServletController) and the static files under classpath*:/webapps/yigo/
 * at the root path, / forwarding to /index.html; stored files go to the folder
 * yigo.host.data-folder (default ./yigo-data).
 */
@Configuration
@Import(YigoServletController.class)
public class YigoHostAutoConfiguration implements WebMvcConfigurer, DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(YigoHostAutoConfiguration.class);

    @Bean
    public YigoInstanceManager yigoInstanceManager() {
        return new YigoInstanceManager();
    }

    @Bean
    public ConfigerContext configerContext() {
        return new ConfigerContext();
    }

    @Bean
    public SmartInitializingSingleton yigoHostStart(ConfigerContext configerContext,
            ObjectProvider<YigoRawConfiger> configers, ObjectProvider<YigoAdditionalInitiator> initiators,
            YigoInstanceManager instanceManager, ObjectProvider<DataSource> dataSource,
            @Value("${yigo.host.data-folder:yigo-data}") File dataFolder) {
        return () -> {
            YigoHost.start(dataSource.getIfAvailable(), dataFolder);
            ServiceFilterFactory.reset();
            MidProcessFlowHandler.reset();
            configers.orderedStream().forEach(configer -> configer.prepare(configerContext));
            log.info("Solutions: {}", configerContext.getSolutions());
            DefaultContext ctx = new DefaultContext();
            try {
                MetaFactory.setGlobalInstance(MetaLoader.load(configerContext.getSolutions()));
                maintainTables();
                for (YigoAdditionalInitiator initiator : (Iterable<YigoAdditionalInitiator>) initiators.orderedStream()::iterator) {
                    try {
                        initiator.init(ctx);
                    } catch (Throwable e) {
                        throw new IllegalStateException("Initiator " + initiator + " failed", e);
                    }
                }
                ctx.close(true);
                maintainTables();
            } catch (Throwable e) {
                try {
                    ctx.close(false);
                } catch (Throwable ignored) {
                    // the start's error is the one to report
                }
                throw new IllegalStateException("The host could not start", e);
            }
            instanceManager.getInstanceStatus().setStatus(InstanceStatus.Status.READY);
        };
    }

    private static void maintainTables() throws Throwable {
        if (!YigoHost.hasDataSource()) {
            return;
        }
        IDBManager db = YigoHost.openDBManager();
        try {
            for (MetaDataObjectProfile profile : MetaFactory.getGlobalInstance().getDataObjectList().values()) {
                DBMaintanceFactory.getInstance().maintance(new DataObjectSchemaProvider(profile.getDataObject()), db);
            }
        } finally {
            db.close();
        }
    }

    @Override
    public void destroy() throws Exception {
        AdditionalSchedulerUtil.shutdown();
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/**").addResourceLocations("classpath:/webapps/yigo/", "classpath:/static/");
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        registry.addViewController("/").setViewName("forward:/index.html");
    }
}
