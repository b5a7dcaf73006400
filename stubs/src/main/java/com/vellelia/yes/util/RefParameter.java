package com.vellelia.yes.util;

/**
 * Stand-in for the host platform: a value handed back through a parameter.
 */
public class RefParameter<T> {
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
