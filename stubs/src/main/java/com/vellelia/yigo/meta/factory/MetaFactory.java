package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.commondef.MetaCommonDef;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectProfile;
import com.vellelia.yigo.meta.entry.MetaEntryItem;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormList;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.solution.MetaProject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: the metadata the start loaded from every solution (see
 * MetaLoader in the stand-in host), the global instance being the latest one loaded.
 */
public class MetaFactory implements IMetaFactory {
    private static volatile MetaFactory globalInstance = new MetaFactory();

    private final MetaDataObjectList dataObjectList = new MetaDataObjectList();
    private final Map<String, MetaForm> forms = new LinkedHashMap<>();
    private final Map<String, MetaEntryItem> entryItems = new LinkedHashMap<>();
    private final Map<String, MetaProject> projects = new LinkedHashMap<>();
    private final Map<String, MetaCommonDef> commonDefs = new HashMap<>();
    private final Map<String, String> extServices = new LinkedHashMap<>();

    public static MetaFactory getGlobalInstance() {
        return globalInstance;
    }

    public static void setGlobalInstance(MetaFactory metaFactory) {
        globalInstance = metaFactory;
    }

    public void addDataObject(MetaDataObject dataObject) {
        dataObjectList.put(dataObject.getKey(), new MetaDataObjectProfile(dataObject));
    }

    public void addMetaForm(MetaForm form) {
        forms.put(form.getKey(), form);
    }

    public void addMetaEntryItem(String path, MetaEntryItem item) {
        entryItems.put(path, item);
    }

    public void addProject(MetaProject project) {
        projects.put(project.getKey(), project);
    }

    public void setCommonDef(String projectKey, MetaCommonDef commonDef) {
        commonDefs.put(projectKey, commonDef);
    }

    /**
     * Declares an ext service (a YigoInvokeServiceHandler class) under its name.
     */
    public void addExtService(String name, String className) {
        extServices.put(name, className);
    }

    /**
     * The declared ext services: name to class name.
     */
    public Map<String, String> getExtServices() {
        return extServices;
    }

    @Override
    public MetaDataObject getDataObject(String key) {
        MetaDataObjectProfile profile = dataObjectList.get(key);
        return profile == null ? null : profile.getDataObject();
    }

    @Override
    public MetaForm getMetaForm(String key) {
        return forms.get(key);
    }

    @Override
    public MetaEntryItem getMetaEntryItem(String path) {
        return entryItems.get(path);
    }

    @Override
    public MetaDataObjectList getDataObjectList() {
        return dataObjectList;
    }

    @Override
    public boolean hasMetaForm(String key) {
        return forms.containsKey(key);
    }

    @Override
    public Collection<String> getProjectKeys() {
        return projects.keySet();
    }

    @Override
    public MetaProject getMetaProject(String key) {
        return projects.get(key);
    }

    @Override
    public MetaFormList getMetaFormList() {
        MetaFormList list = new MetaFormList();
        forms.values().forEach(form -> list.add(new MetaFormProfile(form)));
        return list;
    }

    @Override
    public MetaCommonDef getCommondDef(String projectKey) {
        return commonDefs.get(projectKey);
    }
}
