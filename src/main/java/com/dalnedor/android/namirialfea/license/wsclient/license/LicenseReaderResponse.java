/*
 * Wraps the mrjLicSeLicenseRowData object returned by a LicenseReader call. fromElement finds the
 * LicenseReaderResult child and hands it to mrjLicSeLicenseRowData.loadFrom. fillXML nests the
 * object back under a LicenseReaderResponse element, and the Parcel methods move the nested object
 * as one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReaderResponse extends WSObject implements Parcelable
{
    private mrjLicSeLicenseRowData LicenseReaderResult;

    public final mrjLicSeLicenseRowData getLicenseReaderResult()
    {
        return this.LicenseReaderResult;
    }

    public static LicenseReaderResponse fromElement(Element xmlElement) throws Exception
    {
        // Returns null when WSHelper.isNull reports the element as null, so callers must check
        // before calling the getter.
        if ( WSHelper.isNull(xmlElement)) return null;
        LicenseReaderResponse retVal = new LicenseReaderResponse();
        // The value from loadFrom is cast to mrjLicSeLicenseRowData, so any other type raises
        // ClassCastException here.
        retVal.LicenseReaderResult = (mrjLicSeLicenseRowData)mrjLicSeLicenseRowData.loadFrom(
                WSHelper.getElement(xmlElement, "LicenseReaderResult"));
        return retVal;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:LicenseReaderResponse");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        String strElementName;
        // A null result adds no child at all, rather than a child holding the text "null".
        if (this.LicenseReaderResult != null) {
            strElementName = "ns4:LicenseReaderResult";
            wshelp.addChildNode(element, strElementName, null, this.LicenseReaderResult);
        }
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.LicenseReaderResult);
    }

    public static final Creator<LicenseReaderResponse> CREATOR = new Creator<LicenseReaderResponse>() {
        public LicenseReaderResponse createFromParcel(Parcel in) {
            LicenseReaderResponse retVal = new LicenseReaderResponse();
            retVal.readFromParcel(in);
            return retVal;
        }

        public LicenseReaderResponse[] newArray(int size) { return new LicenseReaderResponse[size]; }
    };

    void readFromParcel(Parcel in)
    {
        // Passing the class loader of mrjLicSeLicenseRowData lets readValue locate that class's
        // CREATOR when it unpacks the nested object.
        this.LicenseReaderResult = (mrjLicSeLicenseRowData)in.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
    }
}
