/*
 * Describes one timestamp service read from JSON: ID, name, description, URL and user name.
 * toString returns only the name.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TsaDescriptor implements Serializable{

private static final long serialVersionUID = 1L;

	@SerializedName("Description")
	public String description;
	@SerializedName("ID")
    public int id;
	@SerializedName("Name")
    public String name;
	@SerializedName("URL")
    public String url;
	@SerializedName("UserName")
    public String userName;

	@Override
	public String toString() {
		return name;
	}
	
}
