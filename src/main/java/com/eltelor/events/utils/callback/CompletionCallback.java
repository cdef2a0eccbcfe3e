/*
 * A callback whose single method takes no arguments and marks that some work has finished.
 */
package com.eltelor.events.utils.callback;

public interface CompletionCallback {
    void onComplete();
}
