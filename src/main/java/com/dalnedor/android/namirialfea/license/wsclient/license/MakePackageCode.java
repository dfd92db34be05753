/*
 * Sends an auth code and a rowGC value as an ns4:MakePackageCode XML element, or carries them
 * through an Android Parcel. Setters fill both fields, toXMLElement delegates child creation to
 * fillXML, and CREATOR rebuilds an instance by reading the two values back in the order
 * writeToParcel wrote them.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class MakePackageCode extends WSObject 
	implements Parcelable {
	private String authCode;
	private String rowGC;

	public MakePackageCode() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setRowGC(final String value) {
		this.rowGC = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:MakePackageCode");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		// Children come in the order AuthCode then RowGC; either one, if unset, is written as the
		// text "null".
		fillHelper.addChild(rootElement, "ns4:RowGC", String.valueOf(this.rowGC), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		out.writeValue(this.authCode);
		out.writeValue(this.rowGC);
	}
	/**
	 * Reads mirror the write order; the casts hold because both values were written as Strings or
	 * null.
	 */
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.rowGC = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<MakePackageCode> CREATOR = new Parcelable.Creator() {
		public final MakePackageCode createFromParcel(final Parcel in) {
			MakePackageCode newObject = new MakePackageCode();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final MakePackageCode[] newArray(final int size) {
			MakePackageCode[] newArray = new MakePackageCode[size];
			return newArray;
		}
	};
};
