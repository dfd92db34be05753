/*
 * Gson-mapped, Serializable document record holding its TID, tag value, attached file and metadata
 * values; the JSON keys come from the SerializedName annotations, not from the field names.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DocumentData implements Serializable {

    @SerializedName("TID")
    public int tid;

    @SerializedName("tagValue")
    public String tagValue;

    @SerializedName("fd")
    public FileAttachment file;

    @SerializedName("metaDataValues")
    public List<MetadataValue> metadataValues;
}
