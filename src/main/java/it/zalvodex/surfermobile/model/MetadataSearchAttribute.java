/*
 * Holds one metadata attribute of a search form: its data type, descriptors, list values and the
 * default and user-chosen operator, operands and flags. It is Serializable, and SearchFilter
 * stores whole lists of it in one serialized column.
 */
package it.zalvodex.surfermobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MetadataSearchAttribute implements Serializable {
  public int dataType;
  public MetadataLightDescriptor metadataLightDescriptor;
  public int userDataListID;
  public ArrayList<DataListItem> dataListValues;
  public MetadataFormatDescriptor metadataFormatDescriptor;
  /**
   * Operator and field strings start empty and numeric slots at zero, so a fresh attribute holds
   * no null in these.
   */
  public String defaultOperatorValue = "";
  public String defaultOperatorKey = "";
  public int defaultOperationField = 0;
  public String userOperatorValue = "";
  public String userOperatorKey = "";
  public int userOperationField = 0;
  /**
   * A new attribute starts joined with AND.
   */
  public boolean userAndClause = true;
  public String userField1 = "";
  public String userField2 = "";
  public String userCondition = "";
  public boolean userEyePressed = false;
  public int userIndicator = 0;
  public int userOrder = 0;
  public String dataListValueField1;
  public String dataListValueField2;
}
