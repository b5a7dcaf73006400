package com.vellelia.yigo.mid.extend;

/**
 * Stand-in for the host platform: the class named by a form that answers its LoadData.
 */
public interface IMidProcess<T> {
    Object process(T context) throws Throwable;
}
