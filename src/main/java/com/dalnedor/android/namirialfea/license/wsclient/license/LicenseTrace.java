/*
 * Collects six request values, an auth code, a license code, three version numbers and a note, and
 * writes them as an ns4:LicenseTrace XML element or into an Android Parcel. Callers set the
 * fields, then toXMLElement creates the root element and fillXML appends one child per field. The
 * parcel methods and CREATOR copy all six in a fixed order.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;

import org.w3c.dom.Element;

final class LicenseTrace extends WSObject
	implements Parcelable {
	private String authCode;
	private String licenseCode;
	/**
	 * The three version parts are boxed Integers so each can stay unset; an unset part is sent as
	 * the text "null".
	 */
	private Integer verMajor;
	private Integer verMinor;
	private Integer verBuild;
	private String note;

	public LicenseTrace() {
		// nothing to do
	}
	public final void setAuthCode(final String value) {
		this.authCode = value;
	}
	public final void setLicenseCode(final String value) {
		this.licenseCode = value;
	}
	public final void setVerMajor(final Integer value) {
		this.verMajor = value;
	}
	public final void setVerMinor(final Integer value) {
		this.verMinor = value;
	}
	public final void setVerBuild(final Integer value) {
		this.verBuild = value;
	}
	public final void setNote(final String value) {
		this.note = value;
	}
	@Override
	public final Element toXMLElement(final WSHelper fillHelper, final Element parentElement) {
		final Element rootElement = fillHelper.createElement("ns4:LicenseTrace");
		this.fillXML(fillHelper, rootElement);
		return rootElement;
	}
	@Override
	public void fillXML(final WSHelper fillHelper, final Element rootElement) {
		fillHelper.addChild(rootElement, "ns4:AuthCode", String.valueOf(this.authCode), false);
		fillHelper.addChild(rootElement, "ns4:LicenseCode", String.valueOf(this.licenseCode), false);
		// Example: verMajor 2, verMinor 5 and verBuild 17 give three children with the texts "2",
		// "5" and "17", each its own element rather than one joined version string.
		fillHelper.addChild(rootElement, "ns4:VerMajor", String.valueOf(this.verMajor), false);
		fillHelper.addChild(rootElement, "ns4:VerMinor", String.valueOf(this.verMinor), false);
		fillHelper.addChild(rootElement, "ns4:VerBuild", String.valueOf(this.verBuild), false);
		fillHelper.addChild(rootElement, "ns4:Note", String.valueOf(this.note), false);
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		// The six values written in this order must be read back in the same order in
		// readFromParcel, since each readValue takes the next value in the parcel.
		out.writeValue(this.authCode);
		out.writeValue(this.licenseCode);
		out.writeValue(this.verMajor);
		out.writeValue(this.verMinor);
		out.writeValue(this.verBuild);
		out.writeValue(this.note);
	}
	final void readFromParcel(final Parcel in) {
		this.authCode = (String)in.readValue(null);
		this.licenseCode = (String)in.readValue(null);
		this.verMajor = (Integer)in.readValue(null);
		this.verMinor = (Integer)in.readValue(null);
		this.verBuild = (Integer)in.readValue(null);
		this.note = (String)in.readValue(null);
	}
	public static final Parcelable.Creator<LicenseTrace> CREATOR = new Parcelable.Creator() {
		public final LicenseTrace createFromParcel(final Parcel in) {
			LicenseTrace newObject = new LicenseTrace();
			newObject.readFromParcel(in);
			return newObject;
		}
		public final LicenseTrace[] newArray(final int size) {
			LicenseTrace[] newArray = new LicenseTrace[size];
			return newArray;
		}
	};
};
