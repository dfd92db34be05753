/*
 * Holds one Integer read from the LicenseWriterUpdateLastVersionResult child element. parse reads
 * it, getLastVersionResult exposes it, and fillXML writes it back under the same tag.
 * writeToParcel, readFromParcel and CREATOR copy it through an Android Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateLastVersionResponse extends WSObject implements Parcelable
{
	private Integer lastVersionResult;
	
	public static LicenseWriterUpdateLastVersionResponse parse(Element element) throws Exception
	{
		// Stays null when WSHelper.isNull reports the element as null, so callers must check the
		// returned object before calling the getter.
		LicenseWriterUpdateLastVersionResponse result = null;
		if (WSHelper.isNull(element) == false)
		{
			result = new LicenseWriterUpdateLastVersionResponse();
			result.lastVersionResult = WSHelper.getInteger(element, "LicenseWriterUpdateLastVersionResult", false);
		}
		return result;
	}
	
	public final Integer getLastVersionResult()
	{
		// May be null, for example after reading a parcel that carried a null entry.
		return this.lastVersionResult;
	}
	
	// inizio della sezione per la definizione della funzione di conversione in elemento XML
	@Override
	public final Element toXMLElement(WSHelper helper, Element parent)
	{
		// The parent argument is not read; the new element is filled by fillXML and returned.
		Element myElement = helper.createElement("ns4:LicenseWriterUpdateLastVersionResponse");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public final void fillXML(WSHelper helper, Element parent)
	{
		// A null result is written as the text null by String.valueOf, and a value of 3 becomes
		// the text 3.
		helper.addChild(parent, "ns4:LicenseWriterUpdateLastVersionResult", String.valueOf(this.lastVersionResult), false);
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
		// Writes exactly one entry, which readFromParcel reads back and casts to Integer.
		parcel.writeValue(this.lastVersionResult);
    }
	
	final void readFromParcel(Parcel parcel)
    {
		this.lastVersionResult = (Integer)parcel.readValue(null);
    }
	
	/**
	 * Rebuilds the object by constructing an empty instance and calling readFromParcel on it.
	 */
	public static final Creator<LicenseWriterUpdateLastVersionResponse> CREATOR = new Creator<LicenseWriterUpdateLastVersionResponse>()
	{
		public LicenseWriterUpdateLastVersionResponse createFromParcel(Parcel in)
	    {
			LicenseWriterUpdateLastVersionResponse value = new LicenseWriterUpdateLastVersionResponse();
			value.readFromParcel(in);
	        return value;
	    }
	
		public LicenseWriterUpdateLastVersionResponse[] newArray(int size)
	    {
	        return new LicenseWriterUpdateLastVersionResponse[size];
	    }
	};
}
