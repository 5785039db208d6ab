package com.prirero.android.appscripts;

/**
 * The error that a script reported through its callback.
 */
public class ErrorResultException extends Exception {

    public ErrorResultException(String jsScriptName, String error) {
        super("Script " + jsScriptName + " reported an error: " + error);
    }
}
