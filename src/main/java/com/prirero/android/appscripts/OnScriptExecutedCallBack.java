/*
 * Turns a script's callback arguments into a call to onSuccessResult or onErrorResult in a
 * subclass. Failures are logged with the script name and params, which setJsScriptNameAndParams
 * should set beforehand.
 */
package com.prirero.android.appscripts;

import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * Receives a script's callback(error, result).
 */
public abstract class OnScriptExecutedCallBack {

    private String jsScriptName;
    private Map<String, Object> params;

    public void setJsScriptNameAndParams(String jsScriptName, Map<String, Object> params) {
        this.jsScriptName = jsScriptName;
        this.params = params;
    }

    /**
     * args[0], when neither null nor undefined, is the script's error; else args[1] is its result.
     */
    public void onDone(Object[] args) {
        if (args.length > 0 && args[0] != null && !Undefined.isUndefined(args[0])) {
            handleErrorResult(new ErrorResultException(jsScriptName, Context.toString(args[0])));
        } else if (args.length < 2 || Undefined.isUndefined(args[1])) {
            onSuccessResult(null);
        } else {
            // jsToJava turns the script value into a Java object, for example a JavaScript string
            // into a String.
            onSuccessResult(Context.jsToJava(args[1], Object.class));
        }
    }

    public void handleErrorResult(String error) {
        handleErrorResult(new Exception(error));
    }

    /**
     * Every error path passes through here, so each failure is logged before the subclass sees it.
     */
    public void handleErrorResult(Throwable error) {
        PrireRoLog.e(OnScriptExecutedCallBack.class.getSimpleName(),
                "Script " + jsScriptName + " failed with params " + params, error);
        onErrorResult(error);
    }

    protected abstract void onSuccessResult(Object result);

    protected abstract void onErrorResult(Throwable error);
}
