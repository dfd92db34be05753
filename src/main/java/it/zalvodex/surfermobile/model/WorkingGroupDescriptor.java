/*
 * Carries a record's ID, name, owner, creation and last-update times and a new-posts count as Gson
 * reads them from JSON; times stay unparsed strings, absent keys leave nulls.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkingGroupDescriptor implements Serializable {

    @SerializedName("ID")
    public Integer id;


    @SerializedName("Name")
    public String name;

    @SerializedName("OwnerName")
    public String ownerName;


    @SerializedName("CreationTime")
    public String creationTime;



    @SerializedName("OwnerID")
    public Integer ownerID;

    @SerializedName("NewPosts")
    public Integer newPosts;

    @SerializedName("LastUpdateTime")
    public String lastUpdateTime;

}
