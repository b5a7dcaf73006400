package com.vellelia.yigo.meta.dataobject;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host platform: the data objects of every solution by key, in load order.
 */
public class MetaDataObjectList extends LinkedHashMap<String, MetaDataObjectProfile> {
}
