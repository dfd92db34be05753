package com.alveto.core;

/**
 * Contract of a signing helper.
 */
public interface Signer {
}
