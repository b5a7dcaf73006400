package com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct;

import java.util.Date;

/**
 * Stand-in for the host platform: the operation the client names in the "headinfos" of a service
 * call (Sys_Opt, Sys_Opt_Type, Sys_Opt_Caption) and when the call came.
 */
public class HeadsInfoVO {
    private final Date optTime;
    private final String optKey;
    private final String optType;
    private final String optName;

    public HeadsInfoVO(Date optTime, String optKey, String optType, String optName) {
        this.optTime = optTime;
        this.optKey = optKey;
        this.optType = optType;
        this.optName = optName;
    }

    public Date getOptTime() {
        return optTime;
    }

    public String getOptKey() {
        return optKey;
    }

    public String getOptType() {
        return optType;
    }

    public String getOptName() {
        return optName;
    }
}
