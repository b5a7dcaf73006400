/*
 * Builds a DataTable with the same four columns as the left-hand table and adds one row per
 * element of the JSON array passed in the GridData context parameter.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.midprocess;

import com.alibaba.fastjson.JSONArray;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;

public class DataLogConfigDtlRightTable implements IMidProcess<DefaultContext> {
	
	@Override
	public Object process(DefaultContext ctx) {
		DataTable dt = new DataTable();
		
		dt.getMetaData().addColumn(new ColumnInfo("SelectField",1010));
		dt.getMetaData().addColumn(new ColumnInfo("TableKey",1002));
		dt.getMetaData().addColumn(new ColumnInfo("FieldKey",1002));
		dt.getMetaData().addColumn(new ColumnInfo("FieldName",1002));
		
		
		String gridDataString = (String) ctx.getPara("GridData");
		// GridData must be a JSON array string; it is parsed, turned back into text and parsed
		// again as an array.
		JSONArray array = JSONArray.parseArray(JSONArray.parse(gridDataString).toString());
		
		dt.beforeFirst();
		for(int i = 0;i<array.size();i++) {
			dt.append();
			// Every row starts unselected at 0.
			dt.setLong("SelectField",0L);
			// Each element needs non-null TableKey, FieldKey and FieldName values, since toString
			// is called on each.
			dt.setString("TableKey",array.getJSONObject(i).get("TableKey").toString());
			dt.setString("FieldKey",array.getJSONObject(i).get("FieldKey").toString());
			dt.setString("FieldName",array.getJSONObject(i).get("FieldName").toString());
		}
		
		return dt;
	}

}
