package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a DataList: the text shown and the value stored. Also used for the search operator
 * pickers, where value holds the operator key.
 */
public class DataListItem implements Serializable {
    /**
     * Items live inside the DataList blob. Changing the uid makes stored lists unreadable.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("Description")
    public String description;

    @SerializedName("ImageID")
    public String imageId;

    @SerializedName("Value")
    public String value;

    /**
     * Builds an item locally, for example an operator picker entry whose value is the operator
     * key.
     */
    public static DataListItem newInstance(String description, String imageId, String value) {
        DataListItem item = new DataListItem();
        item.description = description;
        item.imageId = imageId;
        item.value = value;
        return item;
    }
}
