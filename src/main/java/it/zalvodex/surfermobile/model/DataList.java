package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A server data list (/DataList_RetrieveAllLocalized), stored under the list id with its items as
 * one serialized blob.
 */
public class DataList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The server's list ID is the primary key, so there is one row per list.
     */
    @DatabaseField(id = true)
    @SerializedName("ID")
    public int id;

    @DatabaseField
    @SerializedName("Description")
    public String description;

    /**
     * The items are stored as one Java-serialized blob, so DataListItem must stay Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @SerializedName("Items")
    public DataListItem[] dataListItems;
}
