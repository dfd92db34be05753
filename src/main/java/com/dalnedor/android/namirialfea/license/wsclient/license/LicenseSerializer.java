/*
 * Builds a license serialization request made of an auth code, a row of license data and an
 * encrypt flag. Callers set the fields, then toXMLElement produces ns4:LicenseSerializer. fillXML
 * adds AuthCode, the optional LicenseRowData node and Encrypt, in that order. The Parcelable
 * methods carry the three values, and the row is read through its own class loader.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseSerializer extends WSObject implements Parcelable
{
    public final void setAuthCode(String authCode)
    {
        this.authCode = authCode;
    }

    private String authCode;

    public final void setRowData(mrjLicSeLicenseRowData rowData)
    {
        this.rowData = rowData;
    }

    private mrjLicSeLicenseRowData rowData;

    public final void setEncrypt(java.lang.Boolean encrypt)
    {
        this.encrypt = encrypt;
    }

    /**
     * Boxed, so it can be unset; fillXML unboxes it and throws NullPointerException if setEncrypt
     * was never called with a value.
     */
    private Boolean encrypt;

    public static final Creator<LicenseSerializer> CREATOR = new Creator<LicenseSerializer>()
    {
        @Override
        public final LicenseSerializer createFromParcel(Parcel parcel)
        {
            LicenseSerializer obj = new LicenseSerializer();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final LicenseSerializer[] newArray(int i)
        {
            return new LicenseSerializer[i];
        }
    };

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:LicenseSerializer");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        soapWebService.addChild(srcEl, "ns4:AuthCode", String.valueOf(authCode), false);
        // A null row is left out of the XML rather than written as "null" like the string fields.
        if (rowData != null)
            {soapWebService.addChildNode(srcEl, "ns4:LicenseRowData", null, rowData);}
        // Written as the literal text true or false; for example, Boolean.TRUE gives
        // <ns4:Encrypt>true</ns4:Encrypt>.
        soapWebService.addChild(srcEl, "ns4:Encrypt", (encrypt ? "true" : "false"), false);
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(authCode);
        dest.writeValue(rowData);
        dest.writeValue(encrypt);
    }

    final void readFromParcel(Parcel dest)
    {
        authCode = (String) dest.readValue(null);
        // Order matches writeToParcel: auth code, row, then flag. The row needs its own class's
        // loader to be rebuilt, while the String and Boolean values use the default one.
        rowData = (mrjLicSeLicenseRowData) dest.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
        encrypt = (Boolean) dest.readValue(null);
    }
}
