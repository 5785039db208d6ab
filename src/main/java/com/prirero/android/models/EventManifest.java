/*
 * Holds an event's activation flow as an untyped value.
 */
package com.prirero.android.models;

public class EventManifest {
	private Object activationFlow;

	public Object getActivationFlow() {
		return activationFlow;
	}
}
