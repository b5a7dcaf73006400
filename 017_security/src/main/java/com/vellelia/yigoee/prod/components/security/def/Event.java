/*
 * Pairs an OptType, the kind of trigger, with the KeyPairMetaObject it came from. FunctionDef
 * holds one when a function is a formula inside an event.
 */
package com.vellelia.yigoee.prod.components.security.def;

import com.vellelia.yigo.meta.base.KeyPairMetaObject;

public class Event {

    private OptType type;
    private KeyPairMetaObject source;

    public OptType getType() {
        return type;
    }

    public void setType(OptType type) {
        this.type = type;
    }

    public KeyPairMetaObject getSource() {
        return source;
    }

    public void setSource(KeyPairMetaObject source) {
        this.source = source;
    }

    public Event(OptType type, KeyPairMetaObject source) {
        this.type = type;
        this.source = source;
    }

    @Override
    public String toString() {
        // Relies on OptType's enum name and on the source object's own toString, and prints null
        // for either one when unset.
        return "Event{" +
                "type=" + type +
                ", source=" + source +
                '}';
    }
}
