/*
 * Base for rows that carry a numeric RowID and a string RowGC. The class is not final and load is
 * protected, so subclasses can call super.load and then read their own columns, while loadFrom
 * builds a plain base instance. toXMLElement wraps fillXML's two children in
 * ns4:mrjDAERowColumnsContainerBase, and the Parcelable methods carry the same pair.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

class RowColumnsContainerBase extends WSObject implements Parcelable
{
    public Integer getRowID()
    {
        return rowID;
    }

    public void setRowID(Integer rowID)
    {
        this.rowID = rowID;
    }

    private Integer rowID;

    public String getRowGC()
    {
        return rowGC;
    }

    public void setRowGC(String rowGC)
    {
        this.rowGC = rowGC;
    }

    private String rowGC;

    /**
     * This creator always constructs a RowColumnsContainerBase itself, never a subclass, and fills
     * only the two base fields.
     */
    public static final Creator<RowColumnsContainerBase> CREATOR = new Creator<RowColumnsContainerBase>()
    {
        @Override
        public RowColumnsContainerBase createFromParcel(Parcel parcel)
        {
            RowColumnsContainerBase obj = new RowColumnsContainerBase();
            obj.readFromParcel(parcel);
            return obj;
        }

        @Override
        public RowColumnsContainerBase[] newArray(int i)
        {
            return new RowColumnsContainerBase[i];
        }
    };

    public static RowColumnsContainerBase loadFrom(Element srcEl) throws Exception
    {
        if (WSHelper.isNull(srcEl))
            {return null;}

        final RowColumnsContainerBase ret = new RowColumnsContainerBase();
        ret.load(srcEl);
        return ret;
    }

    /**
     * Reads RowID and RowGC from child elements of srcEl; an overriding method should call this so
     * the two base columns stay filled.
     */
    protected void load(Element srcEl) throws Exception
    {
        setRowID(WSHelper.getInteger(srcEl, "RowID", false));
        setRowGC(WSHelper.getString(srcEl, "RowGC", false));
    }

    public Element toXMLElement(WSHelper soapWebService, Element srcElement)
    {
        Element el = soapWebService.createElement("ns4:mrjDAERowColumnsContainerBase");

        fillXML(soapWebService, el);

        return el;
    }

    /**
     * A subclass that adds columns can override this and call it first, so that the base children
     * come before its own.
     */
    public void fillXML(WSHelper soapWebService, Element srcEl)
    {
        soapWebService.addChild(srcEl, "ns4:RowID", String.valueOf(rowID), false);
        soapWebService.addChild(srcEl, "ns4:RowGC", String.valueOf(rowGC), false);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(rowID);
        dest.writeValue(rowGC);
    }

    /**
     * Not private or final, so subclasses can extend it. It reads rowID then rowGC, matching the
     * order in writeToParcel.
     */
    void readFromParcel(Parcel dest)
    {
        rowID = (Integer) dest.readValue(null);
        rowGC = (String) dest.readValue(null);
    }
}
