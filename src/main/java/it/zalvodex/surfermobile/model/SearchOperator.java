/*
 * Holds one search operator read from JSON: its Key and Value strings and the int read from
 * Fields.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchOperator implements Serializable
{
	private static final long serialVersionUID = -2091816951974920815L;

	@SerializedName("Key")
	public String key;
	@SerializedName("Value")
	public String value;
	@SerializedName("Fields")
	public int fields;
}
