/*
 * Holds a two-string tuple that Gson fills from the JSON keys m_Item1 and m_Item2.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnValueChangeMIDSToBeUpdated implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@SerializedName("m_Item1")
	public String mItem1;
	@SerializedName("m_Item2")
	public String mItem2;
}
