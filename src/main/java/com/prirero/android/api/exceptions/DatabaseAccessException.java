/*
 * Checked error for a database folder that cannot be opened.
 */
package com.prirero.android.api.exceptions;

public class DatabaseAccessException extends Exception {
	public DatabaseAccessException(String message) {
		super(message);
	}
}
