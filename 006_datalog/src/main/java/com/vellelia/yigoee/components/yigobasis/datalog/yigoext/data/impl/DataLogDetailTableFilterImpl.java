/*
 * Filters out rows whose ShowType equals the hide value, but only while DataLogUtil.columnIgnore
 * is set; the setters keep nothing, so the result depends only on that flag.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.yigoext.data.impl;

import com.vellelia.yigo.meta.dataobject.MetaTableFilter;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.io.filter.ITableFilterBuilder;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.YBSDataLogFormConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.ArrayList;
import java.util.List;

public class DataLogDetailTableFilterImpl implements ITableFilterBuilder {

    @Override
    public void setTableKey(String key) {

    }

    @Override
    public void setContext(DefaultContext context) {

    }

    @Override
    public String getFilter() {
        // With the flag off, no clause is produced and every row passes.
        if (DataLogUtil.columnIgnore) {
            return "ShowType != ?";
        }
        return null;
    }

    @Override
    public List<Object> getParas() {
        List<Object> paras = new ArrayList<>();
        // Binds to the single placeholder in getFilter, so the list's size and order must match
        // that clause.
        paras.add(YBSDataLogFormConfig.FieldShowType.SHOW_TYPE_HIDE);
        return paras;
    }

    @Override
    public void setMetaTableFilter(MetaTableFilter metaFilter) {
        
    }
}
