/*
 * Holds the single text result of a CertificateReader call, which callers read through its getter.
 * fromElement builds an instance from a response element, and toXMLElement with fillXML writes the
 * same value back out as XML. The Parcel methods copy the one field between components.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CertificateReaderResponse extends WSObject implements Parcelable
{
    private String CertificateReaderResult;

    public final String getCertificateReaderResult()
    {
        return this.CertificateReaderResult;
    }

    public static CertificateReaderResponse fromElement(Element xmlElement) throws Exception
    {
        // When WSHelper.isNull reports the element as null, the method returns null instead of an
        // object, so callers must check the result before using the getter.
        if ( WSHelper.isNull(xmlElement)) return null;
        CertificateReaderResponse retVal = new CertificateReaderResponse();
        // The value comes from the child named CertificateReaderResult, without the ns4 prefix
        // that fillXML uses when writing.
        retVal.CertificateReaderResult = WSHelper.getString(xmlElement, "CertificateReaderResult", false);
        return retVal;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:CertificateReaderResponse");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        strElementName = "ns4:CertificateReaderResult";
        wshelp.addChild(element, strElementName, String.valueOf(this.CertificateReaderResult), false);
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.CertificateReaderResult);
    }

    public static final Creator<CertificateReaderResponse> CREATOR = new Creator<CertificateReaderResponse>() {
        public CertificateReaderResponse createFromParcel(Parcel in) {
            CertificateReaderResponse retVal = new CertificateReaderResponse();
            retVal.readFromParcel(in);
            return retVal;
        }

        public CertificateReaderResponse[] newArray(int size) { return new CertificateReaderResponse[size]; }
    };

    void readFromParcel(Parcel in)
    {
        this.CertificateReaderResult = (String)in.readValue(null);
    }
}
