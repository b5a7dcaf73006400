package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.commondef.MetaCommonDef;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.solution.MetaProject;

import java.util.Collection;

/**
 * Stand-in for the host platform: the metadata of the registered solutions; a key that is not
 * there gives null.
 */
public interface IMetaFactory {
    MetaDataObject getDataObject(String key);

    MetaForm getMetaForm(String key);

    /**
     * @param path the keys of the entries down to the item, joined by "/"
     */
    MetaEntryItem getMetaEntryItem(String path);

    MetaDataObjectList getDataObjectList();

    boolean hasMetaForm(String key);

    Collection<String> getProjectKeys();

    MetaProject getMetaProject(String key);

    MetaFormList getMetaFormList();

    /**
     * @param projectKey the project's key; null for the definitions of the whole solution
     */
    MetaCommonDef getCommondDef(String projectKey);
}
