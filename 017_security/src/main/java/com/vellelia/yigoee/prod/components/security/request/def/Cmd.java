package com.vellelia.yigoee.prod.components.security.request.def;

/**
 * 功能点关联的指令: a service and command name, with the macro key of a macro command.
 */
public class Cmd {

    private String service;
    private String name;
    private String macroKey;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacroKey() {
        return macroKey;
    }

    public void setMacroKey(String macroKey) {
        this.macroKey = macroKey;
    }
}
