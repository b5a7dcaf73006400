package com.vellelia.yigo.mid.base;

/**
 * Stand-in for the host platform: the context a service or an initiator runs in.
 */
public class DefaultContext {
}
