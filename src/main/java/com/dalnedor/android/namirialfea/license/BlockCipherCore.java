package com.dalnedor.android.namirialfea.license;

/**
 * Feistel block cipher over 32-bit halves, driven by caller-supplied round keys and S-boxes.
 */
public final class BlockCipherCore {

    /**
     * Decryption runs the same rounds with the key array reversed, so rounds must equal
     * roundKeysPerRound.length - 2 for the keys to line up.
     */
    public static void encryptBlock(int left, int right, boolean isEncryptingOperation, int rounds, int[] roundKeysPerRound, int[][] sBoxes, int[] destination) {
        int temp;
        int roundIndex;

        if(!isEncryptingOperation) {
            // Reversed in place and restored below, so no other caller may use the same array
            // meanwhile.
            reverseArray(roundKeysPerRound);
        }

        // Feistel rounds
        for(roundIndex = 0; roundIndex < rounds; ++roundIndex) {
            left ^= roundKeysPerRound[roundIndex];

            temp = sBoxes[0][left >>> 24] + sBoxes[1][left >>> 16 & 0xFF];
            temp ^= sBoxes[2][left >>> 8 & 0xFF];
            temp += sBoxes[3][left & 0xFF];

            right ^= temp;

            temp = left;
            left = right;
            right = temp;
        }

        // Left : is xored with key stored on the 2nd to last spot
        // Right : is xored with key stored on the last spot
        left ^= roundKeysPerRound[roundKeysPerRound.length - 2];
        right ^= roundKeysPerRound[roundKeysPerRound.length - 1];

        if(!isEncryptingOperation) {
            reverseArray(roundKeysPerRound);
        }

        // Writing right before left undoes the swap made by the final round.
        destination[0] = right;
        destination[1] = left;
    }

    // Utilizzata by BlockCipherCore Class
    private static void reverseArray(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            final int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
