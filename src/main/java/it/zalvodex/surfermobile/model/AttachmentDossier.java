package it.zalvodex.surfermobile.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A dossier document chosen as attachment of a dossier post, with its localized type name. Two are
 * equal when their details name the same document (ID and DID).
 */
public class AttachmentDossier implements Serializable {
    private static final long serialVersionUID = 1L;

    public DossierDetail detail;
    public String localizedName;

    public AttachmentDossier(DossierDetail detail, String localizedName) {
        this.detail = detail;
        this.localizedName = localizedName;
    }

    @Override
    public boolean equals(Object o) {
        // Both details must be non-null. A null ID or DID equals another null, and the name is
        // ignored.
        return o instanceof AttachmentDossier && Objects.equals(detail.ID, ((AttachmentDossier) o).detail.ID)
                && Objects.equals(detail.DID, ((AttachmentDossier) o).detail.DID);
    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal attachments hash alike.
        return Objects.hash(detail.ID, detail.DID);
    }
}
