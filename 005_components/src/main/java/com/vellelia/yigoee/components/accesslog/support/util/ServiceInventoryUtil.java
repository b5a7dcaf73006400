/*
 * Loads ServiceInventory.properties once, from this class's package, when the class is
 * initialised, and answers description lookups by service and command. A missing file leaves an
 * empty table, so every lookup returns null.
 */
package com.vellelia.yigoee.components.accesslog.support.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ServiceInventoryUtil {

    private static Properties properties=null;
    static {
        initProperties();
    }

    private static void initProperties(){
        try (InputStream is = ServiceInventoryUtil.class.getResourceAsStream("ServiceInventory.properties")) {
            properties = new Properties();
            if(null!=is){
                properties.load(new InputStreamReader(is,"UTF-8"));
            }
        } catch (IOException e) {
            ExceptionUtils.rethrow(e);
        }
    }

    /**
     * Looks up the key service/cmd, e.g. S and C give "S/C".
     */
    public static String getDescribe(String service,String cmd){
        return properties.getProperty(service+"/"+cmd);
    }
}
