/*
 * Wraps one mrjLicSeLicenseRowData taken from the LicenseDeSerializerResult child of an XML
 * element, and can rebuild that element or move the row through an Android Parcel. parseElement is
 * the entry point from XML, and getResult hands the row to callers. toXMLElement creates the outer
 * element and delegates to fillXML for the child. The single result field is the only state, and
 * the XML path and the Parcel path both read and write it.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseDeSerializerResponse extends WSObject implements Parcelable
{
    private mrjLicSeLicenseRowData result;

    public final mrjLicSeLicenseRowData getResult()
    {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull is true for the element. Otherwise result is whatever
     * loadFrom returns for the LicenseDeSerializerResult child, stored without further checks.
     */
    public static LicenseDeSerializerResponse parseElement(Element i_Element) throws Exception
    {
        if (WSHelper.isNull(i_Element))
        {
            return null;
        }
        LicenseDeSerializerResponse l_Obj = new LicenseDeSerializerResponse();
        l_Obj.result = mrjLicSeLicenseRowData.loadFrom(WSHelper.getElement(i_Element, "LicenseDeSerializerResult"));
        return l_Obj;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:LicenseDeSerializerResponse");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // A null result leaves the element with no LicenseDeSerializerResult child at all, rather
        // than an empty one.
        if (this.result != null)
        {
            i_Helper.addChildNode(i_xRoot, "ns4:LicenseDeSerializerResult", null, this.result);
        }
    }

    @Override
    public final int describeContents()
    {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // This single value must be read back by readFromParcel from the same position.
        i_Dest.writeValue(this.result);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // Passes the row class's own loader so that readValue can resolve that type when it
        // rebuilds the object.
        this.result = (mrjLicSeLicenseRowData)i_Source.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
    }

    public static final Parcelable.Creator<LicenseDeSerializerResponse> CREATOR = new Parcelable.Creator<LicenseDeSerializerResponse>()
    {
        public final LicenseDeSerializerResponse createFromParcel(Parcel in)
        {
            LicenseDeSerializerResponse l_Obj = new LicenseDeSerializerResponse();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final LicenseDeSerializerResponse[] newArray(int size)
        {
            return new LicenseDeSerializerResponse[size];
        }
    };
}
