/*
 * Gson-mapped sort key pairing a MID with a direction; of(5, false) yields MID 5 serialized with
 * Asc set to false.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SortOrder implements Serializable {

    @SerializedName("MID")
    public int mid;

    @SerializedName("Asc")
    public boolean ascending;

    public static SortOrder of(int mid, boolean ascending) {
        SortOrder order = new SortOrder();
        order.mid = mid;
        order.ascending = ascending;
        return order;
    }
}
