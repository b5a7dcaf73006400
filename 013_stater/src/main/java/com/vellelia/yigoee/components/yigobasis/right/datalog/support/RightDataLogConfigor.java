package com.vellelia.yigoee.components.yigobasis.right.datalog.support;

import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.config.FeaturesConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry point of the permission change log: the settings and the storage that every
 * RightsLogServiceFilter of the process uses; each call replaces what was there.
 */
public class RightDataLogConfigor {
    private static Logger log = LoggerFactory.getLogger(RightDataLogConfigor.class.getName());

    private static FeaturesConfig featuresConfig;

    private static IStorageDBIO storageDBIO;

    public static void setUp(FeaturesConfig features) {
        featuresConfig = features;
    }

    public static void registerDBIO(IStorageDBIO dbio) {
        if (null != dbio) {
            log.warn("IStorageDBIO has been inited,class:" + dbio.getClass().getName());
        }
        storageDBIO = dbio;
    }

    public static IStorageDBIO getStorageDBIO() {
        return storageDBIO;
    }
}
