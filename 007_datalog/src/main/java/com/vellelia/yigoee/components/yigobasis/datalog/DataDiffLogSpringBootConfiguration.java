/*
 * Configuration that switches on the data log component unless the enabled property under
 * YML_PREFIX is set to a value other than "true"; it is also active when that property is absent.
 * It scans its own package and subpackages for components, receives the preparer, database IO and
 * config beans declared in DataLogBeanFactory, and in init copies them into static holders. Those
 * holders are the proxies, BillMetaDataService, DefaultFieldConfigUtil and DataLogTransfer, which
 * code outside Spring then reads.
 */
package com.vellelia.yigoee.components.yigobasis.datalog;

import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogDBIO;
import com.vellelia.yigoee.components.yigobasis.datalog.api.intf.IDataLogPreparer;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogPreparerProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogTransferConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.transfer.DataLogTransfer;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DefaultFieldConfigUtil;
import com.vellelia.yigoee.components.yigobasis.datalog.yigoext.service.BillMetaDataService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
@ConditionalOnProperty(name = {DataDiffLogSpringBootConfiguration.YML_PREFIX + ".enabled"}, havingValue = "true", matchIfMissing = true)
public class DataDiffLogSpringBootConfiguration {
    private static final Logger log = LoggerFactory.getLogger(DataDiffLogSpringBootConfiguration.class);
    // Shared root for every property key of this component; DataLogBeanFactory builds its keys
    // from it too, e.g. YML_PREFIX + ".storage.transfer".
    public final static String YML_PREFIX = "yigoee.comp.yigo-basis-data-log";

    // Either the DataLogPreparer default from DataLogBeanFactory or, because that bean is
    // @ConditionalOnMissingBean, an application-supplied IDataLogPreparer.
    @Autowired
    private IDataLogPreparer logPreparer;

    @Autowired
    private IDataLogDBIO saveLogDBIO;

    @Autowired
    private DataLogConfig dataLogConfig;

    @Autowired
    private IDataLogDBIO dataLogDBIO;

    @Autowired
    private DataLogTransferConfig dataLogTransferConfig;

    // Runs once after all fields are injected, so each static setter below receives a populated
    // bean instead of null.
    @PostConstruct
    public void init() {
        DataLogPreparerProxy.setInstance(logPreparer);
        DataLogDBIOProxy.setInstance(saveLogDBIO);
        BillMetaDataService.setSystemFields(dataLogConfig.getSystemFields());
        // Passes the dictionary and bill number column lists from the bound configuration to the
        // default field setup.
        DefaultFieldConfigUtil.initDefaultFieldsConfig(dataLogConfig.getDictNoColumns(), dataLogConfig.getBillNoColumns());
        DataLogTransfer.setTransferConfig(dataLogTransferConfig);
        // Logs the concrete classes so the output shows whether the defaults or replacement beans
        // were picked up.
        log.info("DataLog Init result: IDataLogPreparerImpl is " + logPreparer.getClass().getName() + ",IDataLogDBIOImpl is " + saveLogDBIO.getClass().getName());
    }

}
