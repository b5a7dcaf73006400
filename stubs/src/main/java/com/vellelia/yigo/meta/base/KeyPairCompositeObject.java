package com.vellelia.yigo.meta.base;

/**
 * Stand-in for the host platform: a keyed metadata object that may stand in a collection of its
 * kind, such as an operation or a collection of operations.
 */
public abstract class KeyPairCompositeObject extends KeyPairMetaObject {
}
