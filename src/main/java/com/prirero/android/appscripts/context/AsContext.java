/*
 * Script context whose event property creates an AsEvent host object on first read and returns
 * that same object afterwards.
 */
package com.prirero.android.appscripts.context;

import com.prirero.android.appscripts.AsScriptableObject;
import com.prirero.android.appscripts.utils.AsObjectFactory;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.annotations.JSGetter;

/**
 * The first argument of an app script.
 */
public class AsContext extends AsScriptableObject {

    private AsEvent event;

    @JSGetter
    public AsEvent getEvent() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Made lazily, because AsObjectFactory uses the current Rhino context, which is present
        // while a script reads this property.
        if (event == null) {
            event = AsObjectFactory.newObject(this, AsEvent.class);
        }
        return event;
    }
}
