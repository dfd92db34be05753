package com.dalnedor.android.namirialfea;

/**
 * Listener handed to the signing engine with each request; the engine keeps it for the run.
 */
public interface FCCallback {
}
