// Stand-in for the User Messaging Platform's FormError.
package com.google.android.ump;

/**
 * Holds a consent form error's code and message, returned unchanged by the getters.
 */
public final class FormError {
    private final int code;
    private final String message;

    public FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
