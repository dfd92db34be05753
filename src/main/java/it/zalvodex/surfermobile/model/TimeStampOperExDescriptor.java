/*
 * Holds the options of a timestamp request sent as JSON: the Add flag, the TSAID and a password,
 * all boxed so unset ones stay null.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeStampOperExDescriptor implements Serializable{

	private static final long serialVersionUID = 1L;


	@SerializedName("Add")
	public Boolean add;
	@SerializedName("TSAID")
    public Integer tsaid;
	@SerializedName("Psw")
    public String password;

}
