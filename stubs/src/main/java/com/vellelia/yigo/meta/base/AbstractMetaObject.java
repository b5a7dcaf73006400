package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform: the common type of the parts of a form (components, grid cells,
 * list-view columns).
 */
public abstract class AbstractMetaObject {
}
