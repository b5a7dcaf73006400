/*
 * Bridges the Spring-managed mail settings to static access. After injection, postConstruct copies
 * every MailCompConfig value and the active LogAdapter bean into static fields, and MailTool reads
 * them through the static getters. Until that hook has run, the getters return Java defaults
 * (null, 0 or false), so any mail built earlier would use those values. The copy happens once, so
 * later changes to MailCompConfig are not seen here.
 */
package com.vellelia.yigoee.components.yigobasis.mail.config;

import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * @description 配置文件注入
 */
@Configuration
public class MailConfiguration {
    private static Logger log = LoggerFactory.getLogger(MailConfiguration.class);

    /**
     * @Description 完整功能模式 默认开启
     * 开启:请在配置文件下配置完整功能对应配置:
     * 1.SMTP_SERVER_HOST
     * 2.SMTP_SERVER_PORT
     * 3.SMTP_SERVER_USER
     * 4.SMTP_SERVER_PASSWORD
     * 5.SMTP_SERVER_SSL
     * 6.LOG_ENABLE 默认开启
     */
    private static boolean FULLMODE;
    /**
     * @Description 发送邮箱服务器 需要提供二级域名
     *              如：smtp.163.com
     */
    private static String SMTP_SERVER_HOST;

    /**
     * @Description 邮箱服务器端口号
     * 例：465或25
     */
    private static int SMTP_SERVER_PORT;

    /**
     * @Description 用户邮箱地址 仅支持单个
     * 该配置主要用于消息发送邮箱
     */
    private static String SMTP_SERVER_USER;

    /**
     * @Description 邮箱服务器密匙
     * 申请邮箱后需要开启相关服务，生成密匙，部分邮箱密匙并非邮箱账号密码
     */
    private static String SMTP_SERVER_PASSWORD;

    /**
     * @Description 邮箱服务器 是否需要开启ssl安全认证 默认开启
     */
    private static boolean SMTP_SERVER_SSL;
    /**
     * @Description 附件类型
     */
    private static String[] ATTACHMENT_TYPE;

    private static boolean LOG_ENABLE;
    private static String dbType;
    //邮件发送完成后的操作监听 由LogAdapter中logDispose实现
    /**
     * @Description 日志操作派发监听器接口
     */
    private static LogAdapter logAdapter;

    /**
     * Required injection supplying every value that postConstruct copies; without a MailCompConfig
     * bean, startup fails.
     */
    @Autowired
    private MailCompConfig mailCompConfig;
    /**
     * Resolves to the application's own LogAdapter bean if one is registered, otherwise to the
     * default from ServletBeanRegister.
     */
    @Autowired
    private LogAdapter adapterLog;      //注入操作监听接口实现类

    /**
     * 判断邮件服务，返回是否打开
     *
     * @return
     */
    public static boolean isFULLMODE() {
        return FULLMODE;
    }

    /**
     * @Description 该钩子把配置文件解耦，使用者可在yaml等配置文件中，通过yigoee.comp.mail.***
     * 来实现mail 正常使用，该钩子在对象构造完成后执行初始化
     */
    @PostConstruct
    public void postConstruct() {
        // Runs after both autowired fields are set, which is why it can read mailCompConfig and
        // adapterLog here rather than in the constructor.
        FULLMODE = mailCompConfig.isFullMode();
        SMTP_SERVER_HOST = mailCompConfig.getSmtpServerHost();
        SMTP_SERVER_PORT = mailCompConfig.getSmtpServerPort();
        SMTP_SERVER_USER = mailCompConfig.getSmtpServerUser();
        SMTP_SERVER_PASSWORD = mailCompConfig.getSmtpServerPassword();
        LOG_ENABLE = mailCompConfig.isLogEnable();
        SMTP_SERVER_SSL = mailCompConfig.isSmtpServerSSL();
        dbType = mailCompConfig.getDbType();
        // MailTool fetches this listener through getAdapterLog after every send attempt, whether
        // it failed or succeeded.
        logAdapter = adapterLog; //实现类初始化
        // The password is replaced by a fixed mask in this log line; dbType is copied but not
        // printed.
        log.info("mail print configuration ->{"
                + "SMTP_SERVER_HOST：" + SMTP_SERVER_HOST
                + ", SMTP_SERVER_PORT" + SMTP_SERVER_PORT
                + ", SMTP_SERVER_USER：" + SMTP_SERVER_USER
                + " ,SMTP_SERVER_PASSWORD：" + "******"
                + " ,SMTP_SERVER_SSL：" + SMTP_SERVER_SSL
                + ",LOG_ENABLE：" + LOG_ENABLE
                + ",logAdapter：" + logAdapter + "}");
    }

    /**
     * 返回发送邮件smtp服务器
     * @return
     */
    public static String getSMTP_SERVER_HOST() {
        return SMTP_SERVER_HOST;
    }

    /**
     * 返回发送邮件服务的port
     * @return
     */
    public static int getSMTP_SERVER_PORT() {
        return SMTP_SERVER_PORT;
    }

    /**
     * 返回服务发邮箱名
     * @return 邮箱名
     */
    public static String getSMTP_SERVER_USER() {
        return SMTP_SERVER_USER;
    }

    /**
     * 返回发件人授权码passward
     * @return
     */
    public static String getSMTP_SERVER_PASSWORD() {
        return SMTP_SERVER_PASSWORD;
    }

    /**
     * 判断是否打开log模式
     *
     * @return
     */
    public static boolean isLogEnable() {
        return LOG_ENABLE;
    }

    public static String getDbType() {
        return dbType;
    }

    /**
     * 获取日志操作监听器
     *
     * @return
     */
    public static LogAdapter getAdapterLog() {
        // Returns what postConstruct stored, or null before that hook has run.
        return logAdapter;
    }

    /**
     * 判断邮件服务ssl是否打开
     *
     * @return
     */
    public static boolean isSmtpServerSsl() {
        return SMTP_SERVER_SSL;
    }

    /**
     * 返回附件类型
     *
     * @return
     */
    public static String[] getAttachmentType() {
        return ATTACHMENT_TYPE;
    }
}
