/*
 * Lists one saved query as read from JSON: its ID, name, easy-where flag and last update time.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SavedQuery implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("ID")
	public Integer id;
	@SerializedName("IsEasyWhere")
	public Boolean isEasyWhere;
	@SerializedName("Name")
	public String name;
	/**
	 * Kept as the raw JSON string; no date parsing happens here.
	 */
	@SerializedName("LastUpdateTime")
	public String lastUpdate;
}
