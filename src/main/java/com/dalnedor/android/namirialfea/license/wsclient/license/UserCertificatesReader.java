/*
 * Gathers four request values, an auth code, a key, a brand prefix and a product prefix, and
 * writes them as an ns4:UserCertificatesReader XML element or into an Android Parcel. Setters may
 * be called in any order, because the output order is fixed by fillXML and writeToParcel, which
 * both use authCode, key, brandPrefix, productPrefix. readFromParcel and CREATOR read the values
 * back in that same order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class UserCertificatesReader extends WSObject
	implements Parcelable {
	private String authCode;
	private String key;
	private String brandPrefix;
	private String productPrefix;

	public UserCertificatesReader() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	/**
	 * The setters are declared in a different order from the fields, but only fillXML and the
	 * parcel methods decide the order of output.
	 */
	public final void setProductPrefix(final String value) {
		this.productPrefix = value;
	}
	public final void setBrandPrefix(final String value) {
		this.brandPrefix = value;
	}
	public final void setKey(final String value) {
		this.key = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:UserCertificatesReader");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		fillHelper.addChild(rootElement, "ns4:Key", String.valueOf(this.key), false);
		fillHelper.addChild(rootElement, "ns4:BrandPrefix", String.valueOf(this.brandPrefix), false);
		// Every child is added even when its field is unset, in which case String.valueOf gives
		// the text "null".
		fillHelper.addChild(rootElement, "ns4:ProductPrefix", String.valueOf(this.productPrefix), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		out.writeValue(this.authCode);
		out.writeValue(this.key);
		out.writeValue(this.brandPrefix);
		out.writeValue(this.productPrefix);
	}
	final void readFromParcel(final Parcel in) {
		// All four values are Strings, so reading them in a different order from the writes would
		// not throw but would swap values between fields.
		this.authCode = (String)in.readValue(null);
		this.key = (String)in.readValue(null);
		this.brandPrefix = (String)in.readValue(null);
		this.productPrefix = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<UserCertificatesReader> CREATOR = new Parcelable.Creator() {
		public final UserCertificatesReader createFromParcel(final Parcel in) {
			UserCertificatesReader newObject = new UserCertificatesReader();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final UserCertificatesReader[] newArray(final int size) {
			UserCertificatesReader[] newArray = new UserCertificatesReader[size];
			return newArray;
		}
	};
};
