/*
 * Builds the request that reports the last version in use for a license. The caller sets the auth
 * and license codes, the three version numbers and a platform name, and toXMLElement emits them as
 * children of the operation element. The version is split into major, minor and build parts, so
 * 2.5.130 is sent as LastVerMajor 2, LastVerMinor 5 and LastVerBuild 130. The same six fields
 * cross an Android Parcel in a fixed order; no XML is parsed here.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateLastVersion extends WSObject implements Parcelable {

    public static final Creator<LicenseWriterUpdateLastVersion> CREATOR = new Creator() {

        @Override
        public LicenseWriterUpdateLastVersion[] newArray(int size) {

            return new LicenseWriterUpdateLastVersion[size];

        }

        @Override
        public LicenseWriterUpdateLastVersion createFromParcel(Parcel source) {

            LicenseWriterUpdateLastVersion r = new LicenseWriterUpdateLastVersion();
            r.readFromParcel( source );
            return r;

        }

    };

    private String authCode;
    private String licenseCode;
    /**
     * The version parts are boxed Integers, so each can be left unset, and a null is carried
     * through the parcel as is.
     */
    private Integer lastVerMajor;
    private Integer lastVerMinor;
    private Integer lastVerBuild;
    private String platformName;

    public LicenseWriterUpdateLastVersion() {

    }

    public void setAuthCode( String authCode ){
        this.authCode = authCode;
    }
    public void setLicenseCode( String licenseCode ){
        this.licenseCode = licenseCode;
    }
    public void setLastVerMajor( Integer verMajor ){
        lastVerMajor = verMajor;
    }
    public void setLastVerMinor( Integer verMinor ){
        lastVerMinor = verMinor;
    }
    public void setLastVerBuild( Integer verBuild ){
        lastVerBuild = verBuild;
    }
    public void setPlatformName( String platformName ){
        this.platformName = platformName;
    }

    @Override
    public Element toXMLElement( WSHelper helper, Element parentEl ) {
        Element result = helper.createElement( "ns4:LicenseWriterUpdateLastVersion" );
        fillXML( helper, result );
        return result;
    }

    @Override
    public void fillXML( WSHelper helper, Element el ) {

        // Children follow field order, and each goes through String.valueOf, so an unset part
        // becomes the text "null". The platform tag is written as PlatFormName.
        helper.addChild( el, "ns4:AuthCode", String.valueOf(authCode), false );
        helper.addChild( el, "ns4:LicenseCode", String.valueOf(licenseCode), false );
        helper.addChild( el, "ns4:LastVerMajor", String.valueOf(lastVerMajor), false );
        helper.addChild( el, "ns4:LastVerMinor", String.valueOf(lastVerMinor), false );
        helper.addChild( el, "ns4:LastVerBuild", String.valueOf(lastVerBuild), false );
        helper.addChild( el, "ns4:PlatFormName", String.valueOf(platformName), false );

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {

        dest.writeValue( authCode );
        dest.writeValue( licenseCode );
        dest.writeValue( lastVerMajor );
        dest.writeValue( lastVerMinor );
        dest.writeValue( lastVerBuild );
        dest.writeValue( platformName );

    }

    void readFromParcel( Parcel source ){

        // Order must match writeToParcel: the two codes, the three version parts, then the
        // platform name. Swapping two Integer reads would silently swap version parts.
        authCode = (String) source.readValue( null );
        licenseCode = (String) source.readValue( null );
        lastVerMajor = (Integer) source.readValue( null );
        lastVerMinor = (Integer) source.readValue( null );
        lastVerBuild = (Integer) source.readValue( null );
        platformName = (String) source.readValue( null );

    }

}
