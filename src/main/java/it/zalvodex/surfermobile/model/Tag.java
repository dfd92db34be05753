/*
 * Holds a tag code, persisted by ORMLite and read from the JSON key Tag, plus a selection flag
 * that is neither persisted nor mapped. Equality and ordering both ignore the case of the code.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Tag implements Serializable, Comparable<Tag> {
  private static final long serialVersionUID = -2278457437038362482L;

  @SerializedName("Tag")
  @DatabaseField
  public String code;

  public boolean isSelectd;

  Tag() {
    isSelectd = false;
  }

  private Tag(String code) {
    this.code = code;
    isSelectd = false;
  }

  public static Tag newInstance(String code) {
    return new Tag(code);
  }

  /**
   * Compares codes case-insensitively, so "Work" equals "work"; a null code on this side throws
   * NullPointerException.
   */
  @Override
  public boolean equals(Object o) {
    boolean ret = false;
    if(o != null && o instanceof Tag) {
      Tag t2 = (Tag) o;
      ret = code.equalsIgnoreCase(t2.code);
    }
    return ret;
  }

  /**
   * Orders by code ignoring case, consistent with equals.
   */
  @Override
  public int compareTo(Tag another) {
    return code.compareToIgnoreCase(another.code);
  }
}
