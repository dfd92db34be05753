/*
 * Records a document saved for offline use as an ORMLite row: its tId and dId, local file path,
 * signed flag, and the SearchResultElement it came from, stored serialized in one column.
 */
package it.zalvodex.surfermobile.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class OfflineDoc implements Serializable
{
	private static final long serialVersionUID = -2868960560175670845L;
	
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public int tId;
	@DatabaseField
	public int dId;
	@DatabaseField
	public String filePath;
	@DatabaseField
	public Boolean isSigned;
	/**
	 * Stored as Java-serialized bytes, so SearchResultElement must stay Serializable and keep its
	 * serialVersionUID for existing rows to load.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public SearchResultElement searchResultElement;

	/**
	 * Leaves id null so ORMLite assigns it on insert.
	 */
	public static OfflineDoc newInstance(int tId, int dId, SearchResultElement searchResultElement, String filePath, Boolean isSigned) {
		OfflineDoc ret = new OfflineDoc();
		ret.tId = tId;
		ret.dId = dId;
		ret.searchResultElement = searchResultElement;
		ret.filePath = filePath;
		ret.isSigned = isSigned;
		return ret;
	}
}
