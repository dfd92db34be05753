/*
 * Wraps the row data returned by the LicenseCtorPrefix call. loadFrom parses the response element
 * by handing its LicenseCtorPrefixResult child to mrjLicSeLicenseRowData.loadFrom, and getRowData
 * exposes the result. The same object can be written back to XML through toXMLElement and fillXML,
 * or passed through a Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCtorPrefixResponse extends WSObject implements Parcelable
{
    public final mrjLicSeLicenseRowData getRowData()
    {
        return rowData;
    }

    private mrjLicSeLicenseRowData rowData;

    public static final Creator<LicenseCtorPrefixResponse> CREATOR = new Creator<LicenseCtorPrefixResponse>()
    {
        @Override
        public final LicenseCtorPrefixResponse createFromParcel(Parcel parcel)
        {
            LicenseCtorPrefixResponse obj = new LicenseCtorPrefixResponse();

            obj.readFromParcel(parcel);

            return obj;
        }

        @Override
        public final LicenseCtorPrefixResponse[] newArray(int i)
        {
            return new LicenseCtorPrefixResponse[i];
        }
    };

    /**
     * Returns null when WSHelper.isNull reports no element, so callers must handle a null
     * response; otherwise any exception from the nested parse propagates to the caller.
     */
    public static LicenseCtorPrefixResponse loadFrom(Element srcEl) throws Exception
    {
        if (WSHelper.isNull(srcEl))
            {return null;}

        final LicenseCtorPrefixResponse ret = new LicenseCtorPrefixResponse();

        ret.rowData = mrjLicSeLicenseRowData.loadFrom(WSHelper.getElement(srcEl, "LicenseCtorPrefixResult"));

        return ret;
    }

    public final Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:LicenseCtorPrefixResponse");

        this.fillXML(soapWebService, el);

        return el;
    }

    public final void fillXML(WSHelper soapWebService, Element srcEl)
    {
        // The result child is added only when row data is present, so an empty response serializes
        // as a bare ns4:LicenseCtorPrefixResponse element.
        if (rowData != null)
            {soapWebService.addChildNode(srcEl, "ns4:LicenseCtorPrefixResult", null, rowData);}
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(rowData);
    }

    final void readFromParcel(Parcel dest)
    {
        // Unlike the plain String fields in the sibling classes, the row object is read with the
        // class loader of mrjLicSeLicenseRowData so that readValue can find its class.
        rowData = (mrjLicSeLicenseRowData) dest.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
    }
}
