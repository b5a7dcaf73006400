package com.vellelia.yigo.meta.form.component.control.properties;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the item filters of a field.
 */
public class MetaItemFilterCollection extends ArrayList<MetaItemFilter> {
}
