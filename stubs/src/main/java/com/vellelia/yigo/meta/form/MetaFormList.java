package com.vellelia.yigo.meta.form;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the forms of every solution, in load order.
 */
public class MetaFormList extends ArrayList<MetaFormProfile> {
}
