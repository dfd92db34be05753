/*
 * Carries two request values, authCode and packageRowGC, and serialises them either into an
 * ns4:LicenseCtor XML element or into an Android Parcel. Setters fill the fields before
 * toXMLElement or writeToParcel is called; fields left unset come out as the text "null" in XML
 * and as null values in the parcel.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseCtor extends WSObject 
	implements Parcelable {
	private String authCode;
	private String packageRowGC;

	public LicenseCtor() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setPackageRowGC(final String value) {
		this.packageRowGC = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseCtor");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		// Children are appended in the order AuthCode then PackageRowGC.
		fillHelper.addChild(rootElement, "ns4:PackageRowGC", String.valueOf(this.packageRowGC), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// writeToParcel and readFromParcel must keep the same order, authCode then packageRowGC,
		// because Parcel values are read back by position.
		out.writeValue(this.authCode);
		out.writeValue(this.packageRowGC);
	}
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.packageRowGC = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseCtor> CREATOR = new Parcelable.Creator() {
		// Builds an empty instance and lets readFromParcel fill it; newArray returns an array
		// whose slots are all null.
		public final LicenseCtor createFromParcel(final Parcel in) {
			LicenseCtor newObject = new LicenseCtor();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseCtor[] newArray(final int size) {
			LicenseCtor[] newArray = new LicenseCtor[size];
			return newArray;
		}
	};
};
