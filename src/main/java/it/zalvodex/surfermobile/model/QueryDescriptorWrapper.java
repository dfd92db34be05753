/*
 * Pairs a SearchQuery, carried under the JSON key qd, with its ID, name, easy-where flag and
 * sharing mode for Gson.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import it.zalvodex.surfermobile.framework.api.model.SearchQuery;

import java.io.Serializable;

public class QueryDescriptorWrapper implements Serializable{
	
	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	public Integer id;
	@SerializedName("IsEasyWhere")
	public Boolean isEasyWhere;
	@SerializedName("Name")
	public String name;
	/**
	 * Defaults to 1 when the JSON has no SharingMode or the object is built in code.
	 */
	@SerializedName("SharingMode")
	public Integer sharingMode = 1;
	@SerializedName("qd")
	public SearchQuery queryDescriptor;
}
