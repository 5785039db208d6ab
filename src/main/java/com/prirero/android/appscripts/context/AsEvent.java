/*
 * Exposes the current event to scripts as a Rhino object, made up of identifier strings read from
 * static fields, a static shared object, lazily created helper objects and a revokeAccess action.
 * The identifier fields and shared are static, so every AsEvent instance sees the same values,
 * which are assigned by code outside this class. Each getter reads these fields at call time, so
 * scripts see the latest values. Helper objects are built on first access through AsObjectFactory
 * with this event as parent, and then reused for the life of the instance.
 */
package com.prirero.android.appscripts.context;

import com.prirero.android.appscripts.AsScriptableObject;
import com.prirero.android.appscripts.utils.AsObjectFactory;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.tasks.RemoveEventTask;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class AsEvent extends AsScriptableObject {

    private static final long serialVersionUID = -6392418988346946772L;

    private static final String TAG = AsEvent.class.getSimpleName();

    /**
     * Static, so what scripts store here survives across script runs and AsEvent instances until
     * cleanShared sets it to null.
     */
    public static NativeObject shared;
    public static String eid;
    public static String appeid;
    public static String uuid;
    public static String actcode;
    public static String shortcode;
    public static String pid;

    /**
     * Per-instance caches filled by the getters below; each stays null until its first read.
     */
    public AsSettings settings;
    public AsDatabase db;
    public AsUi ui;
    public AsDatetime datetime;
    public AsInternationalization i18n;
    public AsNode node;
    public AsActPax actPax;
    public AsLocalNotifications localNotifications;
    public AsMustache mustache;

    /**
     * Removes the active event and clears the UI through a RemoveEventAndClearUiTask. Only after
     * that task succeeds is a dialog shown, using the title and message properties of
     * removalMessage converted with CouchTyper.toString.
     */
    @JSFunction
    public void revokeAccess(final NativeObject removalMessage) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        RemoveEventTask.RemoveEventAndClearUiTask removeEventAndClearUiTask = new RemoveEventTask.RemoveEventAndClearUiTask() {
            @Override
            protected void onSuccess(Boolean removingActiveEvent) {
                super.onSuccess(removingActiveEvent);

                String title = CouchTyper.toString(removalMessage.get("title"));
                String message = CouchTyper.toString(removalMessage.get("message"));

                new SimpleDialog().showSelf(title, message);
            }
        };

        // The event is read from mApp when revokeAccess is called, not when the task finishes.
        removeEventAndClearUiTask.execute(mApp.getActiveEvent());
    }

    @JSGetter
    public AsSettings getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Every helper getter follows the same lazy pattern: it creates its object once with this
        // as parent and returns the cached object on later calls.
        if (settings == null){
            settings = AsObjectFactory.newObject(this, AsSettings.class);
        }
        return settings;
    }

    @JSGetter
    public AsActPax getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (actPax == null){
            actPax = AsObjectFactory.newObject(this, AsActPax.class);
        }
        return actPax;
    }

    @JSGetter
    public AsDatabase getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.db == null) {
            this.db = AsObjectFactory.newObject(this, AsDatabase.class);
        }
        return this.db;
    }

    @JSGetter
    public AsUi getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.ui== null) {
            this.ui = AsObjectFactory.newObject(this, AsUi.class);
        }
        return this.ui;
    }

    @JSGetter
    public AsDatetime getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.datetime == null){
            this.datetime = AsObjectFactory.newObject(this, AsDatetime.class);
        }
        return datetime;
    }

    @JSGetter
    public AsInternationalization getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.i18n == null){
            this.i18n = AsObjectFactory.newObject(this, AsInternationalization.class);
        }
        return i18n;
    }

    @JSGetter
    public AsNode getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.node == null){
            this.node = AsObjectFactory.newObject(this, AsNode.class);
        }
        return this.node;
    }

    @JSGetter
    public AsLocalNotifications getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.localNotifications == null){
            this.localNotifications = AsObjectFactory.newObject(this, AsLocalNotifications.class);
        }
        return this.localNotifications;
    }

    @JSGetter
    public AsMustache getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (this.mustache == null){
            this.mustache= AsObjectFactory.newObject(this, AsMustache.class);
        }
        return this.mustache;
    }

    @JSGetter
    public NativeObject getShared() {
        // Created on the first read at startup or after cleanShared, so scripts never get null.
        if (shared == null) {
            shared = new NativeObject();
        }
        return shared;
    }

    /**
     * The next getShared call then starts a new empty object, while references that scripts
     * already hold keep pointing at the old one.
     */
    public static void cleanShared() {
        shared = null;
    }

    @JSGetter
    public String getEid() {
        // Returns null until code outside this class assigns eid, and the same holds for the other
        // identifier getters below.
        return eid;
    }

    @JSGetter
    public String getAppeid() {
        return appeid;
    }

    @JSGetter
    public String getUuid() {
        return uuid;
    }

    @JSGetter
    public String getActcode() {
        return actcode;
    }

    @JSGetter
    public String getShortcode() {
        return shortcode;
    }

    @JSGetter
    public String getPid() {
        return pid;
    }
}
