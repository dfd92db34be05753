package com.dalnedor.android.namirialpdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Represents a font object.
 * {@link PDF#writeText(String, int, float, float, Font)} and {@link PDF#writeTextBox(String, int, float, float, float, float, Font)} requires a font object to generat a text object.
 *
 */
public class Font {
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeFace {}
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Align {}
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {}

    /** Standard font typeface Courier. */
    public static final int COURIER             =  0;
    /** Standard font typeface Helvetica. */
    public static final int HELVETICA           =  1;
    /** Standard font typeface Times-Roman. */
    public static final int TIMES_ROMAN         =  2;
    /** Standard font typeface Symbol. */
    public static final int SYMBOL              =  3;
    /** Standard font typeface ZapfDingbats. */
    public static final int ZAPFDINGBATS        =  4;
    /** Unknown font typeface. */
    public static final int UNDEFINED           =  5;

    /** Left aligned text. */
    public static final int LEFT                =  0;
    /** Centered text. */
    public static final int CENTER              =  1;
    /** Right aligned text. */
    public static final int RIGHT               =  2;
    /** Justified text. */
    public static final int JUSTIFIED           =  3;

    /** Left to right text direction. */
    public static final int LTR                 =  2;
    /** Right to left text direction. */
    public static final int RTL                 =  3;

    /**
     * Holds the iText font that does the rendering; both constructors assign it before init()
     * runs, so it is never null after construction.
     */
    private com.itextpdf.text.Font mFont = null;
    /**
     * LTR is 2 and RTL is 3. These values are passed unchanged as the run direction to iText in
     * PDF.writeText and PDF.writeTextBox, so they must match the iText run direction constants.
     */
    private int mDiretion = LTR;
    /**
     * Passed unchanged to iText as the element alignment, so LEFT, CENTER, RIGHT and JUSTIFIED
     * must keep the same numeric values as iText's alignment constants.
     */
    private int mAlign = LEFT;

    /**
     * Mirror the color last given to setColor. They start at black, matching init(), because the
     * iText font color is not read back.
     */
    int mColorRed = 0;
    int mColorGreen = 0;
    int mColorBlue = 0;

    /**
     * A value of -1 means no leading was set. getPhraseFromFont applies the leading only when it
     * is greater than -1, so any value from -1 down leaves the phrase's own leading.
     */
    private float mLeading = -1;


    /**
     * Looks up the family by its position in FontFamily.values(), so the typeface constants must
     * follow that enum's declaration order. An index outside the array throws
     * ArrayIndexOutOfBoundsException; UNDEFINED maps to whatever enum entry sits at position 5.
     */
    static com.itextpdf.text.Font.FontFamily getFontFamilyByTypeFace(@Font.TypeFace int typeFace) {
        return com.itextpdf.text.Font.FontFamily.values()[typeFace];
    }

    /** Standard font.
     * @param typeFace The typeface, must be one of:
     * {@link Font#COURIER}, {@link Font#HELVETICA}, {@link Font#TIMES_ROMAN}, {@link Font#SYMBOL}, {@link Font#ZAPFDINGBATS}
     * @param size The fontsize.
     */
    public Font(@TypeFace int typeFace, float size) {
        // The typeface is resolved by its position in the enum; see getFontFamilyByTypeFace.
        mFont = new com.itextpdf.text.Font(getFontFamilyByTypeFace(typeFace), size);
        init();
    }

    /** Custom embedded font.
     * The user is required to send a TrueType- (.ttf) or OpenType-font (.otf).
     * @param path The path to the file of the font to be embedded.
     * @param size The fontsize which will be used for the text.
     * @throws IOException If an IO error occurs while loading the font.
     * @throws DocumentException If an error occurs loading the font or if the font is corrupt.
     */
    public Font(String path, float size) throws IOException, DocumentException {
        // Identity-H encoding with embedding lets any glyph in the file be written and keeps the
        // output independent of fonts installed on the reader's system. Loading errors surface as
        // IOException or DocumentException.
        BaseFont baseFont = BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        mFont = new com.itextpdf.text.Font(baseFont, size);
        init();
    }

    /**
     * The value is stored but not checked; it is applied later as a fixed leading by
     * PDF.getPhraseFromFont.
     */
    public void setLeading(float leading) {
        mLeading = leading;
    }

    public float getLeading() {
        return mLeading;
    }

    /**
     * Makes the initial color explicitly black so it agrees with the mColor fields' default of 0.
     */
    private void init() {
        mFont.setColor(0, 0, 0);
    }

    /** Sets the direction for the text.
     * Will set the direction of the text to either left to right or right to left, this is
     * relevant for languages such as Arabic where ordering of characters is right to left.
     * @param direction The direction of the text, must be one of {@link Font#LTR}, {@link Font#RTL}.
     */
    public void setDirection(@Direction int direction) {
        mDiretion = direction;
    }

    /** Gets the direction of the text.
     * @return The direction of current connected font, will return either {@link Font#LTR} or {@link Font#RTL}.
     */
    public int getDirection() {
        return mDiretion;
    }

    /** Sets the align for the text.
     * Will set the alignment of the text.
     * @param align The alignment of the text, must be one of {@link Font#LEFT}, {@link Font#RIGHT},
     * {@link Font#CENTER} or {@link Font#JUSTIFIED}
     */
    public void setAlign(@Align int align) {
        mAlign = align;
    }

    /** Gets the align of the text.
     * Returns the current sets text alignment.
     * @return The current sets align will return either {@link Font#LEFT}, {@link Font#RIGHT},
     * {@link Font#CENTER} or {@link Font#JUSTIFIED}.
     */
    public int getAlign() {
        return mAlign;
    }

    /** Sets the font size.
     * @param size The font size in default user space units.
     */
    public void setSize(float size) {
        // Changes the wrapped iText font in place, so phrases built from this Font afterwards use
        // the new size.
        mFont.setSize(size);
    }

    /** Gets the font size of the font face.
     * @return The size of the font in default user space units.
     */
    public float getSize() {
        return mFont.getSize();
    }

    /**
    * Sets the color of the font in the Color Model RGB.
    * @param red the red-component of the color
    * @param green the green-component of the color
    * @param blue the blue-component of the color
    *
    */
    public void setColor(int red, int green, int blue) {
        // Stored before being forwarded so the getters can report the color without asking iText;
        // the values are not clamped to 0..255.
        mColorRed = red;
        mColorGreen = green;
        mColorBlue = blue;
        mFont.setColor(red, green, blue);
    }

    /** Gets the color of the font in the Color Model RGb.
     * @return The red-component of the color.
     */
    public int getColorRed() {
        return mColorRed;
    }

    /** Gets the color of the font in the Color Model RGb.
     * @return The green-component of the color.
     */
    public int getColorGreen() {
        return mColorGreen;
    }

    /** Gets the color of the font in the Color Model RGb.
     * @return The blue-component of the color.
     */
    public int getColorBlue() {
        return mColorBlue;
    }

    com.itextpdf.text.Font getFont() {
        return mFont;
    }

}
