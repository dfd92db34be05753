/*
 * Carries a record's ID, owner, name, description and creation time as Gson reads them from JSON;
 * each field takes its annotation's key, and absent keys leave nulls.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkingGroupBlogPost implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("ID")
    public Integer id;

    @SerializedName("OwnerID")
    public Integer ownerID;

    @SerializedName("OwnerName")
    public String ownerName;

    @SerializedName("Name")
    public String name;

    @SerializedName("Description")
    public String description;

    @SerializedName("CreationTime")
    public String creationTime;

}
