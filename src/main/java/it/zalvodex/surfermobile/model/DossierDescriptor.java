package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A dossier (/Dossier_RetrieveAll, /Dossier_Retrieve): a working group with its documents.
 */
public class DossierDescriptor extends WorkingGroupDescriptor {

    /**
     * Stays null when the JSON has no "Details".
     */
    @SerializedName("Details")
    public List<DossierDetail> dossierDetails;
}
