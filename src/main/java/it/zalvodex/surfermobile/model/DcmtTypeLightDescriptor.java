package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * Document type row stored by ORMLite and filled from /DcmtType_RetrieveAll by Gson. Its metadata
 * come with it in the JSON and are saved as rows of their own (DocumentService.saveDcmtTypes).
 */
@DatabaseTable(tableName = "dcmttypelightdescriptor")
public class DcmtTypeLightDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * This is a local key generated by ORMLite. tId is the server's type id.
	 */
	@DatabaseField(generatedId = true)
	int myId;

	/**
	 * Codes compared against archiveConstraint.
	 */
	public static class ArchiveConstraints
	{
		private static int onlyMetadata = 1;
		private static int contentCompulsory = 2;

		/**
		 * The codes are read through methods, which return 1 and 2.
		 */
		public static int ONLY_METADATA()
		{
			return onlyMetadata;
		}

		public static int CONTENT_COMPULSORY()
		{
			return contentCompulsory;
		}
	}

	@DatabaseField
	@SerializedName("TID")
	public String tId;

	@DatabaseField
	@SerializedName("Sequence")
	public int sequence;

	@DatabaseField
	@SerializedName("DcmtTypeNameLocalized")
	public String dcmtTypeNameLocalized;

	@DatabaseField
	@SerializedName("Description")
	public String description;

	@DatabaseField
	@SerializedName("IsView")
	public boolean isView;

	@DatabaseField
	@SerializedName("TemplateTID")
	public int templateTid;

	@DatabaseField
	@SerializedName("IsFreeSearchable")
	public boolean isFreeSearchable;

	@DatabaseField
	@SerializedName("ArchiveConstraint")
	public int archiveConstraint;

	/**
	 * The field is package-private and read through hasBlog.
	 */
	@DatabaseField
	@SerializedName("HasBlog")
	boolean blog;

	/**
	 * Saving a type first creates its permissions row. Each query loads that row back into this
	 * field.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	@SerializedName("Permissions")
	public DcmtTypePermissions dcmtTypePermissions;

	/**
	 * Only in the JSON: DocumentService saves them as MetadataLightDescriptor rows.
	 */
	@SerializedName("Metadata")
	public List<MetadataLightDescriptor> metadataLightDescriptors;

	public boolean hasBlog()
	{
		return blog;
	}

	/* column names */
	public static String TID = "tId";
	/**
	 * These strings must match the field names. ORMLite names a column after its field when
	 * columnName is not set.
	 */
	public static String SEQUENCE = "sequence";
	public static String IS_VIEW = "isView";
	public static String DCMT_TYPE_NAME_LOCALIZED = "dcmtTypeNameLocalized";
	public static String DCMT_TYPE_DESCRIPTION = "description";
	public static String ARCHIVE_CONSTRAINT = "archiveConstraint";
}
