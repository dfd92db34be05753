/*
 * Gson-mapped column selection keyed by MID. Visibility starts at 1, and the of factory sets only
 * the MID, leaving metadataName null.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectItem implements Serializable {

    @SerializedName("MID")
    public int mid;

    @SerializedName("MetadataName")
    public String metadataName;

    @SerializedName("Visibility")
    public int visibility = 1;

    public static SelectItem of(int mid) {
        SelectItem item = new SelectItem();
        item.mid = mid;
        return item;
    }
}
