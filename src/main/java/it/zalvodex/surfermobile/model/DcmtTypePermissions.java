package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Per-document-type permission row, created automatically when its DcmtTypeLightDescriptor is
 * saved.
 */
public class DcmtTypePermissions implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * This is the generated key that the foreign column of DcmtTypeLightDescriptor points to.
   */
  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField
  @SerializedName("CanArchive")
  public int canArchive;

  @DatabaseField
  @SerializedName("CanSearch")
  public int canSearch;

  @DatabaseField
  @SerializedName("CanView")
  public int canView;

  /**
   * canReadBlog has no column-name constant below.
   */
  @DatabaseField
  @SerializedName("CanReadBlog")
  public int canReadBlog;

  /**
   * The can* fields hold the same levels as a metadata's permissions: 1 is denied, 3 is allowed.
   */
  public static class AccessLevels extends MetadataPermissions.AccessLevels {
  }

  /* column names */
  public static String CAN_ARCHIVE = "canArchive";
  /**
   * These must match the field names, which are the column names.
   */
  public static String CAN_VIEW = "canView";
  public static String CAN_SEARCH = "canSearch";
}
