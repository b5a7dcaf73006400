/*
 * Periodically purges GEN_MAIL_MESSAGE rows whose SEND_TIMESTAMP is older than a configured number
 * of days. The task exists only when yigoee.comp.mail.timer.enable is "true". By default it runs
 * at 02:00 on the first day of each month. Failures are logged rather than rethrown, so later runs
 * stay scheduled.
 */
package com.vellelia.yigoee.components.yigobasis.mail.timer;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigoee.components.yigobasis.mail.utils.DateManageUtils;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
@ConditionalOnProperty(name = "yigoee.comp.mail.timer.enable", havingValue = "true")
public class MailScheduleTask {

    private static Logger logger = LoggerFactory.getLogger(MailScheduleTask.class);

    private static final String MAIL_DB_NAME = "GEN_MAIL_MESSAGE";

    /**
     * The retention period in days, defaulting to 90.
     */
    @Value("${yigoee.comp.mail.timer.expire-date:90}")
    private Integer day;

    @Scheduled(cron = "${yigoee.comp.mail.timer.cron:0 0 2 1 * ?}")
    private void configureTasks() {
        logger.info("执行定时任务时间: " + LocalDateTime.now());
        try {
            deleteTableRecord(MAIL_DB_NAME);
        } catch (Exception e) {
            logger.error("定时任务执行失败 -> {}", e);
        }

    }

    private void deleteTableRecord(String dbName) {
        logger.info("准备清除数据库表【" + dbName + "】 【" + this.day + "】天前的数据记录");

        // The delete runs inside a session context so that a DB manager is available. The lambda
        // returns null because it has nothing to pass back.
        SessionUtils.processWithContext("", ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            // The cutoff is compared directly with SEND_TIMESTAMP, so it must be in the same unit
            // that DatabaseLogAdapterImpl stores through getSecondTimestamp.
            long timestamp = DateManageUtils.computeBeforeDay(this.day);
            int execUpdate = dbManager.execUpdate("delete from " + dbName + " where SEND_TIMESTAMP < " + timestamp);

            logger.info("清除表【" + dbName + "】数据成功，清除" + execUpdate + "条记录");
            return null;
        });
    }

}
