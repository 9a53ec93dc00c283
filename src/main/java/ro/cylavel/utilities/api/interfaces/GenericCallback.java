/*
 * Delivers an asynchronous outcome: success with a T result, or failure with the exception that
 * stopped it.
 */
package ro.cylavel.utilities.api.interfaces;

public interface GenericCallback<T> {

    void success(T result);

    void failure(Exception error);
}
