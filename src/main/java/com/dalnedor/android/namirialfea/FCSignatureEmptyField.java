package com.dalnedor.android.namirialfea;

/**
 * An empty signature field as the engine reports it: position, page, its /TU text and its flags.
 */
public class FCSignatureEmptyField extends DalnedorFEAData.SignatureFieldEmpty {
    public boolean hidden;
    public boolean readOnly;

    public FCSignatureEmptyField(String name, float x, float y, float width, float height, int page, boolean hidden,
                                 String description, boolean required, boolean readOnly) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.page = page;
        this.hidden = hidden;
        this.description = description;
        this.required = required;
        this.readOnly = readOnly;
    }
}
