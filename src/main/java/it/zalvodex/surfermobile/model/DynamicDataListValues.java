package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Rows of a dynamic data list (/GetDynDataListValues): the MIDs of the columns and, per row, the
 * values in that order.
 */
public class DynamicDataListValues implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("SelectMIDs")
    public List<Integer> selectMids;

    /**
     * Each row lines up with selectMids. results.get(r).get(i) is the value for selectMids.get(i).
     */
    @SerializedName("Results")
    public List<List<String>> results;
}
