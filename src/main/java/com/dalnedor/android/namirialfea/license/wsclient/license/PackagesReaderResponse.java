/*
 * Wraps the PackageRowDataList carried in a PackagesReaderResponse SOAP element. fromElement reads
 * it from XML, toXMLElement and fillXML write it back, and the Parcelable methods pass it between
 * Android components. The single field is the only state these three paths share.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackagesReaderResponse extends WSObject implements Parcelable
{
    private PackageRowDataList packagesReaderResult;


    public final PackageRowDataList getPackagesReaderResult()
    { return packagesReaderResult; }
    
    public static PackagesReaderResponse fromElement(Element xElem) throws Exception
    {
        // A null element yields a null response. Otherwise the response is built even when no
        // PackagesReaderResult child is found, and the field takes whatever
        // PackageRowDataList.fromElement returns for it.
        if (WSHelper.isNull(xElem))
            return null;
        PackagesReaderResponse res = new PackagesReaderResponse();
        
        Element xElemPackagesReaderResult = WSHelper.getElement(xElem, "PackagesReaderResult");
        res.packagesReaderResult = PackageRowDataList.fromElement(xElemPackagesReaderResult);
        
        return res;
    }

    @Override
    public final Element toXMLElement(WSHelper helper, Element parent)
    {
        Element xElem = helper.createElement("ns4:PackagesReaderResponse");
        fillXML(helper, xElem);
        return xElem;
    }

    @Override
    public final void fillXML(WSHelper helper, Element parent)
    {
        // A null result is skipped, so the response then serializes as an empty
        // ns4:PackagesReaderResponse element.
        if (packagesReaderResult != null)
            helper.addChildNode(parent, "ns4:PackagesReaderResult", null, packagesReaderResult);
    }

    public static final Parcelable.Creator<PackagesReaderResponse> CREATOR = new Parcelable.Creator<PackagesReaderResponse>()
    {
        @Override
        public PackagesReaderResponse createFromParcel(Parcel in)
        {
            PackagesReaderResponse res = new PackagesReaderResponse();
            res.readFromParcel(in);
            return res;
        }
        
        @Override
        public PackagesReaderResponse[] newArray(int size)
        {
            return new PackagesReaderResponse[size];
        }
    };
    
    @Override
    public final int describeContents()
    {
        return 0;
    }
    
    @Override
    public final void writeToParcel(Parcel pcl, int flags)
    {
        pcl.writeValue(packagesReaderResult);
    }
    
    final void readFromParcel(Parcel pcl)
    {
        // Passes the class loader of PackageRowDataList so readValue can rebuild the Parcelable.
        // It reads one value, matching the single writeValue in writeToParcel.
        packagesReaderResult = (PackageRowDataList)pcl.readValue(PackageRowDataList.class.getClassLoader());
    }
}
