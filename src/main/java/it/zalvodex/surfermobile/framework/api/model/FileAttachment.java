/*
 * Gson-mapped file payload carrying base64 content, extension and size; size is boxed so it can
 * stay null.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileAttachment implements Serializable {

    @SerializedName("base64Content")
    public String content;

    @SerializedName("Ext")
    public String ext;

    @SerializedName("Size")
    public Long size;
}
