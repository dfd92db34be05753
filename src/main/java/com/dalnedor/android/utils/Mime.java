package com.dalnedor.android.utils;

public final class Mime {

    private Mime() {
    }

    public enum TYPE {
        ALL("*/*");

        private final String value;

        TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
