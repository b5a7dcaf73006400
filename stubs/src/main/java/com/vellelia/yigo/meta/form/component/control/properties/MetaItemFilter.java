package com.vellelia.yigo.meta.form.component.control.properties;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: an item filter of a field, its filters in order.
 */
public class MetaItemFilter extends ArrayList<MetaFilter> {
}
