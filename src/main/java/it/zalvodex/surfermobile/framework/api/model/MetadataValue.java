/*
 * Gson-mapped pair of a metadata MID and its string value; the static of factory and the
 * constructor build the same object.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetadataValue implements Serializable {

    @SerializedName("MID")
    public int mid;

    @SerializedName("Value")
    public String value;

    public static MetadataValue of(int mid, String value) {
        return new MetadataValue(mid, value);
    }

    public MetadataValue(int mid, String value) {
        this.mid = mid;
        this.value = value;
    }
}
