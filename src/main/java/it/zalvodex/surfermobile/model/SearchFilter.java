/*
 * Stores a named search filter as an ORMLite row: document type name, creation date, tId, a
 * visibility flag for system metadata and the attributes to search on.
 */
package it.zalvodex.surfermobile.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Deprecated
public class SearchFilter implements Serializable
{
	private static final long serialVersionUID = 7312280519481186067L;

	@DatabaseField(generatedId = true)
	public int filter_id;
	@DatabaseField
	public String filterName;
	@DatabaseField
	public String dcmtTypeNameLocalized;
	@DatabaseField
	public Date createdOn;
	@DatabaseField
	public int tId;
	@DatabaseField
	public boolean areSystemMetadatasVisible;
	/**
	 * The whole attribute list is Java-serialized into one column, so changing
	 * MetadataSearchAttribute or the types it holds can stop older rows from loading.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public List<MetadataSearchAttribute> metadatasForSearch;
}
