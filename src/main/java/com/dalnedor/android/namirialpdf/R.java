package com.dalnedor.android.namirialpdf;

public final class R {
    private R() {
    }
}
