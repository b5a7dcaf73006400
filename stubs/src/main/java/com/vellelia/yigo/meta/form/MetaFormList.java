package com.vellelia.yigo.meta.form;

import java.util.ArrayList;

/**
 * Stand-in for the host platform: the profiles of every form, in the order they were loaded.
 */
public class MetaFormList extends ArrayList<MetaFormProfile> {
}
