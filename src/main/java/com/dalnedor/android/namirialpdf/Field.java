package com.dalnedor.android.namirialpdf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Represents a field in the pdf.
 * Fields are used to add visual elements, such as different field types to enter signatures,
 * text or checkboxes. Use {@link PDF#addField(Field)} and {@link PDF#removeField(String)}
 * to add or delete fields to the document.
 */
public class Field {

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    /** A pushbutton field type. */
    public static final int TYPE_PUSHBUTTON   =      1;
    /** A checkbutton field type. */
    public static final int TYPE_CHECKBOX     =      2;
    /** A radiobutton field type. */
    public static final int TYPE_RADIOBUTTON  =      3;
    /** A text field type. */
    public static final int TYPE_TEXT         =      4;
    /** A list field type. */
    public static final int TYPE_LIST         =      5;
    /** A combo field type. */
    public static final int TYPE_COMBO        =      6;
    /** A signature field type. */
    public static final int TYPE_SIGNATURE    =      7;
    /** No field type. */
    public static final int TYPE_NONE         =      0;

    /** The name of the field. */
    public String name;
    /** Text of the tooltip displayed when the cursor is held over the field.
     * Only applies to interactive form fields. May be displayed by viewer application as a tooltip.
     */
    public String description;
    /** The position of the bottom edge of the field, in default user space units,
     * using the bottom left corner of the page as the origin.
     */
    public float bottom;
    /** The position of the left edge of the field, in default user space units,
     * using the bottom left corner of the page as the origin.
     */
    public float left;
    /** The position of the right edge of the field, in default user space units,
     * using the bottom left corner of the page as the origin.
     */
    public float right;
    /** The position of the top edge of the field, in default user space units,
     * using the bottom left corner of the page as the origin.
     */
    public float top;
    /** The number of the page this feld is on.
     * Page numbers start with 1.
     */
    public int page;
    /** Whether the user must enter a value.
     * If true, this field must contain a value. Only applies to interactive form fields.
     */
    public boolean required = false;
    /** Whether the user is allowed to fill in the field.
     * If true, the user can't change the value of the field. Only applies to interactive form fields.
     */
    public boolean readOnly = false;
    /** The type of the field.
     * Defines, what kind of field the data refers to.
     */
    public int type;

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CoordinateSystem {}
    /** Coordinate system with a zero point in the left upper corner. */
    public static final int TOP_LEFT = 0;
    /** Coordinate system with a zero point in the left lower corner. */
    public static final int BOTTOM_LEFT = 1;

    /** Creates a new field object.
     * This is used internally to creat a pdf field.
     * @param name The name of the field.
     * @param description  The tooltip description which is displayed when the cursor is held over the field.
     * @param type The field type, must be one of {@link Field#TYPE_PUSHBUTTON}, {@link Field#TYPE_CHECKBOX},
     * {@link Field#TYPE_RADIOBUTTON}, {@link Field#TYPE_TEXT}, {@link Field#TYPE_LIST}, {@link Field#TYPE_COMBO},
     * {@link Field#TYPE_SIGNATURE}
     * @param page The number of the page this field is located on.
     * @param left The left corner of the field in default user space units. The zero point of this coordinate system is the bottom left corner of the page.
     * @param top The top corner of the field in default user space units. The zero point of this coordinate system is the bottom left corner of the page.
     * @param right The right corner of the field in default user space units. The zero point of this coordinate system is the bottom left corner of the page.
     * @param bottom The bottom corner of the field in default user space units. The zero point of this coordinate system is the bottom left corner of the page.
     * @param required Indicates if the field is a mandatory field, the user must fill in the field.
     * @param readOnly Indicates that that a field is readonly, the user must not be allowed to change the data.
     */
    public Field(String name, String description, int type, int page, float left, float top, float right, float bottom, boolean required, boolean readOnly) {
        // Stores the arguments as given; nothing checks that type is one of the TYPE_ constants or
        // that left is below right and bottom below top.
        this.name = name;
        this.description = description;
        this.page = page;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.required = required;
        this.type = type;
        this.readOnly = readOnly;
    }

    /** Returns the width of the field in default user space units.
     * @return The width of the field in default user space units.
     */
    public float getWidth() {
        // Can be negative or zero when right does not exceed left, because no ordering of the
        // edges is enforced.
        return (this.right - this.left);
    }

    /** Returns the height of the field in default user space units
     * @return The height of the field in default user space units
     */
    public float getHeight() {
        // With the bottom left origin, top is expected to be above bottom; for example, top 700
        // and bottom 650 give a height of 50.
        return (this.top - this.bottom);
    }

    /** Returns the value of the top or bottom y-position of the field.
     * @param position The position to return the y-position from must be either
     * {@link Field#BOTTOM_LEFT} or {@link Field#TOP_LEFT}.
     * @return The y-position of the bottom or the top of the field in default
     * user space units.
     */
    public float getY(@CoordinateSystem int position) {
        // Only TOP_LEFT selects the top edge; BOTTOM_LEFT and any other value return the bottom
        // edge. The stored values are not converted between coordinate systems.
        return position == TOP_LEFT ? this.top : this.bottom;
    }

    /** Returns the bottom y-position of the field.
     * This is simply a shortcut for {@link Field#getY(int)} and
     * returns the bottom y-position of the field.
     * @return The bottom y-position of the field.
     */
    public float getY() {
        // Equivalent to reading bottom directly.
        return getY(BOTTOM_LEFT);
    }

    /** Returns the left x-position of the field in default user space units.
     * @return The left x-position of the field.
     */
    public float getX() {
        // Returns left unchanged, in the same bottom left based coordinates as the constructor
        // arguments.
        return this.left;
    }
}
