package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import it.zalvodex.surfermobile.framework.api.model.SearchQuery;

import java.io.Serializable;
import java.util.List;

/**
 * Configuration of a dynamic data list metadata: the query that fills it, which of its select
 * items give the value and the description (indexes, as text), and what a change updates.
 * Stored inside MetadataLightDescriptor's serialized blob.
 */
public class DynamicDLCfg implements Serializable {
    /**
     * SearchQuery and both list element types must stay Serializable, or writing the enclosing
     * blob fails.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("SelectItemForValue")
    public String selectItemForValue;

    @SerializedName("SelectItemForDescription")
    public String selectItemForDescription;

    @SerializedName("QueryDescriptor")
    public SearchQuery queryDescriptor;

    /**
     * Both lists stay null when their key is absent from the JSON.
     */
    @SerializedName("OnValueChanged_MIDsToBeUpdated")
    public List<OnValueChangeMIDSToBeUpdated> onValueChangeMIDSToBeUpdateds;

    @SerializedName("OnValueChanged_DynDataListsToBeRefreshed")
    public List<OnValueChangeDynDataListsToBeRefreshed> onValueChangeDynDataListsToBeRefresheds;
}
