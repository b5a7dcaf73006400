/*
 * Looks up a description by service and command in ServiceInventory.properties, loaded once from
 * beside this class when the class initializes. If the file is missing, the properties stay empty
 * and every lookup returns null.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 按服务和命令查询描述
 * properties格式: XXX_XXX_XX/cmd=XXXXXXXXXX
 */
public class ServiceInventoryUtil {
    private static Properties properties = null;

    static {
        initProperties();
    }

    private static void initProperties() {
        try (InputStream is = ServiceInventoryUtil.class.getResourceAsStream("ServiceInventory.properties")) {
            properties = new Properties();
            if (null != is) {
                properties.load(new InputStreamReader(is, "UTF-8"));
            }
        } catch (IOException e) {
            ExceptionUtils.rethrow(e);
        }
    }

    public static String getDescribe(String service, String cmd) {
        // Example: service "S" and command "c" read the key "S/c".
        return properties.getProperty(service + "/" + cmd);
    }
}
