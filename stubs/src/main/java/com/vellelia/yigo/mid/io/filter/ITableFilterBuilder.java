package com.vellelia.yigo.mid.io.filter;

import com.vellelia.yigo.meta.dataobject.MetaTableFilter;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.List;

/**
 * Stand-in for the host platform: gives the condition (SQL with "?" for its parameters, null for
 * none) the rows of a table are loaded with; named by the table's filter in the metadata.
 */
public interface ITableFilterBuilder {
    void setTableKey(String key);

    void setContext(DefaultContext context);

    void setMetaTableFilter(MetaTableFilter metaFilter);

    String getFilter();

    List<Object> getParas();
}
