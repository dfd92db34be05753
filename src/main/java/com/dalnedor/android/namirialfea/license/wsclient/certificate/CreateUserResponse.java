/*
 * Wraps the single string returned by the createUser SOAP operation. fromXML reads the child named
 * return from a response element into returnValue, and getReturnValue hands it back. toXMLElement
 * with fillXML can write it out again as ns4:createUserResponse, and the same value moves through
 * Parcels via writeToParcel, readFromParcel and CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserResponse extends WSObject implements android.os.Parcelable{
	private java.lang.String returnValue;


	
	public final java.lang.String getReturnValue() {
		return this.returnValue;
	}
	
	/**
	 * Gives null, not an empty object, when WSHelper.isNull judges the element null, so callers
	 * must check before calling getReturnValue.
	 */
	public static CreateUserResponse fromXML(Element element) throws Exception
	{
		if( WSHelper.isNull(element))
			return null;
		
		CreateUserResponse resp= new CreateUserResponse();
		resp.returnValue = WSHelper.getString(element, "return", false);
		return resp;
	}
	
	
	
	@Override
	public final Element toXMLElement(WSHelper hlp, Element parent)
	{
		
		Element el = hlp.createElement("ns4:createUserResponse");
		fillXML(hlp, el);
		return el;
	}
	
	@Override
	public final void fillXML(WSHelper hlp, Element el)
	{
		// A null returnValue goes out as the text null.
		hlp.addChild(el, "return", String.valueOf(this.returnValue), false);
		
	}
	
	
	
	public static final android.os.Parcelable.Creator<CreateUserResponse> CREATOR =
		new android.os.Parcelable.Creator<CreateUserResponse>() {
			@Override
			public CreateUserResponse createFromParcel(android.os.Parcel in) {
				CreateUserResponse resp = 
						new CreateUserResponse();
				resp.readFromParcel(in);
				return resp;
			}
			@Override
			public CreateUserResponse[] newArray(int size) {
				return new CreateUserResponse[size];
			}
		};

	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(android.os.Parcel dest, int flags)
	{
		dest.writeValue(returnValue);
	}
	
	final void readFromParcel(android.os.Parcel src)
	{
		this.returnValue = (java.lang.String)src.readValue(null);
	}
}
