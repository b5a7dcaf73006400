/*
 * Serves a paged access-log query for a form grid. It reads filter values from context parameters
 * and turns the operator filter into a list of ids. These go into a ViewQueryCondition, which is
 * run through the DBIO instance from AccessLogServiceUtil. Paging counts are stored on the current
 * Document as expand data keyed by the table key. The page of AccessLogVO records is copied into a
 * DataTable by matching VO field names to column keys, then adding business fields and any custom
 * fields.
 */
package com.vellelia.yigoee.components.accesslog.support.yigoext.data.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.distro.tech.commons.basis.data.PagingSearchResult;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.DataUtils;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.accesslog.api.struc.ViewQueryCondition;
import com.vellelia.yigoee.components.accesslog.support.util.AccessLogServiceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LogOperatorQuery implements IMidProcess<DefaultContext> {
	@Override
	public Object process(DefaultContext context) throws Throwable {
		// tableKey must be present, because calling toString on a null parameter throws; every
		// other parameter goes through TypeConvertor instead.
		String tableKey = context.getPara("tableKey").toString();
		// maxRows and startRow pass unchanged into the condition as page size and offset.
		int pageSize = TypeConvertor.toInteger(context.getPara("maxRows"));
		int startRow = TypeConvertor.toInteger(context.getPara("startRow"));
		Date beginTime = TypeConvertor.toDate(context.getPara("OptTimeBegin"));
		Date endTime = TypeConvertor.toDate(context.getPara("OptTimeEnd"));
		String handleInfo = TypeConvertor.toString(context.getPara("HandleInfo"));
		String result = TypeConvertor.toString(context.getPara("result"));
		String trace = TypeConvertor.toString(context.getPara("Trace"));
		String operID = TypeConvertor.toString(context.getPara("OperID"));
		String formKey = TypeConvertor.toString(context.getPara("FormKey"));
		String formCaption = TypeConvertor.toString(context.getPara("FormCaption"));
		String docNo = TypeConvertor.toString(context.getPara("DocNo"));
		String optType = TypeConvertor.toString(context.getPara("OptType"));
		String optName = TypeConvertor.toString(context.getPara("OptName"));
		String optDesc = TypeConvertor.toString(context.getPara("OptDesc"));
		String dataKey = TypeConvertor.toString(context.getPara("DataKey"));
		String dataName = TypeConvertor.toString(context.getPara("DataName"));
		String service = TypeConvertor.toString(context.getPara("Service"));
		String serviceCmd = TypeConvertor.toString(context.getPara("ServiceCmd"));
		List<String> operList = new ArrayList<String>();
		// OperID takes two shapes. A JSON array of objects yields their oid values, so
		// [{"oid":"7"},{"oid":"9"}] gives [7, 9]. Any other text is split on commas without
		// trimming, so "7,9" gives the same list but "7, 9" gives "7" and " 9". A blank value
		// leaves the list empty.
		if (!AccessLogServiceUtil.isBlankStr(operID)) {
			if (operID.trim().startsWith("[")) {
				JSONArray jsonArray = JSON.parseArray(operID);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String oid = jsonObject.getString("oid");
					operList.add(oid);
				}
			} else {
				String[] operIDs = operID.split(",");
				for (String operIdVal : operIDs) {
					operList.add(operIdVal);
				}
			}
		}
		// The document carries the paging counts back to the page alongside the returned table.
		Document doc = context.getDocument();
		// 查询条件
		ViewQueryCondition condition = new ViewQueryCondition();
		condition.setBeginTime(beginTime);
		condition.setEndTime(endTime);
		condition.setHandleInfo(handleInfo);
		condition.setResult(result);
		condition.setTrace(trace);
		condition.setPageSize(pageSize);
		condition.setStartRow(startRow);
		condition.setOperaterIdList(operList);
		condition.setFormKey(formKey);
		condition.setFormCaption(formCaption);
		condition.setDocNo(docNo);
		condition.setOptType(optType);
		condition.setOptName(optName);
		condition.setOptDesc(optDesc);
		condition.setDataKey(dataKey);
		condition.setDataName(dataName);
		condition.setService(service);
		condition.setServiceCmd(serviceCmd);
		PagingSearchResult<List<AccessLogVO>> pageResult = AccessLogServiceUtil.getDBIOInstance().queryLogView(context,condition);
		// The long total is narrowed to int and written under both _RowCount and _TotalRowCount.
		doc.putExpandData(tableKey + "_RowCount", Long.valueOf(pageResult.getTotalRecords()).intValue());//页面显示的总数
		// The start row echoes the requested offset; it is not read from the query result.
		doc.putExpandData(tableKey + "_StartRowCount", condition.getStartRow());//开始序号
		doc.putExpandData(tableKey + "_TotalRowCount", Long.valueOf(pageResult.getTotalRecords()).intValue());//总的数据条目
		return buildDT(context, pageResult.getData());
	}

	/**
	 * Builds an empty table from the V_YBS_AccessLog_View / YBS_AccessLog definition and appends
	 * one row per VO, so an empty list yields a table with no rows.
	 */
	private DataTable buildDT(DefaultContext context, List<AccessLogVO> vos) throws Throwable {
		// Every declared field of AccessLogVO is read by reflection, so a new VO field is filled
		// once a column with the same key exists.
		Field[] fields = AccessLogVO.class.getDeclaredFields();
		DataTable dt = DataUtils.createEmptyDataTable(context, "V_YBS_AccessLog_View", "YBS_AccessLog");
		for (AccessLogVO vo : vos) {
			dt.append();
			for (Field field : fields) {
				// Lets field.get read fields that are not public.
				field.setAccessible(true);
				String fieldName = field.getName();
				// Fields with no matching column key are skipped, since findColumnIndexByKey
				// returns -1 for them.
				if(dt.getMetaData().findColumnIndexByKey(fieldName) != -1) {
					dt.setObject(field.getName(), field.get(vo));
				}
			}
			// The business values sit in a nested object, so the reflection loop does not reach
			// them and they are written by explicit column keys.
			AccessLogVO.BizFieldVO bizFieldVO = vo.getBizFieldVO();
			dt.setString("docNo", bizFieldVO.getDocNo());
			dt.setInt("docStatus", bizFieldVO.getDocStatus());
			dt.setString("businessDescribe", bizFieldVO.getBusinessDescribe());
			dt.setInt("businessRelated", bizFieldVO.getBusinessRelated());
			Map<String, String> customFields = bizFieldVO.getCustomFields();
			// continue only skips the custom-field step; the current row is already filled.
			if(customFields.isEmpty()) {
				continue;
			}
			// Each custom field key is used directly as a column key, with its string value.
			for(String cfk : bizFieldVO.getCustomFields().keySet()) {
				dt.setObject(cfk, customFields.get(cfk));
			}
		}
		return dt;
	}
}
