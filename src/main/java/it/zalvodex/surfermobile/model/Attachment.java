package it.zalvodex.surfermobile.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A document chosen as attachment of a post: its system metadata by type (TID, DID, FileExt...),
 * the localized type name and the template type id. Two attachments are equal when they name the
 * same document (TID and DID).
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * metadatas must be non-null, because equals and hashCode read it.
     */
    public Map<MetadataType, String> metadatas;
    public String localizedName;
    public int templateTid;

    public Attachment(Map<MetadataType, String> metadatas, String localizedName, int templateTid) {
        this.metadatas = metadatas;
        this.localizedName = localizedName;
        this.templateTid = templateTid;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only TID and DID. The name, templateTid and other metadata are ignored, so
        // a collection holds one entry per document. Two missing values count as equal.
        return o instanceof Attachment
                && Objects.equals(metadatas.get(MetadataType.TID), ((Attachment) o).metadatas.get(MetadataType.TID))
                && Objects.equals(metadatas.get(MetadataType.DID), ((Attachment) o).metadatas.get(MetadataType.DID));
    }

    @Override
    public int hashCode() {
        // The same two keys as equals, so equal attachments hash alike.
        return Objects.hash(metadatas.get(MetadataType.TID), metadatas.get(MetadataType.DID));
    }
}
