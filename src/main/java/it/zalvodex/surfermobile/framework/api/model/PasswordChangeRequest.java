/*
 * Gson-mapped password change payload naming the archive, culture and user along with the old and
 * new passwords; all fields are public and set directly.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordChangeRequest implements Serializable {

    @SerializedName("ArchiveID")
    public String archiveId;

    @SerializedName("CultureID")
    public int cultureId;

    @SerializedName("UserName")
    public String userName;

    @SerializedName("OldPassword")
    public String oldPassword;

    @SerializedName("NewPassword")
    public String newPassword;
}
