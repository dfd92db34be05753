/*
 * Records the outcome delivered to a ResultCallback so a caller can inspect it afterwards:
 * onSuccess stores the value, onFailure logs and stores the error message, and both set done.
 */
package it.zalvodex.surfermobile.framework.api;

import android.util.Log;

public class ServiceResult<T> implements ResultCallback<T> {

    private boolean done = false;
    private boolean succeeded = false;
    private String error = null;
    private T value = null;

    @Override
    public void onSuccess(T item) {
        done = true;
        succeeded = true;
        value = item;
    }

    @Override
    public void onFailure(String error) {
        done = true;
        succeeded = false;
        Log.e("Failure", error);
        this.error = error;
    }

    /**
     * Reports true until onSuccess has run, so it is only meaningful once isDone returns true.
     */
    public boolean isFailed() {
        return !succeeded;
    }

    public boolean isDone() {
        return done;
    }

    public String getError() {
        return error;
    }

    public T getValue() {
        return value;
    }
}
