package com.prirero.android.appscripts.utils;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class AsObjectFactory {

    /**
     * Makes a host object of the given class, defining the class in the top-level scope the first
     * time, so that its @JSGetter and @JSFunction members work.
     */
    public static <T extends ScriptableObject> T newObject(Scriptable parent, Class<T> type)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Scriptable scope = ScriptableObject.getTopLevelScope(parent);
        String className = type.getSimpleName();
        if (!ScriptableObject.hasProperty(scope, className)) {
            ScriptableObject.defineClass(scope, type);
        }
        T object = type.cast(Context.getCurrentContext().newObject(scope, className));
        object.setParentScope(parent);
        return object;
    }
}
