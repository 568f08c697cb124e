/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package app.callrecorder.core;

/**
 * Callback with one parameter.
 */
public interface ResultCallback<T> {
    void onResult(T item);
}
