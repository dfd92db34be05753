/*
 * Carries the auth code and license code of a license read request. Setters fill the two fields,
 * and toXMLElement wraps them in an ns4:LicenseReader element via fillXML. The Parcelable methods
 * move the same pair across component boundaries, with CREATOR rebuilding instances.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReader extends WSObject implements Parcelable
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

    public static final Creator<LicenseReader> CREATOR = new Creator<LicenseReader>()
    {
        @Override
        public final LicenseReader createFromParcel(Parcel parcel)
        {
            LicenseReader obj = new LicenseReader();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final LicenseReader[] newArray(int i)
        {
            return new LicenseReader[i];
        }
    };

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:LicenseReader");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        // Children are appended AuthCode first, then LicenseCode; a null field is sent as the text
        // "null" because of String.valueOf.
        soapWebService.addChild(srcEl, "ns4:AuthCode", String.valueOf(authCode), false);
        soapWebService.addChild(srcEl, "ns4:LicenseCode", String.valueOf(licenseCode), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(authCode);
        dest.writeValue(licenseCode);
    }

    /**
     * Must read in the same order writeToParcel writes, authCode then licenseCode; swapping the
     * two lines would exchange the codes silently, since both are Strings.
     */
    final void readFromParcel(Parcel dest)
    {
        authCode = (String) dest.readValue(null);
        licenseCode = (String) dest.readValue(null);
    }
}
