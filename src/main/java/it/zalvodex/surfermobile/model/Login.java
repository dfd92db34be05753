/*
 * Gson fills the fields from the login reply by their SerializedName keys, and ORMLite stores the
 * same fields as the columns of a row.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * The session the server hands back from /LoginPost; DocumentService keeps exactly one row.
 */
public class Login implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no SerializedName: the database generates this key on insert.
	 */
	@DatabaseField(generatedId = true)
	int myId;

	@DatabaseField
	@SerializedName("SessionID")
	public String sessionId;

	@DatabaseField
	@SerializedName("ArchiveID")
	public String archiveId;

	@DatabaseField
	@SerializedName("UserName")
	public String userName;

	@DatabaseField
	@SerializedName("CultureID")
	public int cultureID;

	@DatabaseField
	@SerializedName("ServerName")
	public String serverName;
}
