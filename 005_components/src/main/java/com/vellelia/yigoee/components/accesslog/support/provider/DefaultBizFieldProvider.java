/*
 * Builds the default business fields for one access-log entry: a description looked up in the
 * service inventory, with a flag saying whether it was found, and, when the service context
 * carries a document, that document's number and status read from the first row of its main table.
 * Column names come from AccessLogServiceUtil, which defers to Feature4BasicBizInfoUtil's
 * configured or default lists. Any exception is logged, and the entries already put are returned,
 * so the map may hold only the description fields.
 */
package com.vellelia.yigoee.components.accesslog.support.provider;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.accesslog.support.util.ServiceInventoryUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBizFieldProvider implements IBizFieldProvider {
    private static final Logger log = LoggerFactory.getLogger(DefaultBizFieldProvider.class);

    @Override
    public Map<String, Object> buildBizFields(IAccessLogContext ctx) {
        Map<String,Object> defaultBizField = new HashMap<>();
        try {
            IServiceContext serviceContext = ctx.getServiceContext();
            AccessLogVO accessLogVO = ctx.getAccessLogVO();
            String businessDescribe = ServiceInventoryUtil.getDescribe(accessLogVO.getService(), accessLogVO.getServiceCmd());
            // Stays 1 only when the inventory has an entry; e.g. service S with command C and no
            // S/C entry gives the description "S/C" and 0.
            int businessRelated = 1;
            if(StringUtils.isEmpty(businessDescribe)){
                businessDescribe = accessLogVO.getService() + "/" + accessLogVO.getServiceCmd();
                businessRelated=0;
            }
            defaultBizField.put("businessDescribe",businessDescribe);
            defaultBizField.put("businessRelated",businessRelated);
            if(serviceContext!=null &&serviceContext instanceof DefaultContext){
                Document doc = ((DefaultContext)serviceContext).getDocument();
                if(doc != null) {
                    MetaDataObject metaDataObject = doc.getMetaDataObject();
                    if (null != metaDataObject) {
                        // Dictionary objects take their doc number from the dictionary number
                        // columns, other objects from the bill number columns.
                        boolean isDict = AccessLogServiceUtil.isDictMetaDataObject(metaDataObject);
                        String mainTableKey = metaDataObject.getMainTableKey();
                        if (StringUtils.isNotBlank(mainTableKey)) {
                            DataTable mainTable = doc.get(mainTableKey);
                            // first() must succeed before reading, because the value helpers read
                            // the table's current row; an empty main table adds neither docNo nor
                            // docStatus.
                            if (null != mainTable && mainTable.first()) {
                                // The defaults of 0 and the empty string apply when no listed
                                // column exists or the found value is null, so docStatus is 0 when
                                // there is no status column.
                                Number status = AccessLogServiceUtil.tryGetNumberValue(mainTable, AccessLogServiceUtil.getDocStatusColumns(), 0);
                                String docNo = AccessLogServiceUtil.tryGetStringValue(mainTable, AccessLogServiceUtil.getDocNoColumns(isDict), "");
                                defaultBizField.put("docNo",docNo);
                                defaultBizField.put("docStatus",status.intValue());
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            log.error("业务字段默认构建错误:",ex);
        }
        return defaultBizField;
    }
}
