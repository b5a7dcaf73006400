/*
 * Holds the mail settings bound from Spring properties under the yigoee.comp.mail keys, each with
 * a fallback that is used when the property is absent. MailConfiguration reads these getters once
 * at startup and copies the values into static fields. Setter calls made after that copy do not
 * reach the static getters that MailTool uses.
 */
package com.vellelia.yigoee.components.yigobasis.mail.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Descreption yigoee mail组件配置文件
 */
@Component
public class MailCompConfig {
    public static final String COMPONENTS_PREFIX = "yigoee.comp.mail";
    /**
     * @Description 完整功能模式 默认开启
     * 开启:请在配置文件下配置完整功能对应配置:
     * 1.SMTP_SERVER_HOST
     * 2.SMTP_SERVER_PORT
     * 3.SMTP_SERVER_USER
     * 4.SMTP_SERVER_PASSWORD
     * 5.SMTP_SERVER_SSL
     * 6.LOG_ENABLE 默认开启，无需手动配置
     */

    @Value(value = "${yigoee.comp.mail.full-mode:true}")
    private boolean fullMode;
    /**
     * @Description 发送邮箱服务器 需要提供二级域名
     *              如：smtp.163.com
     */
    @Value(value = "${yigoee.comp.mail.server.host:smtp.163.com}")
    private String smtpServerHost;

    /**
     * @Description 邮箱服务器端口号
     * 例：465或25
     */
    @Value(value = "${yigoee.comp.mail.server.port:465}")
    private int smtpServerPort;

    /**
     * @Description 用户邮箱地址 仅支持单个
     * 该配置主要用于消息发送邮箱
     */
    @Value(value = "${yigoee.comp.mail.server.user:}")
    private String smtpServerUser;

    /**
     * @Description 邮箱服务器密匙
     * 申请邮箱后需要开启相关服务，生成密匙，部分邮箱密匙并非邮箱账号密码
     */
    @Value(value = "${yigoee.comp.mail.server.password:}")
    private String smtpServerPassword;

    /**
     * @Description 邮箱服务器 是否需要开启ssl安全认证 默认开启
     */
    @Value(value = "${yigoee.comp.mail.server.ssl:true}")
    private boolean smtpServerSSL;

    /**
     * @Description 日志功能开关 默认开启
     */
    @Value(value = "${yigoee.comp.mail.access-log.enable:true}")
    private boolean logEnable;

    /**
     * @Description 数据库类型
     */
    @Value(value = "${yigoee.comp.mail.access-log.db-type:default}")
    private String dbType;

    /**
     * Defaults to true when yigoee.comp.mail.server.ssl is unset; MailTool passes it to the SMTP
     * builder along with the port.
     */
    public boolean isSmtpServerSSL() {
        return smtpServerSSL;
    }

    public void setSmtpServerSSL(boolean smtpServerSSL) {
        this.smtpServerSSL = smtpServerSSL;
    }

    public String getSmtpServerHost() {
        return smtpServerHost;
    }

    public void setSmtpServerHost(String smtpServerHost) {
        this.smtpServerHost = smtpServerHost;
    }

    /**
     * Bound from yigoee.comp.mail.server.port with 465 as the fallback. Spring fails bean creation
     * if the property value cannot be converted to an int.
     */
    public int getSmtpServerPort() {
        return smtpServerPort;
    }

    public void setSmtpServerPort(int smtpServerPort) {
        this.smtpServerPort = smtpServerPort;
    }

    /**
     * The same address serves as the From of every message and as the SMTP login user.
     */
    public String getSmtpServerUser() {
        return smtpServerUser;
    }

    public void setSmtpServerUser(String smtpServerUser) {
        this.smtpServerUser = smtpServerUser;
    }

    /**
     * Returned as stored. MailConfiguration masks it in its startup log line but passes the real
     * value to SMTP authentication.
     */
    public String getSmtpServerPassword() {
        return smtpServerPassword;
    }

    public void setSmtpServerPassword(String smtpServerPassword) {
        this.smtpServerPassword = smtpServerPassword;
    }

    /**
     * Defaults to true; copied into MailConfiguration at startup and exposed there by isLogEnable.
     */
    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    /**
     * Falls back to the literal default when the access-log db-type property is unset; copied into
     * MailConfiguration's static dbType at startup.
     */
    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * Defaults to true; MailConfiguration exposes it through isFULLMODE.
     */
    public boolean isFullMode() {
        return fullMode;
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }
}
