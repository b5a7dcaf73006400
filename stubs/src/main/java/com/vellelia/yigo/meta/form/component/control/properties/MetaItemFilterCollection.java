package com.vellelia.yigo.meta.form.component.control.properties;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the item filters of a dictionary control (the stand-in's
 * metadata declares none, so each collection is empty).
 */
public class MetaItemFilterCollection extends ArrayList<Object> {
}
