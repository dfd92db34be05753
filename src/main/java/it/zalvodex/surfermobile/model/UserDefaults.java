package it.zalvodex.surfermobile.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Single preferences record. It has no id field, and language, archive and server are stored as
 * serialized blobs, so those classes must stay Serializable and compatible.
 */
public class UserDefaults implements Serializable
{
	private static final long serialVersionUID = -2868960560175670845L;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	SmLanguage language;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	Archive archive;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	Server server;

	/**
	 * The default of 0 applies until setMaxNumberOfRowReturned is called.
	 */
	@DatabaseField
	int maxNumberOfRowReturned;

	/**
	 * @param maxNumberOfRowReturned
	 *            the maxNumberOfRowReturned to set
	 */
	public void setMaxNumberOfRowReturned(int maxNumberOfRowReturned)
	{
		this.maxNumberOfRowReturned = maxNumberOfRowReturned;
	}

	/**
	 * @return the maxNumberOfRowReturned
	 */
	public int getMaxNumberOfRowReturned()
	{
		return maxNumberOfRowReturned;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(SmLanguage language)
	{
		this.language = language;
	}

	/**
	 * @return the language
	 */
	public SmLanguage getLanguage()
	{
		return language;
	}

	/**
	 * @return the archive
	 */
	public Archive getArchive()
	{
		return archive;
	}

	/**
	 * @param archive
	 *            the archive to set
	 */
	public void setArchive(Archive archive)
	{
		this.archive = archive;
	}

	/**
	 * @return the server
	 */
	public Server getServer()
	{
		return server;
	}

	/**
	 * @param server
	 *            the server to set
	 */
	public void setServer(Server server)
	{
		this.server = server;
	}
}
