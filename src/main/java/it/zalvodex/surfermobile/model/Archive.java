package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * An archive offered by a server (/Archive_RetrieveAll); kept as a serialized blob in UserDefaults.
 */
public class Archive implements Serializable
{
	/**
	 * This is kept inside serialized blobs, so changing the uid makes stored values unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is a local key generated by ORMLite. id is the server's ID.
	 */
	@DatabaseField(generatedId = true)
	int myId;

	@DatabaseField
	@SerializedName("ID")
	String id;

	@DatabaseField
	@SerializedName("Description")
	String description;

	public String getId()
	{
		return id;
	}

	public String getDescription()
	{
		return description;
	}
}
