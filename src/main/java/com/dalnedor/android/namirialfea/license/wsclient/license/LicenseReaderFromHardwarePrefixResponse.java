/*
 * Wraps one mrjLicSeLicenseRowData read from the LicenseReaderFromHardwarePrefixResult child of an
 * XML element. It exposes that row through getResult and can write it back out as a
 * LicenseReaderFromHardwarePrefixResponse element. The single result field is shared by three
 * paths: parseElement for incoming XML, toXMLElement with fillXML for outgoing XML, and the
 * Parcelable members for passing the object between Android components.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseReaderFromHardwarePrefixResponse extends WSObject implements Parcelable
{
    private mrjLicSeLicenseRowData result;

    public final mrjLicSeLicenseRowData getResult()
    {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull is true for the element. Otherwise it builds an object
     * whose result comes from mrjLicSeLicenseRowData.loadFrom on the named child.
     */
    public static LicenseReaderFromHardwarePrefixResponse parseElement(Element i_Element) throws Exception
    {
        if (WSHelper.isNull(i_Element))
        {
            return null;
        }
        LicenseReaderFromHardwarePrefixResponse l_Obj = new LicenseReaderFromHardwarePrefixResponse();
        l_Obj.result = mrjLicSeLicenseRowData.loadFrom(WSHelper.getElement(i_Element, "LicenseReaderFromHardwarePrefixResult"));
        return l_Obj;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:LicenseReaderFromHardwarePrefixResponse");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // The result child is added only when a row is present, so a null result yields an empty
        // response element.
        if (this.result != null)
        {
            i_Helper.addChildNode(i_xRoot, "ns4:LicenseReaderFromHardwarePrefixResult", null, this.result);
        }
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // This is the only value in the parcel, and readFromParcel must read it first.
        i_Dest.writeValue(this.result);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // The row type's class loader is passed so that readValue can find that class when it
        // recreates the object.
        this.result = (mrjLicSeLicenseRowData)i_Source.readValue(mrjLicSeLicenseRowData.class.getClassLoader());
    }

    public static final Parcelable.Creator<LicenseReaderFromHardwarePrefixResponse> CREATOR = new Parcelable.Creator<LicenseReaderFromHardwarePrefixResponse>()
    {
        public final LicenseReaderFromHardwarePrefixResponse createFromParcel(Parcel in)
        {
            // The creator creates an empty instance and lets readFromParcel restore result.
            LicenseReaderFromHardwarePrefixResponse l_Obj = new LicenseReaderFromHardwarePrefixResponse();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final LicenseReaderFromHardwarePrefixResponse[] newArray(int size)
        {
            return new LicenseReaderFromHardwarePrefixResponse[size];
        }
    };
}
