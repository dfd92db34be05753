/*
 * Holds an ordered list of PackageReleasesRowData rows that are read from, or written as, an
 * ArrayOfMrjLicSePackageReleasesRowData XML element. fromElement builds each row from a
 * mrjLicSePackageReleasesRowData child through PackageReleasesRowData.parseElement, and fillXML
 * writes the rows back as repeated inline children. The Parcel methods copy the list as a typed
 * list.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PackageReleasesList extends WSObject implements Parcelable
{
    /**
     * Starts empty, and fromElement and readFromParcel fill it in place.
     */
    private Vector<PackageReleasesRowData> releases = new Vector<PackageReleasesRowData>();

    public static PackageReleasesList fromElement(Element xmlElement) throws Exception
    {
        if ( WSHelper.isNull(xmlElement)) return null;
        PackageReleasesList serrow = new PackageReleasesList();
        NodeList children = WSHelper.getChildren(xmlElement, "mrjLicSePackageReleasesRowData");
        // A null result from getChildren skips the loop and yields an empty list; every child is
        // cast to Element, and each parsed row to PackageReleasesRowData.
        if (children != null) for (int i = 0; i < children.getLength(); i++) { Element childElement = (Element)children.item(i);
            Object childObject = PackageReleasesRowData.parseElement(childElement);
            serrow.releases.addElement((PackageReleasesRowData)childObject);
        }
        return serrow;
    }

    public Element toXMLElement(final WSHelper wshelp, final Element elementParent)
    {
        Element element = wshelp.createElement("ns4:ArrayOfMrjLicSePackageReleasesRowData");
        this.fillXML(wshelp, element);
        return element;
    }

    public void fillXML(WSHelper wshelp, Element element)
    {
        if (this.releases != null) {
            wshelp.addChildArrayInline(element, "ns4:mrjLicSePackageReleasesRowData", null, this.releases);
        }
    }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.releases);
    }

    public static final Creator<PackageReleasesList> CREATOR = new Creator<PackageReleasesList>() {
        public PackageReleasesList createFromParcel(Parcel in) {
            PackageReleasesList retVal = new PackageReleasesList();
            retVal.readFromParcel(in);
            return retVal;
        }

        public PackageReleasesList[] newArray(int size) { return new PackageReleasesList[size]; }
    };

    void readFromParcel(Parcel in)
    {
        // Reads with PackageReleasesRowData.CREATOR, matching the count-then-items layout that
        // writeTypedList uses in writeToParcel.
        in.readTypedList(this.releases, PackageReleasesRowData.CREATOR);
    }
}
