/*
 * Builds the map of default business fields attached to an access log: a business description and
 * a related flag for every call, plus document number and status when the service context carries
 * a document with a readable main table. The description comes from ServiceInventoryUtil, keyed by
 * service and command. Number and status come from the main table through AccessLogServiceUtil,
 * which tries candidate column lists in order. Any exception is logged and the entries already put
 * are still returned, so the caller gets a map, possibly partial.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.provider;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAccessLogContext;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IBizFieldProvider;
import com.vellelia.yigoee.components.yigobasis.accesslog.api.struc.AccessLogVO;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.ServiceInventoryUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的业务字段的构造器实现。
 */
public class DefaultBizFieldProvider implements IBizFieldProvider {

	private static final Logger log = LoggerFactory
			.getLogger(DefaultBizFieldProvider.class);

	/**
	 * 构建默认的业务字段，返回内容如下：
	 * 
	 * <pre>
	 *       Map<String, Object> defaultBizField = new HashMap<>();
	 *       defaultBizField.put("docNo", docNo); //单据号
	 *       defaultBizField.put("docStatus", docStatus ); //单据状态
	 *       defaultBizField.put("businessDescribe", businessDescribe);//业务描述
	 *       defaultBizField.put("businessRelated", businessRelated);//是否业务相关 0：业务无关，1：业务相关
	 * </pre>
	 * 
	 * @see DefaultContext#getDocument()
	 * @see AccessLogVO.BizFieldVO
	 */
	@Override
	public Map<String, Object> buildBizFields(IAccessLogContext ctx) {

		Map<String, Object> defaultBizField = new HashMap<>();
		try{
			IServiceContext serviceContext = ctx.getServiceContext();
			AccessLogVO accessLogVO =ctx.getAccessLogVO();
			String businessDescribe = ServiceInventoryUtil.getDescribe(accessLogVO.getService(), accessLogVO.getServiceCmd());
			//是否匹配提供的业务描述
			int businessRelated = 1;
			// With no inventory entry the raw pair is used instead, e.g. service Foo and command
			// Bar give "Foo/Bar", and the call is flagged as unrelated (0).
			if (StringUtils.isEmpty(businessDescribe)) {
				businessDescribe = accessLogVO.getService() + "/" + accessLogVO.getServiceCmd();
				businessRelated = 0;
			}
			defaultBizField.put("businessDescribe", businessDescribe);//根据serviceInventory获取业务描述
			defaultBizField.put("businessRelated", businessRelated);//是否关联业务描述
			// Only a DefaultContext exposes a document; other context types get just the two
			// description fields.
			if(null != serviceContext && (serviceContext instanceof DefaultContext)){
				final Document doc = ((DefaultContext)serviceContext).getDocument();

				if (null == doc) {
					// 没有单据时只返回业务描述信息
					return defaultBizField;
				}
				final MetaDataObject metaDataObject = doc.getMetaDataObject();
				if(null != metaDataObject){
					// Dictionary objects read their number from the dictionary column list, other
					// objects from the bill column list.
					boolean isDict = AccessLogServiceUtil.isDictMetaDataObject(metaDataObject);
					String mainTableKey = metaDataObject.getMainTableKey();
					if(StringUtils.isNotBlank(mainTableKey)){
						DataTable mainTable = doc.get(mainTableKey);
						// When first() reports false, neither docNo nor docStatus is added, so the
						// two appear together or not at all.
						if(null != mainTable && mainTable.first()){
							// Status falls back to 0 when no candidate column exists, when the
							// cell is null, or when converting it throws.
							Number status = AccessLogServiceUtil
									.tryGetNumberValue(mainTable, AccessLogServiceUtil.
											getDocStatusColumns(), 0);

							String docNo = AccessLogServiceUtil
									.tryGetStringValue(mainTable, AccessLogServiceUtil.
											getDocNoColumns(isDict), "");
							defaultBizField.put("docNo", docNo);
							// intValue truncates, so a BigDecimal status of 2.7 is stored as 2.
							defaultBizField.put("docStatus",status.intValue());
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
