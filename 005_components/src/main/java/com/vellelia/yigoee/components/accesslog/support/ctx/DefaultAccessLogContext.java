/*
 * Holds the access-log context for one call. Construction records the start time, the service
 * context, a copy of the custom arguments and the AccessLogVO. The stage, any error and a
 * rule-mismatch flag are set afterwards. Business fields are read and written through BizFieldUtil
 * against the biz field VO of the stored AccessLogVO, while getAccessLogVO hands out a copy.
 */
package com.vellelia.yigoee.components.accesslog.support.ctx;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigoee.components.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.util.BizFieldUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class DefaultAccessLogContext implements IAccessLogContext {
    /**
     * 周转执行结果
     */
    private AccessLogVO accessLogVO;

    /**
     * 服务入参
     */
    private IServiceContext serviceContext;

    /**
     * 服务当前上下文异常 Exception when this method exec
     */
    private Throwable throwable;

    /**
     * 阶段 Stage:<br>
     * 1、pre-process<br>
     * 2、post-process<br>
     * 3、error-process<br>
     * <p>
     * {@link com.vellelia.yigoee.components.accesslog.api.enums.ProcessStageEnum}
     */
    private ProcessStageEnum stage;

    /**
     * 自定义入参
     */
    private Map<String, Object> args;
    
    /**
     * 开始执行的计时
     */
    private long beginNanoTime;
    
    /**
     * 规则不匹配
     */
    private boolean ruleMismatch = false;

    public DefaultAccessLogContext(IServiceContext serviceContext, Map<String, Object> args, AccessLogVO accessLogVO) {
        // Taken first so that timing starts at construction. A nanoTime value only means something
        // as a difference from another nanoTime reading.
        this.beginNanoTime = System.nanoTime();
        this.serviceContext = serviceContext;
        this.accessLogVO = accessLogVO;
        // Because of the HashMap copy, later changes to the caller's map don't show here. A null
        // args map makes this constructor throw NullPointerException.
        this.args = new HashMap<>(args);
    }

    @Override
    public IServiceContext getServiceContext() {
        return serviceContext;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    @Override
    public AccessLogVO getAccessLogVO() {
        // Returns a copy made by BeanUtils.cloneBean, so callers can change its top-level
        // properties without touching the stored record. getOriginalAccessLogVO gives the live
        // object.
        try {
            return (AccessLogVO) BeanUtils.cloneBean(this.accessLogVO);
        } catch (Exception e) {
            // rethrow always throws; the cast only satisfies the return type.
            return (AccessLogVO) ExceptionUtils.rethrow(e);
        }
    }
    
    public AccessLogVO getOriginalAccessLogVO() {
        return this.accessLogVO;
    }

    @Override
    public Throwable getThrowable() {
        return this.throwable;
    }

    @Override
    public ProcessStageEnum getStage() {
        return this.stage;
    }

    public boolean isPreProcessStage() {
        // All three stage checks return false until setStage has been called.
        return this.stage == ProcessStageEnum.PRE;
    }

    public boolean isPostProcessStage() {
        return this.stage == ProcessStageEnum.POST;
    }

    public boolean isErrorProcessStage() {
        return this.stage == ProcessStageEnum.ERROR;
    }

    public boolean trySet(String fieldKey, Object val) {
        // Works on the original VO, not a copy, and returns whatever BizFieldUtil reports.
        return BizFieldUtil.trySetVal(fieldKey, val, this.accessLogVO.getBizFieldVO());
    }

    public Object tryGet(String fieldKey) {
        return BizFieldUtil.tryGetVal(fieldKey, this.accessLogVO.getBizFieldVO());
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setStage(ProcessStageEnum stage) {
        this.stage = stage;
    }

    public void setBizFields(Map<String, Object> bizFields) {
        // A null map is ignored. The per-key results of trySetVal are discarded, so a key that
        // can't be set is not reported.
        if (bizFields != null) {
            for (String fieldKey : bizFields.keySet()) {
                BizFieldUtil.trySetVal(fieldKey, bizFields.get(fieldKey), this.accessLogVO.getBizFieldVO());
            }
        }
    }
    
    public void markRuleMismatch() {
        this.ruleMismatch = true;
    }
    
    @Override
    public long getBeginNanoTime() {
        return this.beginNanoTime;
    }

    public boolean isRuleMismatch() {
        return ruleMismatch;
    }
}
