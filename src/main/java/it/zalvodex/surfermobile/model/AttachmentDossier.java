package it.zalvodex.surfermobile.model;

import java.io.Serializable;

/**
 * A dossier document chosen as attachment of a dossier post, with its localized type name.
 */
public class AttachmentDossier implements Serializable {
    private static final long serialVersionUID = 1L;

    public DossierDetail detail;
    public String localizedName;

    public AttachmentDossier(DossierDetail detail, String localizedName) {
        this.detail = detail;
        this.localizedName = localizedName;
    }
}
