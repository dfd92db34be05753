package com.dalnedor.android.namirialfea;

/**
 * Hook for a signer that computes the PKCS#1 signature elsewhere (remote signing).
 */
public interface FCSignPKCS1 {
}
