/*
 * Single-method callback that receives one value, which callers may pass as null.
 */
package com.pridalor.nativ.framework.callbacks;

// Hands on the result of a request or a choice
public interface ResultCallback<T> {
    void onResult(T result);
}
