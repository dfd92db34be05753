package it.zalvodex.surfermobile.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A TopMediaService address the user saved; also kept as a serialized blob inside UserConnection
 * and UserDefaults.
 */
public class Server implements Serializable
{
	/**
	 * This is kept in serialized blobs, so changing the uid makes saved servers unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is a local key generated by ORMLite and never read here.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(columnName = "url")
	String url;

	@DatabaseField
	String name;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
