/*
 * Checked exception for ad API errors, offering the four usual Exception constructors.
 */
package com.xiaomi.ad.exception;

/**
 * Base class for exceptions thrown by the API.
 */
public class AdException extends Exception {
    /**
     * A fixed serialization version keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1;

    public AdException() {
        super();
    }

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }

    public AdException(String message) {
        super(message);
    }

    public AdException(Throwable cause) {
        super(cause);
    }
}
