/*
 * Per-call state shared across access-log stages: the service context, a copy of the arguments,
 * the record, the current stage, any error and a mismatch flag. Business fields are read and
 * written through BizFieldUtil against the stored record's biz-field object.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.ctx;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.enums.ProcessStageEnum;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.BizFieldUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class DefaultAccessLogContext implements IAccessLogContext {

    private AccessLogVO accessLogVO;
    private IServiceContext serviceContext;

    private Throwable throwable;
    private ProcessStageEnum stage;
    private Map<String, Object> args;

    private long beginNanoTime;

    private boolean ruleMismatch = false;


    /**
     * The start time is taken at construction, so any duration measured from it includes
     * everything after the context is created. A null args map makes the HashMap copy throw
     * NullPointerException.
     */
    public DefaultAccessLogContext(IServiceContext serviceContext, Map<String, Object> args, AccessLogVO accessLogVO) {
        this.beginNanoTime = System.nanoTime();
        this.serviceContext = serviceContext;
        this.accessLogVO = accessLogVO;
        this.args = new HashMap<>(args);
    }

    @Override
    public IServiceContext getServiceContext() {
        return serviceContext;
    }


    /**
     * Returns the internal copy itself, so changes made through it are seen by later readers of
     * this context but not by the caller's original map.
     */
    public Map<String, Object> getArgs() {
        return args;
    }

    @Override
    public AccessLogVO getAccessLogVO() {
        // cloneBean builds a new bean by copying properties, so replacing a property on the result
        // leaves the stored record unchanged. Failures are rethrown unwrapped, and the return
        // statement only satisfies the compiler.
        try {
            return (AccessLogVO) BeanUtils.cloneBean(accessLogVO);
        } catch (Exception e) {
            return ExceptionUtils.rethrow(e);
        }
    }

    public AccessLogVO getOriginalAccessLogVO() {
        return accessLogVO;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public ProcessStageEnum getStage() {
        return stage;
    }

    /**
     * All three stage checks are false while no stage has been set.
     */
    public boolean isPreProcessStage() {
        return stage == ProcessStageEnum.PRE;
    }

    public boolean isPostProcessStage() {
        return stage == ProcessStageEnum.POST;
    }

    public boolean isErrorProcessStage() {
        return stage == ProcessStageEnum.ERROR;
    }

    public boolean trySet(String fieldKey, Object val) {
        return BizFieldUtil.trySetVal(fieldKey, val, accessLogVO.getBizFieldVO());
    }

    public Object tryGet(String fieldKey) {
        return BizFieldUtil.tryGetVal(fieldKey, accessLogVO.getBizFieldVO());
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setStage(ProcessStageEnum stage) {
        this.stage = stage;
    }

    /**
     * A null map is ignored. The result of trySetVal is dropped, so keys it rejects are skipped
     * silently.
     */
    public void setBizFields(Map<String, Object> bizFields) {
        if (bizFields != null) {
            for (String fieldKey : bizFields.keySet()) {
                BizFieldUtil.trySetVal(fieldKey, bizFields.get(fieldKey), accessLogVO.getBizFieldVO());
            }
        }
    }

    /**
     * One-way flag: nothing in this class clears it.
     */
    public void markRuleMismatch() {
        this.ruleMismatch = true;
    }

    @Override
    public long getBeginNanoTime() {
        return beginNanoTime;
    }

    public boolean isRuleMismatch() {
        return ruleMismatch;
    }
}
