/*
 * Records a saved user connection as an ORMLite row: display name, user name, domain, archive ID,
 * a flag on viewing archives and the Server, serialized into one column.
 */
package it.zalvodex.surfermobile.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class UserConnection implements Serializable
{
	private static final long serialVersionUID = -2868960560175670845L;

	@DatabaseField(generatedId = true)
	public Integer id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String username;

	@DatabaseField
	public String domain;

	@DatabaseField
	public String archiveId;

	@DatabaseField
	public Boolean clientCanViewArchives;

	/**
	 * Server is stored as Java-serialized bytes, so it must stay Serializable and keep a
	 * compatible class shape for stored rows to load.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Server server;
	
	/**
	 * Argument order differs from field order: aid comes last and becomes archiveId. id stays null
	 * until ORMLite assigns it on insert.
	 */
	public static UserConnection newInstance(String name, String username, String domain, Boolean clientCanViewArchives, Server server, String aid) {
		UserConnection ret = new UserConnection();
		ret.name = name;
		ret.username = username;
		ret.domain = domain;
		ret.clientCanViewArchives = clientCanViewArchives;
		ret.server = server;
		ret.archiveId = aid;
		return ret;
	}
}
