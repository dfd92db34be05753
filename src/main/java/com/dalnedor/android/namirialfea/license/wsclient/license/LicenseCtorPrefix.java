/*
 * Builds the request body for a license constructor call keyed by brand and product prefixes.
 * Callers set the auth code and both prefixes, then toXMLElement emits an ns4:LicenseCtorPrefix
 * element holding AuthCode, BrandPrefix and ProductPrefix in that order. The same three strings
 * round-trip through a Parcel in the order writeToParcel lays them down, which readFromParcel must
 * mirror.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCtorPrefix extends WSObject implements Parcelable {
	/**
	 * Stays null until setAuthCode is called; the two prefixes also default to null.
	 */
	private String authCode = null;
	private String brandPrefix;
	private String productPrefix;

	public final void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public final void setBrandPrefix(String brandPrefix) {
		this.brandPrefix = brandPrefix;
	}

	public final void setProductPrefix(String productPrefix) {
		this.productPrefix = productPrefix;
	}

	public final Element toXMLElement(WSHelper helper, Element element) {
		element = helper.createElement("ns4:LicenseCtorPrefix");
		this.fillXML(helper, element);
		return element;
	}

	public final void fillXML(WSHelper helper, Element element) {
		// String.valueOf turns an unset field into the four-letter text null, so addChild is
		// called for every field even when it was never set.
		helper.addChild(element, "ns4:AuthCode", String.valueOf(this.authCode), false);
		helper.addChild(element, "ns4:BrandPrefix", String.valueOf(this.brandPrefix), false);
		helper.addChild(element, "ns4:ProductPrefix", String.valueOf(this.productPrefix), false);
	}

	public final int describeContents() {
		return 0;
	}

	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeValue(this.authCode);
		parcel.writeValue(this.brandPrefix);
		parcel.writeValue(this.productPrefix);
	}

	/**
	 * Reads must follow writeToParcel's order of auth code, brand prefix, then product prefix.
	 * Swapping them would put one string into another's field.
	 */
	final void readFromParcel(Parcel parcel) {
		this.authCode = (String) parcel.readValue(null);
		this.brandPrefix = (String) parcel.readValue(null);
		this.productPrefix = (String) parcel.readValue(null);
	}

	public static final Parcelable.Creator<LicenseCtorPrefix> CREATOR = new Creator<LicenseCtorPrefix>() {
		public final LicenseCtorPrefix createFromParcel(Parcel parcel) {
			LicenseCtorPrefix request = new LicenseCtorPrefix();
			request.readFromParcel(parcel);
			return request;
		}

		public final LicenseCtorPrefix[] newArray(int size) {
			return new LicenseCtorPrefix[size];
		}
	};
}
