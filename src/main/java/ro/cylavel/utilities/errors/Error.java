/*
 * An immutable pair of field key and message, both fixed at construction; ErrorParser builds these
 * from the server's JSON error array.
 */
package ro.cylavel.utilities.errors;

/**
 * A server error for one form field (key), or "general".
 */
public class Error {
    private final String key;
    private final String message;

    public Error(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
