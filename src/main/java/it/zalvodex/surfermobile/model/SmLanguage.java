/*
 * Describes one selectable language read from JSON: a numeric key, Value and ValueShort strings
 * and a default flag; UserDefaults keeps it serialized.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SmLanguage implements Serializable {
  private static final long serialVersionUID = -5919785111777902433L;

  @SerializedName("isDefault")
  public boolean isDefault;
  @SerializedName("Key")
  public int key;
  @SerializedName("Value")
  public String value;
  @SerializedName("ValueShort")
  public String valueShort;
}
