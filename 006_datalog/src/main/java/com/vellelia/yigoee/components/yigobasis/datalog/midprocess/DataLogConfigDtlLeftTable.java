/*
 * Builds and returns an empty DataTable with the four columns SelectField, TableKey, FieldKey and
 * FieldName, the same schema the right-hand table fills with rows.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.midprocess;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.extend.IMidProcess;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;

public class DataLogConfigDtlLeftTable implements IMidProcess<DefaultContext> {
	

	@Override
	public Object process(DefaultContext ctx) {
		DataTable dt = new DataTable();
		
		dt.getMetaData().addColumn(new ColumnInfo("SelectField",1010));
		dt.getMetaData().addColumn(new ColumnInfo("TableKey",1002));
		dt.getMetaData().addColumn(new ColumnInfo("FieldKey",1002));
		dt.getMetaData().addColumn(new ColumnInfo("FieldName",1002));
		
		return dt;
	}

}
