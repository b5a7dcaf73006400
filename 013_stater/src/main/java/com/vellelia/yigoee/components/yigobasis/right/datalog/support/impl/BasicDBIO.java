/*
 * Builds one permission-change record as a new YBS_RightDataLog document and saves it inside the
 * context that SessionUtils.processWithContext supplies. The head table gets one row: target,
 * right type, service, form, operator, time, and the old and new rights joined with commas. The
 * detail table gets one row for each category key, paired by index with its description.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.support.impl;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.document.SaveData;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IStorageDBIO;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.struct.RightDataLogVo;

/**
 * 保存权限变更日志到数据对象 YBS_RightDataLog (一次变更一个单据，每个详情一行 YBS_RightDataLogDtl)，
 * 在自己的事务中。
 */
public class BasicDBIO implements IStorageDBIO {

    @Override
    public void saveLog(RightDataLogVo vo) {
        // saveLog returns void, so the lambda's result is not used, and it returns null.
        SessionUtils.processWithContext(null, ctx -> {
            MetaDataObject metaDataObject = ctx.getVE().getMetaFactory().getDataObject("YBS_RightDataLog");
            Document doc = DocumentUtil.newDocument(metaDataObject);
            doc.setNew();
            DataTable dt = doc.get("YBS_RightDataLog");
            // Adds the only head row. The set calls below write the record's values into that row.
            dt.append();
            dt.setInt("TgtType", vo.getTgtType().getType());
            dt.setLong("TgtID", vo.getTgtId());
            dt.setInt("RightType", vo.getRightType().getType());
            dt.setString("Service", vo.getService());
            dt.setString("FormKey", vo.getFormKey());
            dt.setLong("OperatorID", vo.getOperatorId());
            dt.setString("OperatorName", vo.getOperatorName());
            dt.setDateTime("OptTime", vo.getOptTime());
            // Each rights list is stored as a single comma-joined string. For example, ["r1","r2"]
            // becomes "r1,r2", and an empty list becomes "".
            dt.setString("OldRights", String.join(",", vo.getOldRights()));
            dt.setString("NewRights", String.join(",", vo.getNewRights()));
            DataTable dtl = doc.get("YBS_RightDataLogDtl");
            // getCategoryDescs is read at the same index i, so it must hold at least as many
            // entries as getCategoryKeys. An empty key list saves the head row with no detail
            // rows.
            for (int i = 0; i < vo.getCategoryKeys().size(); i++) {
                dtl.append();
                dtl.setString("CategoryKey", vo.getCategoryKeys().get(i));
                dtl.setString("CategoryDesc", vo.getCategoryDescs().get(i));
            }
            // Saves the new document through SaveData, using the lambda's context.
            new SaveData(metaDataObject, null, doc).save(ctx);
            return null;
        });
    }
}
