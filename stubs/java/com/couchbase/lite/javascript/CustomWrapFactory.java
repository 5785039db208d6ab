/*
 * Stand-in, written for this project, for the class of the same name in Couchbase Lite's
 * JavaScript view compiler, which no package registry serves.
 */
package com.couchbase.lite.javascript;

import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Hands Java maps and lists to scripts as JavaScript objects and arrays, and strings, numbers and
 * booleans as JavaScript primitives.
 */
public class CustomWrapFactory extends WrapFactory {

    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
        if (obj instanceof Map && !(obj instanceof Scriptable)) {
            Scriptable object = cx.newObject(this.scope);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                object.put(String.valueOf(entry.getKey()), object, wrap(cx, scope, entry.getValue(), null));
            }
            return object;
        }
        if (obj instanceof List && !(obj instanceof Scriptable)) {
            List<?> list = (List<?>) obj;
            Object[] elements = new Object[list.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = wrap(cx, scope, list.get(i), null);
            }
            return cx.newArray(this.scope, elements);
        }
        return super.wrap(cx, scope, obj, staticType);
    }
}
