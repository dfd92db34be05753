/*
 * Wraps a description string set by newInstance; the public no-argument constructor leaves it
 * null.
 */
package it.zalvodex.surfermobile.model;

@Deprecated
public class MetadataTag {
	public String description;

	public MetadataTag() {
	}

	private MetadataTag(String description) {
		this.description = description;
	}

	public static MetadataTag newInstance(String code) {
		return new MetadataTag(code);
	}
}
