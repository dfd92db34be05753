/*
 * Holds the list of license rows returned when licenses are read by hardware, the plural form of
 * the single-row response. loadFrom takes the result child of the response element and builds a
 * LicenseRowDataList from it. fillXML nests the list back when present, and the parcel methods
 * pass it as one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicensesReaderFromHardwareResponse extends WSObject implements Parcelable {
	
	public static final Creator<LicensesReaderFromHardwareResponse> CREATOR = new Creator() {
		
		@Override
		public LicensesReaderFromHardwareResponse[] newArray( int size ) {
			
			return new LicensesReaderFromHardwareResponse[size];
			
		}
		
		@Override
		public LicensesReaderFromHardwareResponse createFromParcel( Parcel source ) {
			
			LicensesReaderFromHardwareResponse r = new LicensesReaderFromHardwareResponse();
			r.readFromParcel( source );
			return r;
			
		}
		
	};
	
	private LicenseRowDataList result;
	
	public LicensesReaderFromHardwareResponse(){}
	
	public LicenseRowDataList getResult(){
		return result;
	}
	
	public static LicensesReaderFromHardwareResponse loadFrom( Element el ) throws Exception {
		
		// A missing response element returns null instead of an empty list.
		if( WSHelper.isNull( el ) )
			return null;
		
		LicensesReaderFromHardwareResponse r = new LicensesReaderFromHardwareResponse();
		
		r.result = LicenseRowDataList.fromElement( WSHelper.getElement( el, "LicensesReaderFromHardwareResult" ) );
		
		return r;
		
	}
	
	@Override
	public Element toXMLElement( WSHelper helper, Element parentEl ) {
		Element result = helper.createElement( "ns4:LicensesReaderFromHardwareResponse" );
		fillXML( helper, result );
		return result;
	}
	
	@Override
	public void fillXML( WSHelper helper, Element el ) {
		
		// With no list, no result child is added to the written element.
		if( null != result )
			helper.addChildNode( el, "ns4:LicensesReaderFromHardwareResult", null, result );
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		
		dest.writeValue( result );
		
	}
	
	void readFromParcel( Parcel source ) {
		
		// The list class's loader lets readValue resolve that class; this must read the single
		// value writeToParcel wrote.
		result = (LicenseRowDataList) source.readValue( LicenseRowDataList.class.getClassLoader() );
		
	}
	
}
