/*
 * Holds the options of a remote sign request sent as JSON: format, SCID, password, Otp and the Add
 * and DontSign flags. All fields are boxed, so unset ones stay null.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignOperExDescriptor implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("Format")
    public Integer format;
	@SerializedName("SCID")
    public Integer scid;
	@SerializedName("Psw")
    public String password;
	@SerializedName("Otp")
    public String otp;
	@SerializedName("Add")
    public Boolean add;
	@SerializedName("DontSign")
    public Boolean dontSign;

}
