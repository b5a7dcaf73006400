package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.distro.tech.commons.basis.trace.TraceUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct.BasicServiceVO;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.struct.HeadsInfoVO;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the host platform: what is known of the service call running on this thread, read
 * from the arguments of the call once they are set: the trace ids the host gave the call
 * (BasicServiceVO), and the operation of its "headinfos" JSON with the time they were set
 * (HeadsInfoVO). Null before set and after remove.
 */
public class ContextUtil {
    private static final ThreadLocal<Object[]> CALL = new ThreadLocal<>();

    public static void set(Map<String, Object> args) {
        JSONObject heads = args.get("headinfos") == null ? new JSONObject() : new JSONObject(args.get("headinfos").toString());
        CALL.set(new Object[]{
                new BasicServiceVO(TraceUtil.getTraceId(), TraceUtil.getSpanId(), TraceUtil.getParentSpanId()),
                new HeadsInfoVO(new Date(), heads.optString("Sys_Opt", null), heads.optString("Sys_Opt_Type", null), heads.optString("Sys_Opt_Caption", null))});
    }

    public static void remove() {
        CALL.remove();
    }

    public static BasicServiceVO getBasicServiceVO() {
        return CALL.get() == null ? null : (BasicServiceVO) CALL.get()[0];
    }

    public static HeadsInfoVO getHeadsInfoVO() {
        return CALL.get() == null ? null : (HeadsInfoVO) CALL.get()[1];
    }
}
