/*
 * Holds the fields of one search result document. OfflineDoc stores instances serialized, so the
 * serialVersionUID must stay fixed for saved rows to load.
 */
package it.zalvodex.surfermobile.model;

import java.io.Serializable;

public class SearchResultElement implements Serializable {

  private static final long serialVersionUID = -2868960560175670845L;

  public int tId;
  public int dId;
  public String headerTitle;
  public String documentDescription;
  public String occurence;
  public String fileType;
  public String metadataValues;
  public Boolean isLogDel;
  public Boolean isSigned;

  /**
   * Leaves headerTitle and occurence null; they are set directly on the returned object when
   * needed.
   */
  public static SearchResultElement newInstance(int tId, int dId,
                                                String documentDescription, String metadataValues,
                                                String fileType, Boolean isLogDel, Boolean isSigned) {
    SearchResultElement ret = new SearchResultElement();
    ret.tId = tId;
    ret.documentDescription = documentDescription;
    ret.metadataValues = metadataValues;
    ret.fileType = fileType;
    ret.dId = dId;
    // isLogDel and isSigned stay null when passed null, which keeps "not given" distinct from
    // false.
    if(isLogDel != null) {
      ret.isLogDel = isLogDel;
    }
    if(isSigned != null) {
      ret.isSigned = isSigned;
    }
    return ret;
  }
}
