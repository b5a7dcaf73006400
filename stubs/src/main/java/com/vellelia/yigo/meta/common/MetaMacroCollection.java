package com.vellelia.yigo.meta.common;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host platform: the macros of a form or of a common definition, by key.
 */
public class MetaMacroCollection extends LinkedHashMap<String, MetaMacro> {
}
