/*
 * Holds the single string returned by the crypt SOAP operation. fromXML fills it from the child
 * named return, and getReturnValue returns it. toXMLElement and fillXML emit it again as
 * ns4:cryptResponse, and the Parcelable members carry it through an Android Parcel as one value.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CryptResponse extends WSObject implements android.os.Parcelable{
	private java.lang.String returnValue;


	
	public final java.lang.String getReturnValue() {
		return this.returnValue;
	}
	
	/**
	 * Returns null for an element WSHelper.isNull judges null; otherwise the instance holds
	 * whatever WSHelper.getString read for return.
	 */
	public static CryptResponse fromXML(Element element) throws Exception
	{
		if( WSHelper.isNull(element))
			return null;
		
		CryptResponse resp= new CryptResponse();
		resp.returnValue = WSHelper.getString(element, "return", false);
		return resp;
	}
	
	
	
	@Override
	public final Element toXMLElement(WSHelper hlp, Element parent)
	{
		
		Element el = hlp.createElement("ns4:cryptResponse");
		fillXML(hlp, el);
		return el;
	}
	
	@Override
	public final void fillXML(WSHelper hlp, Element el)
	{
		hlp.addChild(el, "return", String.valueOf(this.returnValue), false);
		
	}
	
	
	
	public static final android.os.Parcelable.Creator<CryptResponse> CREATOR =
		new android.os.Parcelable.Creator<CryptResponse>() {
			@Override
			public CryptResponse createFromParcel(android.os.Parcel in) {
				CryptResponse resp = 
						new CryptResponse();
				resp.readFromParcel(in);
				return resp;
			}
			@Override
			public CryptResponse[] newArray(int size) {
				return new CryptResponse[size];
			}
		};

	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(android.os.Parcel dest, int flags)
	{
		// Only one value is written, so readFromParcel reads exactly one back.
		dest.writeValue(returnValue);
	}
	
	final void readFromParcel(android.os.Parcel src)
	{
		this.returnValue = (java.lang.String)src.readValue(null);
	}
}
