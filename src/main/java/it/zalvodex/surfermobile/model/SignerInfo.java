/*
 * Describes one signer or timestamp entry of a signed file, read from JSON: its level and index,
 * three info strings, a timestamp flag and the level and index combined into one string.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignerInfo implements Serializable{

	private static final long serialVersionUID = -6727347362925862471L;
	
	@SerializedName("Level")
	public int level;
	@SerializedName("Index")
	public int index;
	@SerializedName("IsTimeStamp")
	public boolean isTimeStamp;
	@SerializedName("Info1")
	public String info1;
	@SerializedName("Info2")
	public String info2;
	@SerializedName("Info3")
	public String info3;
	@SerializedName("LevelAndIndex")
	public String levelandindex;

}
