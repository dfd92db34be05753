/*
 * Immutable description of a form field on a PDF page: its name, tooltip, kind, page index,
 * bounding box and required or read-only flags, exposed only through getters.
 */
package com.dalnedor.android.namirialfeagui.pdf;

public class Field {
    public enum Type{
        NONE,
        CHECKBOX,
        RADIO,
        TEXT,
        COMBO,
        LIST,
        SIGNATURE
    }
    private String name, tooltip;

    private int page;
    private float left, top, right, bottom;
    private boolean required, readOnly;
    private Type type;

    /**
     * Package-private, so only code in the pdf package creates fields; the bounds are stored as
     * given, without checking their order.
     */
    Field(String name, String tooltip, Type type, int page, float left, float top, float right, float bottom, boolean required, boolean readOnly) {
        this.name = name;
        this.tooltip = tooltip;
        this.page = page;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.required = required;
        this.type = type;
        this.readOnly = readOnly;
    }

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public int getPage() {
        return page;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * X and Y give the bottom-left corner, pairing left with bottom.
     */
    public float getY() {
        return bottom;
    }
    public float getX() {
        return left;
    }

    public float getWidth() {
        return right - left;
    }

    /**
     * Top minus bottom, so the height is positive only when top lies above bottom, as in a
     * bottom-up page coordinate system.
     */
    public float getHeight() {
        return top - bottom;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Type getType() {
        return type;
    }
}
