package com.vellelia.yigo.parser;

/**
 * Stand-in for the host platform: what an evaluated formula reaches outside itself, the functions
 * it calls.
 */
public interface IEvalContext {
    Object evalFunction(String name, Object[] args) throws Throwable;
}
