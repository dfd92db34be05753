/*
 * A request whose XML element is named PackageReader, carrying an auth code and a package row code
 * that are set through the setters. toXMLElement builds the element and fillXML adds the two
 * children. writeToParcel, readFromParcel and CREATOR copy both strings through a Parcel in the
 * same order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class PackageReaderRequest extends WSObject implements Parcelable
{
	private String authCode;
	private String packageRowGc;
	
	public final void setAuthCode(String value)
	{
		this.authCode = value;
	}
	
	public final void setPackageRowGc(String value)
	{
		this.packageRowGc = value;
	}
	
	// inizio della sezione per la definizione della funzione di conversione in elemento XML
	@Override
	public final Element toXMLElement(WSHelper helper, Element parent)
	{
		// The element name drops the Request suffix that the class name carries.
		Element myElement = helper.createElement("ns4:PackageReader");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public final void fillXML(WSHelper helper, Element parent)
	{
		helper.addChild(parent, "ns4:AuthCode", String.valueOf(this.authCode), false);
		// The field packageRowGc is written under the tag PackageRowGC. A null value becomes the
		// text null through String.valueOf.
		helper.addChild(parent, "ns4:PackageRowGC", String.valueOf(this.packageRowGc), false);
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
        // Writes two entries, which readFromParcel reads back in the same order as Strings.
        parcel.writeValue(this.authCode);
        parcel.writeValue(this.packageRowGc);
    }

	final void readFromParcel(Parcel parcel)
    {
		this.authCode = (String)parcel.readValue(null);
		this.packageRowGc = (String)parcel.readValue(null);
    }
	
	public static final Creator<PackageReaderRequest> CREATOR = new Creator<PackageReaderRequest>()
	{
		public PackageReaderRequest createFromParcel(Parcel in)
	    {
			PackageReaderRequest value = new PackageReaderRequest();
			value.readFromParcel(in);
	        return value;
	    }
	
		public PackageReaderRequest[] newArray(int size)
	    {
	        return new PackageReaderRequest[size];
	    }
	};
}
