/*
 * Compiles the template anew on every call and renders it against the given values.
 */
package com.prirero.android.helpers;

import com.prirero.android.utils.RenderValues;
import com.samskivert.mustache.Mustache;

public class MustacheHelper {
	public static String execute(String template, RenderValues values) {
		return Mustache.compiler().compile(template).execute(values);
	}
}
