package it.zalvodex.surfermobile.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A document chosen as attachment of a post: its system metadata by type (TID, DID, FileExt...),
 * the localized type name and the template type id.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    public Map<MetadataType, String> metadatas;
    public String localizedName;
    public int templateTid;

    public Attachment(Map<MetadataType, String> metadatas, String localizedName, int templateTid) {
        this.metadatas = metadatas;
        this.localizedName = localizedName;
        this.templateTid = templateTid;
    }
}
