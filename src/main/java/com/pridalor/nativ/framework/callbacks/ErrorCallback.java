/*
 * Argument-free callback for places where only the fact that something happened matters.
 */
package com.pridalor.nativ.framework.callbacks;

// A plain signal: a request failed, a dialog button was pressed, a step is done
public interface ErrorCallback {
    void onError();
}
