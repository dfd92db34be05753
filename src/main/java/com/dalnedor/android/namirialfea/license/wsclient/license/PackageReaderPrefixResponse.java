/*
 * Wraps one PackageRowData taken from the PackageReaderPrefixResult child of an XML element and
 * exposes it through getResult. It can rebuild the element as PackageReaderPrefixResponse, or move
 * the row through an Android Parcel. The row is built with PackageRowData.parse rather than
 * loadFrom. The single result field is the state shared by parsing, XML output and parcelling.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReaderPrefixResponse extends WSObject implements Parcelable
{
    private PackageRowData result;

    public final PackageRowData getResult()
    {
        return this.result;
    }

    /**
     * Returns null when WSHelper.isNull is true for the element. Otherwise result is set from
     * PackageRowData.parse applied to the PackageReaderPrefixResult child.
     */
    public static PackageReaderPrefixResponse parseElement(Element i_Element) throws Exception
    {
        if (WSHelper.isNull(i_Element))
        {
            return null;
        }
        PackageReaderPrefixResponse l_Obj = new PackageReaderPrefixResponse();
        l_Obj.result = PackageRowData.parse(WSHelper.getElement(i_Element, "PackageReaderPrefixResult"));
        return l_Obj;
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:PackageReaderPrefixResponse");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // Without a result, no PackageReaderPrefixResult child is written, so the output element
        // stays empty.
        if (this.result != null)
        {
            i_Helper.addChildNode(i_xRoot, "ns4:PackageReaderPrefixResult", null, this.result);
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
        // The single value written here is the one readFromParcel expects to read first.
        i_Dest.writeValue(this.result);
    }

    final void readFromParcel(Parcel i_Source)
    {
        // The PackageRowData class loader is supplied so that readValue can resolve that type.
        this.result = (PackageRowData)i_Source.readValue(PackageRowData.class.getClassLoader());
    }

    public static final Parcelable.Creator<PackageReaderPrefixResponse> CREATOR = new Parcelable.Creator<PackageReaderPrefixResponse>()
    {
        public final PackageReaderPrefixResponse createFromParcel(Parcel in)
        {
            PackageReaderPrefixResponse l_Obj = new PackageReaderPrefixResponse();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final PackageReaderPrefixResponse[] newArray(int size)
        {
            return new PackageReaderPrefixResponse[size];
        }
    };
}
