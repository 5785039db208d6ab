/*
 * Stand-in, written for this project, for the class of the same name in Couchbase Lite's
 * JavaScript view compiler, which no package registry serves.
 */
package com.couchbase.lite.javascript;

import java.lang.reflect.Member;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;

/**
 * A FunctionObject that always runs its Java method on the same this object, whatever the script
 * calls it on.
 */
public class FixedScopeFunctionObject extends FunctionObject {

    private static final long serialVersionUID = 1L;

    private final Scriptable thisObj;

    public FixedScopeFunctionObject(String name, Member methodOrConstructor, Scriptable scope, Scriptable thisObj) {
        super(name, methodOrConstructor, scope);
        this.thisObj = thisObj;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        return super.call(cx, scope, this.thisObj, args);
    }
}
