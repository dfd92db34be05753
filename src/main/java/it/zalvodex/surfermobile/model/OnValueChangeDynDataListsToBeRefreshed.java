/*
 * Holds a five-part tuple that Gson fills from the JSON keys m_Item1 to m_Item5, all kept as
 * strings with no further processing here.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnValueChangeDynDataListsToBeRefreshed implements Serializable{

	private static final long serialVersionUID = 1L;
	@SerializedName("m_Item1")
	public String mItem1;
	@SerializedName("m_Item2")
	public String mItem2;
	@SerializedName("m_Item3")
	public String mItem3;
	@SerializedName("m_Item4")
	public String mItem4;
	@SerializedName("m_Item5")
	public String mItem5;
	
}
