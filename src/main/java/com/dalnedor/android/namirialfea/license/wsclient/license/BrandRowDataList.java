/*
 * Holds an ordered list of LicenseBrandRowData entries and moves it between SOAP XML and Android
 * parcels. fromElement builds the list from the repeated mrjLicSeBrandRowData children of an
 * element. toXMLElement and fillXML write it back under the ns4 prefix, and writeToParcel and
 * readFromParcel carry the same entries through a Parcel in their stored order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BrandRowDataList extends WSObject implements Parcelable
{
    /**
     * Starts empty; fromElement fills it in place, and readFromParcel rebuilds its contents in
     * place.
     */
    private Vector<LicenseBrandRowData> brands = new Vector<LicenseBrandRowData>();


    public static BrandRowDataList fromElement(Element xElem) throws Exception
    {
        // A null input gives a null list, while an element with no matching children gives an
        // empty list, so callers can tell the two apart.
        if (WSHelper.isNull(xElem))
        		return null;
        BrandRowDataList res = new BrandRowDataList();
        
        NodeList nodes = WSHelper.getChildren(xElem, "mrjLicSeBrandRowData");
        if (nodes != null)
        {
	        for (int i = 0; i < nodes.getLength(); i++)
	        {
	            // Each child is cast to Element, so a non-element node here would throw
	            // ClassCastException. Entries keep document order: three children become brands 0,
	            // 1 and 2.
	            Element node = (Element)nodes.item(i);
	            LicenseBrandRowData item = LicenseBrandRowData.loadFrom2(node);
	            res.brands.addElement(item);
	        }
        }
        return res;
    }

    @Override
    public Element toXMLElement(WSHelper helper, Element parent)
    {
        Element xElem = helper.createElement("ns4:ArrayOfMrjLicSeBrandRowData");
        fillXML(helper, xElem);
        return xElem;
    }

    @Override
    public void fillXML(WSHelper helper, Element parent)
    {
        if (brands != null)
            helper.addChildArrayInline(parent, "ns4:mrjLicSeBrandRowData", null, brands);
    }
    
    public static final Parcelable.Creator<BrandRowDataList> CREATOR = new Parcelable.Creator<BrandRowDataList>()
    {
        @Override
        public BrandRowDataList createFromParcel(Parcel in)
        {
            BrandRowDataList res = new BrandRowDataList();
            res.readFromParcel(in);
            return res;
        }
        
        @Override
        public BrandRowDataList[] newArray(int size)
        {
            return new BrandRowDataList[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel pcl, int flags)
    {
        pcl.writeTypedList(brands);
    }
    
    final void readFromParcel(Parcel pcl)
    {
        // readTypedList recreates each entry through LicenseBrandRowData.CREATOR, so it must read
        // exactly what writeTypedList wrote.
        pcl.readTypedList(brands, LicenseBrandRowData.CREATOR);
    }
}
