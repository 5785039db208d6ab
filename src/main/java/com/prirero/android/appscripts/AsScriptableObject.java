package com.prirero.android.appscripts;

import com.prirero.android.PrireRoApplication;

import org.mozilla.javascript.ScriptableObject;

/**
 * A host object that scripts see under its class's simple name.
 */
public abstract class AsScriptableObject extends ScriptableObject {

    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }
}
