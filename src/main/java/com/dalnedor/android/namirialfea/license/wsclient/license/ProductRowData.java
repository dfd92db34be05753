/*
 * One row of three columns, IDSerial, Name and Prefix, layered on top of the columns handled by
 * RowColumnsContainerBase. parseElement reads it from XML, toXMLElement writes it as an
 * mrjLicSeProductRowData element, and the Parcelable members move it between Android components.
 * Each of load, fillXML, writeToParcel and readFromParcel delegates to the base class before
 * touching its own fields. This keeps the base columns first in every format, and it is what lets
 * a written row be read back unchanged.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

final class ProductRowData extends RowColumnsContainerBase
{
    private Integer idSerial;
    private String name;
    private String prefix;

    /**
     * Returns null when WSHelper.isNull is true for the element. Otherwise it creates an empty row
     * and lets load read every column from that element.
     */
    public static ProductRowData parseElement(Element i_Element) throws Exception
    {
        if (WSHelper.isNull(i_Element))
        {
            return null;
        }
        ProductRowData l_Obj = new ProductRowData();
        l_Obj.load(i_Element);
        return l_Obj;
    }

    @Override
    protected final void load(Element i_RootElement) throws Exception
    {
        // The base columns are loaded first, and then the three product columns are read from the
        // same element.
        super.load(i_RootElement);
        // IDSerial is read as an Integer through WSHelper.getInteger, so idSerial may be null
        // rather than defaulting to zero.
        this.idSerial = WSHelper.getInteger(i_RootElement, "IDSerial", false);
        this.name = WSHelper.getString(i_RootElement, "Name", false);
        this.prefix = WSHelper.getString(i_RootElement, "Prefix", false);
    }

    @Override
    public final Element toXMLElement(WSHelper i_Helper, Element i_ParentElement)
    {
        Element l_xThis = i_Helper.createElement("ns4:mrjLicSeProductRowData");
        this.fillXML(i_Helper, l_xThis);
        return l_xThis;
    }

    @Override
    public final void fillXML(WSHelper i_Helper, Element i_xRoot)
    {
        // The base children come first, so the XML column order matches load: base, then IDSerial,
        // Name, Prefix.
        super.fillXML(i_Helper, i_xRoot);
        i_Helper.addChild(i_xRoot, "ns4:IDSerial", String.valueOf(this.idSerial), false);
        i_Helper.addChild(i_xRoot, "ns4:Name", String.valueOf(this.name), false);
        i_Helper.addChild(i_xRoot, "ns4:Prefix", String.valueOf(this.prefix), false);
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel i_Dest, int i_Flags)
    {
        // The write order is base, idSerial, name, prefix. readFromParcel has to read in exactly
        // this order.
        super.writeToParcel(i_Dest, i_Flags);
        i_Dest.writeValue(this.idSerial);
        i_Dest.writeValue(this.name);
        i_Dest.writeValue(this.prefix);
    }

    @Override
    final void readFromParcel(Parcel i_Source)
    {
        // The base state must be read first to mirror writeToParcel. If it were read later,
        // idSerial would receive a base value instead.
        super.readFromParcel(i_Source);
        this.idSerial = (Integer)i_Source.readValue(null);
        this.name = (String)i_Source.readValue(null);
        this.prefix = (String)i_Source.readValue(null);
    }

    public static final Parcelable.Creator<ProductRowData> CREATOR = new Parcelable.Creator<ProductRowData>()
    {
        public final ProductRowData createFromParcel(Parcel in)
        {
            // The creator builds an empty row and restores base and own columns through
            // readFromParcel.
            ProductRowData l_Obj = new ProductRowData();
            l_Obj.readFromParcel(in);
            return l_Obj;
        }

        public final ProductRowData[] newArray(int size)
        {
            return new ProductRowData[size];
        }
    };
}
