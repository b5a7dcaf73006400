package com.vellelia.yigo.meta.commondef;

import com.vellelia.yigo.meta.base.KeyPairCompositeObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host platform: operations in order, each an operation or a collection of them.
 */
public class MetaOperationCollection extends KeyPairCompositeObject implements Iterable<KeyPairCompositeObject> {
    private final List<KeyPairCompositeObject> items = new ArrayList<>();

    public void add(KeyPairCompositeObject item) {
        items.add(item);
    }

    @Override
    public Iterator<KeyPairCompositeObject> iterator() {
        return items.iterator();
    }
}
