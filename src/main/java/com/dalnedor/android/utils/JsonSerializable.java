package com.dalnedor.android.utils;

/**
 * An object that can be written to a JSON string and read back from one.
 * @param <T> the type {@link #deserialize(String)} builds.
 */
public interface JsonSerializable<T> {

    String serialize();

    T deserialize(String s);
}
