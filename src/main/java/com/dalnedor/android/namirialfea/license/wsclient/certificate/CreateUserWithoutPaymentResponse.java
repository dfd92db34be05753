/*
 * Carries the one string that the createUserWithoutPayment SOAP operation returns. fromXML reads
 * it from the response element's child named return, and getReturnValue exposes it. toXMLElement
 * and fillXML rebuild the ns4:createUserWithoutPaymentResponse form, while writeToParcel,
 * readFromParcel and CREATOR move it through an Android Parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class CreateUserWithoutPaymentResponse extends WSObject implements android.os.Parcelable{
	private java.lang.String returnValue;


	
	public final java.lang.String getReturnValue() {
		return this.returnValue;
	}
	
	/**
	 * When WSHelper.isNull reports the element null, this returns null rather than an instance, so
	 * a caller that goes straight to getReturnValue throws NullPointerException.
	 */
	public static CreateUserWithoutPaymentResponse fromXML(Element element) throws Exception
	{
		if( WSHelper.isNull(element))
			return null;
		
		CreateUserWithoutPaymentResponse resp= new CreateUserWithoutPaymentResponse();
		resp.returnValue = WSHelper.getString(element, "return", false);
		return resp;
	}
	
	
	
	@Override
	public final Element toXMLElement(WSHelper hlp, Element parent)
	{
		
		Element el = hlp.createElement("ns4:createUserWithoutPaymentResponse");
		fillXML(hlp, el);
		return el;
	}
	
	@Override
	public final void fillXML(WSHelper hlp, Element el)
	{
		// String.valueOf writes a null returnValue as the text null.
		hlp.addChild(el, "return", String.valueOf(this.returnValue), false);
		
	}
	
	
	
	public static final android.os.Parcelable.Creator<CreateUserWithoutPaymentResponse> CREATOR =
		new android.os.Parcelable.Creator<CreateUserWithoutPaymentResponse>() {
			@Override
			public CreateUserWithoutPaymentResponse createFromParcel(android.os.Parcel in) {
				CreateUserWithoutPaymentResponse resp = 
						new CreateUserWithoutPaymentResponse();
				resp.readFromParcel(in);
				return resp;
			}
			@Override
			public CreateUserWithoutPaymentResponse[] newArray(int size) {
				return new CreateUserWithoutPaymentResponse[size];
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
	
	/**
	 * writeValue stores a null returnValue as a null entry and readValue gives null back, so null
	 * survives the round trip.
	 */
	final void readFromParcel(android.os.Parcel src)
	{
		this.returnValue = (java.lang.String)src.readValue(null);
	}
}
