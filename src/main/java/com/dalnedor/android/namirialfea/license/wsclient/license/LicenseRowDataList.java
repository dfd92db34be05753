/*
 * Holds an ordered list of mrjLicSeLicenseRowData rows that are read from, or written as, an
 * ArrayOfMrjLicSeLicenseRowData XML element. fromElement collects each matching child in document
 * order, and fillXML writes the list back as repeated inline children. The Parcel methods copy it
 * as a typed list.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class LicenseRowDataList extends WSObject implements Parcelable
{
    /**
     * Created empty with the object, so fromElement and readFromParcel add into it, and fillXML
     * sees an empty list rather than null.
     */
    private Vector<mrjLicSeLicenseRowData> licenses = new Vector<mrjLicSeLicenseRowData>();

    public static LicenseRowDataList fromElement(Element xmlElement) throws Exception
    {
        if ( WSHelper.isNull(xmlElement)) return null;
        LicenseRowDataList serrow = new LicenseRowDataList();
        NodeList children = WSHelper.getChildren(xmlElement, "mrjLicSeLicenseRowData");
        // When getChildren returns null the loop is skipped and an empty list comes back; each
        // item(i) is cast to Element, and each loaded object to mrjLicSeLicenseRowData.
        if (children != null) for (int i = 0; i < children.getLength(); i++) { Element childElement = (Element)children.item(i);
            Object childObject = mrjLicSeLicenseRowData.loadFrom(childElement);
            serrow.licenses.addElement((mrjLicSeLicenseRowData)childObject);
        }
        return serrow;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:ArrayOfMrjLicSeLicenseRowData");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        if (this.licenses != null) {
            wshelp.addChildArrayInline(element, "ns4:mrjLicSeLicenseRowData", null, this.licenses);
        }
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.licenses);
    }

    public static final Creator<LicenseRowDataList> CREATOR = new Creator<LicenseRowDataList>() {
        public LicenseRowDataList createFromParcel(Parcel in) {
            LicenseRowDataList retVal = new LicenseRowDataList();
            retVal.readFromParcel(in);
            return retVal;
        }

        public LicenseRowDataList[] newArray(int size) { return new LicenseRowDataList[size]; }
    };

    void readFromParcel(Parcel in)
    {
        // Must use mrjLicSeLicenseRowData.CREATOR to match writeTypedList, which writes a count
        // followed by each row.
        in.readTypedList(this.licenses, mrjLicSeLicenseRowData.CREATOR);
    }
}
