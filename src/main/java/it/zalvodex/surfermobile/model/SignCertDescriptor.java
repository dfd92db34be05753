/*
 * Describes one signing certificate read from JSON. toString returns only the name, so anything
 * that renders it through toString shows the name, or null when it has none.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignCertDescriptor implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("Description")
	public String description;
	@SerializedName("ID")
    public int id;
	@SerializedName("IsAuto")
    public int isAuto;
	@SerializedName("Name")
    public String name;
	
	@Override
	public String toString() {
		return name;
	}
	
}
