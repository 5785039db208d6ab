/*
 * Names replication streams; PERSONAL is the only one defined.
 */
package com.prirero.android.models;

public enum ReplStreamType {
	PERSONAL
}
