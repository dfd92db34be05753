/*
 * Gson-mapped structured query: From names the TID, while Select, Where and OrderBy hold lists of
 * item objects. The document cap starts at 0 unless set, and the boxed id can be left null.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchQuery implements Serializable {

    @SerializedName("ID")
    public Integer id;

    @SerializedName("From")
    public TidRequest from;

    @SerializedName("Select")
    public List<SelectItem> select;

    @SerializedName("Where")
    public List<WhereCondition> where;

    @SerializedName("OrderBy")
    public List<SortOrder> orderBy;

    @SerializedName("MaxDcmtsToBeReturned")
    public int maxDocuments = 0;

}
