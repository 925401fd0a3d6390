/*
 * A checked exception built from either a message or a wrapped cause.
 */
package com.welrarix.common.util.except;

public class UserException extends Exception {
    private static final long serialVersionUID = 1L;

    public UserException(String message) {
        super(message);
    }

    /**
     * Throwable then takes the message from the cause's toString.
     */
    public UserException(Throwable cause) {
        super(cause);
    }
}
