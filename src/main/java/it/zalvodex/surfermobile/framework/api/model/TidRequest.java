/*
 * Gson-mapped wrapper that serializes a single TID and is built through the of factory.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TidRequest implements Serializable {

    @SerializedName("TID")
    public int tid;

    public static TidRequest of(int tid) {
        TidRequest request = new TidRequest();
        request.tid = tid;
        return request;
    }
}
