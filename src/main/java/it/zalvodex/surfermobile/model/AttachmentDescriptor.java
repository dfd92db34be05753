package it.zalvodex.surfermobile.model;

import java.io.Serializable;

/**
 * One "tid|did|..." reference of a post, as parsed by SurferUtils.parseAttachmentDescriptors.
 */
public class AttachmentDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are boxed values. A part may be null, and the getters return it unchanged.
     */
    private Integer tID;
    private Integer dID;
    private Integer draftID;

    /**
     * The fourth part of a reference is accepted and not kept: nothing reads it.
     */
    public AttachmentDescriptor(Integer tID, Integer dID, Integer draftID, Integer fourth) {
        this.tID = tID;
        this.dID = dID;
        // The fourth constructor argument is not stored.
        this.draftID = draftID;
    }

    public Integer gettID() {
        return tID;
    }

    public Integer getdID() {
        return dID;
    }

    public Integer getDraftID() {
        return draftID;
    }
}
