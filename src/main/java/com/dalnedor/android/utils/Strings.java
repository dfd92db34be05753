package com.dalnedor.android.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Strings {

    private Strings() {
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return true if any of the strings is null or empty.
     */
    public static boolean isNullOrEmpty(String... strings) {
        for (String s : strings) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if every string is neither null nor empty.
     */
    public static boolean isNotNullOrEmptyAND(String... strings) {
        return !isNullOrEmpty(strings);
    }

    /**
     * @return true if at least one string is neither null nor empty.
     */
    public static boolean isNotNullOrEmptyOR(String... strings) {
        for (String s : strings) {
            if (!isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a whole text file (UTF-8).
     */
    public static String getStringFromFile(File file) throws IOException {
        return new String(Files.getByteArrayFromFile(file), StandardCharsets.UTF_8);
    }
}
