/*
 * Holds a file's SHA256 string and the list of its signers as read from JSON.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SignerInfoDescriptor implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("SHA256")
	public String sha256;
	@SerializedName("Signers")
	public List<SignerInfo> signers;



}
