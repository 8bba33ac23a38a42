package com.caldalix.kmaster.formatting.engine.activemodel.format;

/**
 * A value that does not comply with its format. Unchecked, so handlers may throw it from
 * methods that declare nothing.
 */
public class FormatException extends RuntimeException {

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public FormatException(Throwable cause) {
        super(cause);
    }
}
