/*
 * Wraps one PackageRowData found under the PackageReaderResult child element. parse hands that
 * child to PackageRowData.parse, the getter exposes the row, and fillXML writes the row back only
 * when it is present. The Parcel methods carry the row as a nested Parcelable, and CREATOR
 * rebuilds the wrapper.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReaderResponse extends WSObject implements Parcelable
{
	private PackageRowData packageReaderResult;
	
	public static PackageReaderResponse parse(Element element) throws Exception
	{
		PackageReaderResponse result = null;
		if (WSHelper.isNull(element) == false)
		{
			result = new PackageReaderResponse();
			// If WSHelper.isNull treats the child as null, PackageRowData.parse returns null, and
			// so does getPackageReaderResult.
			result.packageReaderResult = PackageRowData.parse(WSHelper.getElement(element, "PackageReaderResult"));
		}
		return result;
	}
	
	public final PackageRowData getPackageReaderResult()
	{
		return this.packageReaderResult;
	}
	
	// inizio della sezione per la definizione della funzione di conversione in elemento XML
	@Override
	public final Element toXMLElement(WSHelper helper, Element parent)
	{
		Element myElement = helper.createElement("ns4:PackageReaderResponse");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public final void fillXML(WSHelper helper, Element parent)
	{
		PackageRowData packageReaderResult = this.packageReaderResult;
		// When there is no row, no child is added at all, instead of a child containing the word
		// null.
		if (packageReaderResult != null)
			helper.addChildNode(parent, "ns4:PackageReaderResult", null, packageReaderResult);
	}
	// fine della sezione per la definizione della funzione di conversione in elemento XML
	
	@Override
	public final int describeContents()
	{
		return 0;
	}
	
	@Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
		// writeValue stores a Parcelable together with its class name. A null row is written as a
		// null entry.
		parcel.writeValue(this.packageReaderResult);
    }
	
	final void readFromParcel(Parcel parcel)
    {
		// The class loader of PackageRowData is passed so that readValue can find that class and
		// its CREATOR; a null entry comes back as a null row.
		this.packageReaderResult = (PackageRowData)parcel.readValue(PackageRowData.class.getClassLoader());
    }
	
	public static final Creator<PackageReaderResponse> CREATOR = new Creator<PackageReaderResponse>()
	{
		public PackageReaderResponse createFromParcel(Parcel in)
	    {
			PackageReaderResponse value = new PackageReaderResponse();
			value.readFromParcel(in);
	        return value;
	    }
	
		public PackageReaderResponse[] newArray(int size)
	    {
	        return new PackageReaderResponse[size];
	    }
	};
}
