/*
 * Holds one brand row of five fields on top of whatever RowColumnsContainerBase carries, and moves
 * it between XML and an Android Parcel. Each direction calls the superclass first and then handles
 * its own fields, so base data comes before the brand fields in both the element's children and
 * the parcel. loadFrom2 is the entry point from XML, and CREATOR with readFromParcel is the entry
 * point from a parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;

import org.w3c.dom.Element;

final class LicenseBrandRowData extends RowColumnsContainerBase {
	
	public static final Parcelable.Creator<LicenseBrandRowData> CREATOR = new Parcelable.Creator() {
		
		@Override
		public LicenseBrandRowData[] newArray(int size) {
			
			return new LicenseBrandRowData[size];
			
		}
		
		@Override
		public LicenseBrandRowData createFromParcel( Parcel source ) {
			
			LicenseBrandRowData r = new LicenseBrandRowData();
			r.readFromParcel( source );
			return r;
			
		}
		
	};
	
	private Integer idSerial;
	private String name;
	private String url;
	private String mail;
	private String prefix;
	
	public LicenseBrandRowData(){}
	
	/**
	 * Returns null for a missing element; otherwise returns a new row filled by load, which also
	 * runs the superclass load.
	 */
	public static LicenseBrandRowData loadFrom2( Element el ) throws Exception
	{
		
		if( WSHelper.isNull( el ) )
			return null;
		
		LicenseBrandRowData r = new LicenseBrandRowData();
		
		r.load( el );
		
		return r;
		
	}
	
	@Override
	protected void load( Element el ) throws Exception
	{
		
		// The superclass reads its part of the same element first; without this call the base
		// fields would stay unset.
		super.load( el );
		
		idSerial = WSHelper.getInteger( el, "IDSerial", false );
		name = WSHelper.getString( el, "Name", false );
		url = WSHelper.getString( el, "Url", false );
		mail = WSHelper.getString( el, "Mail", false );
		prefix = WSHelper.getString( el, "Prefix", false );
		
	}
	
	@Override
	public Element toXMLElement( WSHelper helper, Element parentEl ) {
		Element result = helper.createElement( "ns4:mrjLicSeBrandRowData" );
		fillXML( helper, result );
		return result;
	}
	
	@Override
	public void fillXML( WSHelper helper, Element el ) {
		
		super.fillXML( helper, el );
		
		// Each field becomes a child named after its XML tag; an unset field comes out as the text
		// "null".
		helper.addChild( el, "ns4:IDSerial", String.valueOf(idSerial), false );
		helper.addChild( el, "ns4:Name", String.valueOf(name), false );
		helper.addChild( el, "ns4:Url", String.valueOf(url), false );
		helper.addChild( el, "ns4:Mail", String.valueOf(mail), false );
		helper.addChild( el, "ns4:Prefix", String.valueOf(prefix), false );
		
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		
		super.writeToParcel( dest, flags );
		
		dest.writeValue( idSerial );
		dest.writeValue( name );
		dest.writeValue( url );
		dest.writeValue( mail );
		dest.writeValue( prefix );
		
	}
	
	@Override
	void readFromParcel( Parcel source ){
		
		// The reads mirror writeToParcel one for one: superclass data, then idSerial, name, url,
		// mail and prefix. Changing either order misaligns every later field.
		super.readFromParcel( source );
		
		idSerial = (Integer) source.readValue( null );
		name = (String) source.readValue( null );
		url = (String) source.readValue( null );
		mail = (String) source.readValue( null );
		prefix = (String) source.readValue( null );
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
}
