package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A document of a dossier: its type id, document id and file extension.
 */
public class DossierDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are boxed, so an ID or DID missing from the JSON stays null. AttachmentDossier
     * equality compares them.
     */
    @SerializedName("ID")
    public Integer ID;

    @SerializedName("DID")
    public Integer DID;

    @SerializedName("FileExt")
    public String fileExt;
}
