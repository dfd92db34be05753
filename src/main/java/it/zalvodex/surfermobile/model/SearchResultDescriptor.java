/*
 * Holds a search response: document counts, the source type ID, the metadata IDs chosen as columns
 * and the result rows as string lists. resolveMetadatas turns each row into a map from
 * MetadataType to value by pairing row cells with selectMIDs by position.
 */
package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultDescriptor implements Serializable {
  private static final long serialVersionUID = 153491878035989513L;

  @SerializedName("DcmtsFound")
  public int dcmtsFound;
  @SerializedName("DcmtsReturned")
  public int dcmtsReturned;
  @SerializedName("DcmtsSearched")
  public int dcmtsSearched;
  @SerializedName("FromTID")
  public int fromTID;
  @SerializedName("SelectMIDs")
  public List<Integer> selectMIDs;
  @SerializedName("jsonResult")
  public List<List<String>> jsonResult;

  /**
   * Returns null, not an empty list, when selectMIDs or jsonResult is missing; null rows are
   * skipped, so the result can hold fewer maps than jsonResult has rows.
   */
  public List<Map<MetadataType, String>> resolveMetadatas() {
    List<Map<MetadataType, String>> mMetadatasList = null;
    if(selectMIDs != null && jsonResult != null) {
      mMetadatasList = new ArrayList<Map<MetadataType, String>>();
      for(List<String> values : jsonResult) {
        if(values != null) {
          mMetadatasList.add(resolveMetadatas(selectMIDs, values));
        }
      }
    }
    return mMetadatasList;
  }

  /**
   * Walks mids by index, so values needs at least as many cells as mids or get throws
   * IndexOutOfBoundsException, and extra cells are ignored. Null IDs, null cells and IDs unknown
   * to MetadataType are dropped; e.g. mids [1, 99] with values ["7", "x"] give {DID=7}.
   */
  private static Map<MetadataType, String> resolveMetadatas(List<Integer> mids,
      List<String> values) {
    Map<MetadataType, String> mMetadatas = new HashMap<MetadataType, String>();
    int size = mids.size();
    for(int i=0;i<size;i++) {
      Integer mID = mids.get(i);
      String value = values.get(i);
      if(mID != null && value != null) {
        MetadataType mType = MetadataType.from(mID);
        if(mType != null) {
          mMetadatas.put(mType, value);
        }
      }
    }
    return mMetadatas;
  }
}
