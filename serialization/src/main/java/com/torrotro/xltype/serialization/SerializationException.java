/*
 * Unchecked exception for serialization failures, built from either a message or a wrapped cause.
 */
package com.torrotro.xltype.serialization;

public class SerializationException extends RuntimeException {

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(Throwable cause) {
        super(cause);
    }
}
