/*
 * Wraps a rights-saving service call. preProcess builds a RightDataLogVo from the arguments and
 * the caller and reads the target's current right keys. postProcess reads them again, gathers
 * detail entries from providers and hands the record to the registered IStorageDBIO. The two calls
 * share the record through an instance field, so postProcess needs preProcess to have run first on
 * the same filter. The other hooks do nothing and the order is 0.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.support.filter;

import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums.RightTypeEnum;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.enums.TgtTypeEnum;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IRightDataLogContext;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IRightDetailDataProvider;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.struct.RightDataLogVo;
import com.vellelia.yigoee.components.yigobasis.right.datalog.support.RightDataLogConfigor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 权限变更日志: 保存入口菜单权限(SetRights/SaveEntryRights)或表单操作权限(SetRights/SaveFormRights)时，
 * 调用前读出用户(operatorID)或角色(roleID)原有的权限，调用成功后读出新的权限，由各 IRightDetailDataProvider
 * 补充详情，经 IStorageDBIO 保存。失败的调用不记录。
 */
public class RightsLogServiceFilter implements IServiceFilter {

    // 宿主的权限表; 入口菜单权限的 FormKey 为 ''
    private static final String RIGHTS_SQL = "SELECT RightKey FROM SYS_RIGHTS WHERE TgtType=? AND TgtID=? AND FormKey=? ORDER BY RightKey";

    /**
     * The service name this filter was made for; its prefix decides entry-menu versus
     * form-operation rights.
     */
    private final String serviceName;

    /**
     * Set by preProcess and read by postProcess; null before the first preProcess.
     */
    private RightDataLogVo rightDataLogVo;

    public RightsLogServiceFilter(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public void checkSecurity(IServiceContext c, Map<String, Object> args) throws Throwable {

    }

    @Override
    public void preProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
        RightDataLogVo vo = new RightDataLogVo();
        // A non-null roleID makes the target a role; otherwise operatorID is read, e.g. {roleID:
        // 12} gives role 12.
        boolean role = null != args.get("roleID");
        vo.setTgtType(role ? TgtTypeEnum.角色 : TgtTypeEnum.用户);
        vo.setTgtId(TypeConvertor.toLong(args.get(role ? "roleID" : "operatorID")));
        vo.setRightType(serviceName.startsWith("SetRights/SaveEntryRights/") ? RightTypeEnum.入口菜单 : RightTypeEnum.表单操作);
        vo.setService(serviceName);
        // Only form rights carry a form key; an entry-menu record keeps null, which readRights
        // turns into ''.
        if (vo.getRightType() == RightTypeEnum.表单操作) {
            vo.setFormKey((String) args.get("formKey"));
        }
        vo.setOperatorId(c.getVE().getEnv().getUserID());
        vo.setOperatorName(c.getVE().getEnv().getUserName());
        vo.setOptTime(new Date());
        // Reading before the service runs is what captures the before-state; reading after it
        // would return the saved rights.
        vo.setOldRights(readRights((DefaultContext) c, vo));
        rightDataLogVo = vo;
    }

    @Override
    public void postProcess(IServiceContext c, Map<String, Object> args) throws Throwable {
        DefaultContext ctx = (DefaultContext) c;
        RightDataLogVo vo = rightDataLogVo;
        // Same query as in preProcess, now seeing what the service wrote.
        vo.setNewRights(readRights(ctx, vo));
        IRightDataLogContext logContext = new IRightDataLogContext() {
            @Override
            public RightDataLogVo getRightDataLogVo() {
                return vo;
            }

            @Override
            public IServiceContext getServiceContext() {
                return c;
            }

            @Override
            public List<String> getOldRights() {
                return vo.getOldRights();
            }
        };
        // 详情提供者是宿主应用的 bean，按 @Order 排列
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        // Casting the method reference to Iterable lets the ordered bean stream drive a for-each
        // loop; a bound web request is required, since currentRequestAttributes throws
        // IllegalStateException without one.
        for (IRightDetailDataProvider provider : (Iterable<IRightDetailDataProvider>) RequestContextUtils.findWebApplicationContext(attributes.getRequest())
                .getBeanProvider(IRightDetailDataProvider.class).orderedStream()::iterator) {
            for (String categoryKey : provider.buildCategoryKeys(logContext)) {
                vo.getCategoryKeys().add(categoryKey);
                // Each key and its description are added in the same step, so both lists stay
                // index-aligned.
                vo.getCategoryDescs().add(provider.buildCategoryDesc(ctx, categoryKey));
            }
        }
        RightDataLogConfigor.getStorageDBIO().saveLog(vo);
    }

    @Override
    public void errorProcess(IServiceContext c, Map<String, Object> args, Throwable ex) throws Throwable {

    }

    @Override
    public void finalProcess(IServiceContext c, Map<String, Object> args) throws Throwable {

    }

    @Override
    public int getOrder() {
        return 0;
    }

    private static List<String> readRights(DefaultContext ctx, RightDataLogVo vo) throws Throwable {
        // The target type maps to the stored strings "Role" or "Operator"; ORDER BY RightKey keeps
        // the old and new lists sorted, so equal sets give equal lists.
        DataTable dt = ctx.getDBManager().execPrepareQuery(RIGHTS_SQL, vo.getTgtType() == TgtTypeEnum.角色 ? "Role" : "Operator",
                vo.getTgtId(), vo.getFormKey() == null ? "" : vo.getFormKey());
        List<String> rights = new ArrayList<>();
        for (int i = 0; i < dt.size(); i++) {
            rights.add(dt.getString(i, "RightKey"));
        }
        return rights;
    }
}
