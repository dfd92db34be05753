/*
 * Holds an ordered list of ProductRowData rows that are read from, or written as, an
 * ArrayOfMrjLicSeProductRowData XML element. fromElement turns each mrjLicSeProductRowData child
 * into a row with ProductRowData.parseElement, and fillXML writes the rows back as repeated inline
 * children. The Parcel methods copy the list as a typed list.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ProductRowDataList extends WSObject implements Parcelable
{
    /**
     * Starts empty and is filled in place, and the field is not reassigned, so the parsed or
     * unpacked list is not null.
     */
    private Vector<ProductRowData> products = new Vector<ProductRowData>();

    public static ProductRowDataList fromElement(Element xmlElement) throws Exception
    {
        if ( WSHelper.isNull(xmlElement)) return null;
        ProductRowDataList serrow = new ProductRowDataList();
        NodeList children = WSHelper.getChildren(xmlElement, "mrjLicSeProductRowData");
        // Children are added in document order; if getChildren returns null, the loop is skipped
        // and the list stays empty.
        if (children != null) for (int i = 0; i < children.getLength(); i++) { Element childElement = (Element)children.item(i);
            Object childObject = ProductRowData.parseElement(childElement);
            serrow.products.addElement((ProductRowData)childObject);
        }
        return serrow;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:ArrayOfMrjLicSeProductRowData");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        if (this.products != null) {
            wshelp.addChildArrayInline(element, "ns4:mrjLicSeProductRowData", null, this.products);
        }
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.products);
    }

    public static final Creator<ProductRowDataList> CREATOR = new Creator<ProductRowDataList>() {
        public ProductRowDataList createFromParcel(Parcel in) {
            ProductRowDataList retVal = new ProductRowDataList();
            retVal.readFromParcel(in);
            return retVal;
        }

        public ProductRowDataList[] newArray(int size) { return new ProductRowDataList[size]; }
    };

    void readFromParcel(Parcel in)
    {
        // ProductRowData.CREATOR must match the type that writeTypedList wrote, or the rows cannot
        // be rebuilt.
        in.readTypedList(this.products, ProductRowData.CREATOR);
    }
}
