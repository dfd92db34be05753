/*
 * Holds the integer result of a response, read from a LicenseWriterUpdateCustomResult child by
 * fromElement and handed out by getResult. It can also be written back as an
 * ns4:LicenseWriterUpdateCustomResponse element or copied through an Android Parcel, where the
 * single value travels as a possibly null Integer.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseWriterUpdateCustomResponse extends WSObject 
	implements Parcelable {
	private Integer result;
	
	public LicenseWriterUpdateCustomResponse() {
		// nothing to do
	}
	public final Integer getResult() {
		return result;
	}
	/**
	 * A null element, as judged by WSHelper.isNull, yields null instead of an object, so a caller
	 * needs a null check before getResult.
	 */
	public static final LicenseWriterUpdateCustomResponse fromElement(final Element rootElement) throws Exception {
		if(WSHelper.isNull(rootElement)) {
			return null;
		}
		LicenseWriterUpdateCustomResponse object = new LicenseWriterUpdateCustomResponse();
		
		// The name is given without the ns4 prefix that fillXML adds when writing.
		object.result = WSHelper.getInteger(rootElement, "LicenseWriterUpdateCustomResult", false);
		
		return object;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseWriterUpdateCustomResponse");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:LicenseWriterUpdateCustomResult", String.valueOf(this.result), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		out.writeValue(this.result);
	}
	final void readFromParcel(final Parcel in) {
		// The cast matches the single Integer written by writeToParcel; readValue returns null
		// when a null was written.
		this.result = (Integer)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseWriterUpdateCustomResponse> CREATOR = new Parcelable.Creator() {
		public final LicenseWriterUpdateCustomResponse createFromParcel(final Parcel in) {
			LicenseWriterUpdateCustomResponse newObject = new LicenseWriterUpdateCustomResponse();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseWriterUpdateCustomResponse[] newArray(final int size) {
			LicenseWriterUpdateCustomResponse[] newArray = new LicenseWriterUpdateCustomResponse[size];
			return newArray;
		}
	};
};
