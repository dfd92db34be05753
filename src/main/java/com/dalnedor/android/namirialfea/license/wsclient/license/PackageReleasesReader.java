/*
 * Describes a request for package releases tied to a license. It carries the auth code, the
 * license code, and the major, minor and build numbers of the last version. Callers set the five
 * fields, then toXMLElement creates ns4:PackageReleasesReader, and fillXML appends one child per
 * field in declaration order. writeToParcel and readFromParcel move the same five values, and
 * CREATOR rebuilds instances from a Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReleasesReader extends WSObject implements Parcelable
{
    public final void setAuthCode(String authCode)
    {
        this.authCode = authCode;
    }

    private String authCode;

    public final void setLicenseCode(String licenseCode)
    {
        this.licenseCode = licenseCode;
    }

    private String licenseCode;

    public final void setLastVerMajor(Integer lastVerMajor)
    {
        this.lastVerMajor = lastVerMajor;
    }

    /**
     * The version parts are boxed Integers, so each can stay unset; an unset part is serialized as
     * the text "null", not 0.
     */
    private Integer lastVerMajor;

    public final void setLastVerMinor(Integer lastVerMinor)
    {
        this.lastVerMinor = lastVerMinor;
    }

    private Integer lastVerMinor;

    public final void setLastVerBuild(Integer lastVerBuild)
    {
        this.lastVerBuild = lastVerBuild;
    }

    private Integer lastVerBuild;

    public static final Creator<PackageReleasesReader> CREATOR = new Creator<PackageReleasesReader>()
    {
        @Override
        public final PackageReleasesReader createFromParcel(Parcel parcel)
        {
            PackageReleasesReader obj = new PackageReleasesReader();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final PackageReleasesReader[] newArray(int i)
        {
            return new PackageReleasesReader[i];
        }
    };

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:PackageReleasesReader");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        soapWebService.addChild(srcEl, "ns4:AuthCode", String.valueOf(authCode), false);
        soapWebService.addChild(srcEl, "ns4:LicenseCode", String.valueOf(licenseCode), false);
        // Each version part becomes its own element in decimal text; for example, version 3.2.15
        // gives LastVerMajor 3, LastVerMinor 2 and LastVerBuild 15.
        soapWebService.addChild(srcEl, "ns4:LastVerMajor", String.valueOf(lastVerMajor), false);
        soapWebService.addChild(srcEl, "ns4:LastVerMinor", String.valueOf(lastVerMinor), false);
        soapWebService.addChild(srcEl, "ns4:LastVerBuild", String.valueOf(lastVerBuild), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(authCode);
        dest.writeValue(licenseCode);
        dest.writeValue(lastVerMajor);
        dest.writeValue(lastVerMinor);
        dest.writeValue(lastVerBuild);
    }

    /**
     * Reads in the write order of writeToParcel. Swapping any two of the three Integer lines would
     * silently exchange version numbers, since they share a type and no cast would fail.
     */
    final void readFromParcel(Parcel dest)
    {
        authCode = (String) dest.readValue(null);
        licenseCode = (String) dest.readValue(null);
        lastVerMajor = (Integer) dest.readValue(null);
        lastVerMinor = (Integer) dest.readValue(null);
        lastVerBuild = (Integer) dest.readValue(null);
    }
}
