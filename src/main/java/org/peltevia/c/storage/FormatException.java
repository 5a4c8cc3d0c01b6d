/*
 * Checked exception type that adds only a private long constant.
 */
package org.peltevia.c.storage;

public class FormatException extends Exception {

	private static final long SERIAL_VERSION_UID = 1L;
	
}
