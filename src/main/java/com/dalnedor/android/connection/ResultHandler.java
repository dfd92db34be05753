package com.dalnedor.android.connection;

/**
 * Receives the result of an asynchronous service call: the call stores the decoded value in
 * {@link #__result} and then calls {@link #onServiceResult()}.
 */
public abstract class ResultHandler {

    /**
     * Set before onServiceResult is called; its runtime type depends on the call.
     */
    protected Object __result;

    protected abstract void onServiceResult();
}
