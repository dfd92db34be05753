/*
 * Builds an outgoing LicenseWriterUpdateUserNote element from three strings the caller sets: an
 * auth code, a license code and a note. The caller fills them through the setters; toXMLElement
 * then creates the element and fillXML adds one child per field. The same three values can be
 * copied through a Parcel and rebuilt by CREATOR. The class has no parse method and no getters.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateUserNote extends WSObject implements Parcelable
{
	private String authCode;
	private String licenseCode;
	private String userNote;
	
	/**
	 * Besides readFromParcel, the setters are the only way the fields are assigned, and any field
	 * left unset stays null.
	 */
	public final void setAuthCode(String value)
	{
		this.authCode = value;
	}
	
	public final void setLicenseCode(String value)
	{
		this.licenseCode = value;
	}
	
	public final void setUserNote(String value)
	{
		this.userNote = value;
	}
	
	// inizio della sezione per la definizione della funzione di conversione in elemento XML
	@Override
	public final Element toXMLElement(WSHelper helper, Element parent)
	{
		// The parent argument is not read here; the element is created, filled and returned.
		Element myElement = helper.createElement("ns4:LicenseWriterUpdateUserNote");
		
		this.fillXML(helper, myElement);
		
		return myElement;
	}
	
	@Override
	public final void fillXML(WSHelper helper, Element parent)
	{
		// The children come in the order AuthCode, LicenseCode, UserNote. An unset field is
		// written as the word null, because String.valueOf maps a null reference to that text.
		helper.addChild(parent, "ns4:AuthCode", String.valueOf(this.authCode), false);
		helper.addChild(parent, "ns4:LicenseCode", String.valueOf(this.licenseCode), false);
		helper.addChild(parent, "ns4:UserNote", String.valueOf(this.userNote), false);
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
        // The order must match readFromParcel: auth code, then license code, then note.
        parcel.writeValue(this.authCode);
        parcel.writeValue(this.licenseCode);
        parcel.writeValue(this.userNote);
    }

	final void readFromParcel(Parcel parcel)
    {
		this.authCode = (String)parcel.readValue(null);
		this.licenseCode = (String)parcel.readValue(null);
		this.userNote = (String)parcel.readValue(null);
    }
	
	public static final Creator<LicenseWriterUpdateUserNote> CREATOR = new Creator<LicenseWriterUpdateUserNote>()
	{
		// Starts from the no-argument constructor and lets readFromParcel fill all three strings.
		public LicenseWriterUpdateUserNote createFromParcel(Parcel in)
	    {
			LicenseWriterUpdateUserNote value = new LicenseWriterUpdateUserNote();
			value.readFromParcel(in);
	        return value;
	    }
	
		public LicenseWriterUpdateUserNote[] newArray(int size)
	    {
	        return new LicenseWriterUpdateUserNote[size];
	    }
	};
}
