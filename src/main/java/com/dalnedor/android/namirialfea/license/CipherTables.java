package com.dalnedor.android.namirialfea.license;

/**
 * Shape only: the substitution tables CharBlockCipher reads are not part of the sources. They stay
 * all zero (4 x 256, as the cipher indexes them), so the strings they hide stay unreadable.
 */
public final class CipherTables {

    public static final CipherTables INSTANCE = new CipherTables();

    public final int[][] sBoxes = new int[4][256];

    private CipherTables() {
    }
}
