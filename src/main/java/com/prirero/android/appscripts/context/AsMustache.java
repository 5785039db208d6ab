/*
 * Empty host object that scripts see under the name AsMustache.
 */
package com.prirero.android.appscripts.context;

import com.prirero.android.appscripts.AsScriptableObject;

public class AsMustache extends AsScriptableObject {
}
