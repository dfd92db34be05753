/*
 * Request body carrying only an auth code. toXMLElement wraps it as ns4:AuthCode inside a new
 * ns4:LicenseCustomFieldsUpdateCtor element, and the Parcel methods copy that single string
 * through CREATOR.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCustomFieldsUpdateCtor extends WSObject implements Parcelable {
	/**
	 * Null until setAuthCode is called.
	 */
	private String authCode = null;

	public final void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		// The element argument is overwritten, so callers get a freshly created element.
		element = helper.createElement("ns4:LicenseCustomFieldsUpdateCtor");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// An unset code is sent as the text null, because String.valueOf of a null reference
		// returns that text.
		helper.addChild(element, "ns4:AuthCode", String.valueOf(this.authCode), false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.authCode);
	}

	final void readFromParcel(Parcel parcel) {
		// readValue with a null loader is enough for a String.
		this.authCode = (String) parcel.readValue(null);
	}

	public static final Parcelable.Creator<LicenseCustomFieldsUpdateCtor> CREATOR = new Creator<LicenseCustomFieldsUpdateCtor>() {
		public final LicenseCustomFieldsUpdateCtor createFromParcel(Parcel parcel) {
			LicenseCustomFieldsUpdateCtor request = new LicenseCustomFieldsUpdateCtor();
			request.readFromParcel(parcel);
			return request;
		}

		public final LicenseCustomFieldsUpdateCtor[] newArray(int size) {
			return new LicenseCustomFieldsUpdateCtor[size];
		}
	};
}
