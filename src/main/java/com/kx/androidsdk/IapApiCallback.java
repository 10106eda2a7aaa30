package com.kx.androidsdk;

/**
 * Typed result callback, where T is the success payload of the call.
 */
public interface IapApiCallback<T> {
    /**
     * Callback for Api call success.
     *
     * @param result the result of the call
     */
    void onSuccess(T result);

    /**
     * Callback for Api call failure.
     *
     * @param e the error of the call
     */
    void onFail(Exception e);
}
