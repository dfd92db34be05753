/*
 * Wraps a single integer result read from a LicenseCheckPromoCodeResult child of a response
 * element, and can write it back out as XML or through an Android Parcel. fromElement is the only
 * way to fill it from XML, since it has no setter; the parcel methods and CREATOR copy the one
 * field.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCheckPromoCodeResponse extends WSObject
	implements Parcelable {
	private Integer result;
	
	public LicenseCheckPromoCodeResponse() {
		// nothing to do
	}
	public final Integer getResult() {
		return result;
	}
	/**
	 * Returns null rather than an empty object when WSHelper.isNull reports the element as null,
	 * so callers must check the returned value before calling getResult.
	 */
	public static final LicenseCheckPromoCodeResponse fromElement(final Element rootElement) throws Exception {
		if(WSHelper.isNull(rootElement)) {
			return null;
		}
		LicenseCheckPromoCodeResponse object = new LicenseCheckPromoCodeResponse();
		
		// The child is looked up by its local name, without the ns4 prefix that fillXML writes.
		object.result = WSHelper.getInteger(rootElement, "LicenseCheckPromoCodeResult", false);
		
		return object;
	}	
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseCheckPromoCodeResponse");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		// A null result is written as the text "null".
		fillHelper.addChild(rootElement, "ns4:LicenseCheckPromoCodeResult", String.valueOf(this.result), false);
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
		// readValue(null) uses the default class loader, which is enough for a boxed Integer.
		this.result = (Integer)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseCheckPromoCodeResponse> CREATOR = new Parcelable.Creator() {
		public final LicenseCheckPromoCodeResponse createFromParcel(final Parcel in) {
			LicenseCheckPromoCodeResponse newObject = new LicenseCheckPromoCodeResponse();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseCheckPromoCodeResponse[] newArray(final int size) {
			LicenseCheckPromoCodeResponse[] newArray = new LicenseCheckPromoCodeResponse[size];
			return newArray;
		}
	};
};
