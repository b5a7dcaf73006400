package com.vellelia.yes.common.struct;

import java.util.HashMap;

/**
 * Stand-in for the host platform: a hash map keyed by strings.
 */
public class StringHashMap<V> extends HashMap<String, V> {
}
