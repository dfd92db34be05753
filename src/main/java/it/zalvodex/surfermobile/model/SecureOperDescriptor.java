/*
 * Bundles the options of a remote sign request and of a timestamp request under the JSON keys
 * RemoteSignEx and TimeStampEx; Gson leaves out a null part by default.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecureOperDescriptor implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("RemoteSignEx")
    public SignOperExDescriptor signOperExDescriptor;
	@SerializedName("TimeStampEx")
	public TimeStampOperExDescriptor timeStampOperExDescriptor;

}
