package com.vellelia.yigoee.components.yigobasis.mail.service;

import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.List;
import java.util.Map;

/**
 * @Description: 标准接口
 * 实现logDispose接口将监听您的邮件完成的操作
 * 提供包含所有参数的logDisposeMethod
 */
public interface LogAdapter {
    /**
     * @param ctx
     * @param mailAuth
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param content
     * @param names
     * @param type
     * @param status
     * @return map可选Map空
     */
    Map<String, Object> logDispose(DefaultContext ctx,
                                            String mailAuth,
                                            List<String> mailTargets,
                                            List<String> mailCCs,
                                            String mailTitle,
                                            String content,
                                            List<String> names,
                                            String type,//html或text
                                            String status);
}
