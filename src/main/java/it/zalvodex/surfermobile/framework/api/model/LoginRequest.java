/*
 * Gson-mapped login payload whose fields serialize under the capitalized keys in the
 * SerializedName annotations. Fields are public and can be set either directly or through the
 * setters, which only assign. Int fields left unset go out as 0 and string fields as null, since
 * nothing here supplies other defaults.
 */
package it.zalvodex.surfermobile.framework.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    @SerializedName("ArchiveID")
    public String archiveId;

    @SerializedName("AppModuleID")
    public int appModuleId;

    @SerializedName("CultureID")
    public int cultureId;

    @SerializedName("SessionID")
    public String sessionId;

    @SerializedName("AuthenticationMode")
    public int authenticationMode;

    @SerializedName("UserName")
    public String userName;

    @SerializedName("Password")
    public String password;

    @SerializedName("Domain")
    public String domain;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCultureId(int cultureId) {
        this.cultureId = cultureId;
    }

    public void setAppModuleId(int appModuleId) {
        this.appModuleId = appModuleId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAuthenticationMode(int authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
