/*
 * Gson-mapped free-text search options: a document cap, whether to search in the tag, whether
 * terms must all match (sent as And), and the search string.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchCriteria implements Serializable {

    @SerializedName("MaxDcmtsToBeReturned")
    public int maxDocuments;

    @SerializedName("SearchInTag")
    public boolean searchInTag;

    @SerializedName("And")
    public boolean matchAll;

    @SerializedName("SearchString")
    public String searchString;
}
