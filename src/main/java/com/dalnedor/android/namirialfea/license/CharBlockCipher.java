/*
 * Runs one 64-bit block, given as four chars, through a 16-round Feistel network with an 18-entry
 * key array and the S-boxes of CipherTables.INSTANCE. It overwrites the block with the result and
 * also returns the two halves as ints, right half first.
 */
package com.dalnedor.android.namirialfea.license;

public final class CharBlockCipher {

    public static int[] processBlock(char[] block, int[] expandedKey, boolean isEncryptingOperation) {
        int left = (block[0] << 16) + block[1];
        int right = (block[2] <<  16) + block[3];

        // Decryption reuses the encryption rounds on the key array reversed in place, and the
        // array is reversed back before returning.
        if(!isEncryptingOperation) {
            reverseArray(expandedKey);
        }

        for(int roundIndex = 0; roundIndex < 16; ++roundIndex) {
            left ^= expandedKey[roundIndex];
            right ^= roundFunction(left);

            int temp = left;
            left = right;
            right = temp;
        }

        left ^= expandedKey[16];
        right ^= expandedKey[17];

        int[] buffer = new int[] { right, left };

        block[0] = (char) (right >>> 16);
        block[1] = (char) right;
        block[2] = (char) (left >>> 16);
        block[3] = (char) left;

        if(!isEncryptingOperation) {
            reverseArray(expandedKey);
        }

        return buffer;
    }

    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            final int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }


    /**
     * Computes ((S0[a] + S1[b]) ^ S2[c]) + S3[d] for the bytes a..d of x, top byte first, with int
     * wraparound.
     */
    private static int roundFunction(int x) {
        int h = 0;

        int z0 = CipherTables.INSTANCE.sBoxes[0][x >>> 24];
        h += z0;

        int z1 = CipherTables.INSTANCE.sBoxes[1][x >>> 16 & 0xFF];
        h += z1;

        int z2 = CipherTables.INSTANCE.sBoxes[2][x >>> 8 & 0xFF];
        h ^= z2;

        int z3 = CipherTables.INSTANCE.sBoxes[3][x & 0xFF];
        h += z3;

        return h;
    }
}
