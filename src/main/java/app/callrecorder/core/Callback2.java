package app.callrecorder.core;

/**
 * Callback with one parameter.
 */
public interface Callback2<T> {
    void onResult(T item);
}
